/*
 * Adds a fifth of the energy heal value to the DNA price.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class EnergyHealDnaPrice implements DnaAttributePrice {
	private final float factor = 0.2f;

	@Override
	public float calculate(Dna dna) {
		return (dna.energyHeal * factor);
	}
}
