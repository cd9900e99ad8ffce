/*
 * Adds twice the maximum weight value to the DNA price.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class MaxWeightDnaPrice implements DnaAttributePrice {
	private final float factor = 2f;

	@Override
	public float calculate(Dna dna) {
		return (dna.maxWeight * factor);
	}
}
