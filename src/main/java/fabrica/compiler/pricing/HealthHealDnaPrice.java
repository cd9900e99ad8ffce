/*
 * Adds one price unit per ten points of health heal.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class HealthHealDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.healthHeal / factor);
	}
}
