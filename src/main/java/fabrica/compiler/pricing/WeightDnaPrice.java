/*
 * Subtracts ten price units per unit of weight from the DNA price.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class WeightDnaPrice implements DnaAttributePrice {
	private final float factor = -10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.weight * factor);
	}
}
