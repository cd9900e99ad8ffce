/*
 * Adds one price unit per ten points of health.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class HealthDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.health / factor);
	}
}
