/*
 * Adds one price unit per ten points of energy.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class EnergyDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.energy / factor);
	}
}
