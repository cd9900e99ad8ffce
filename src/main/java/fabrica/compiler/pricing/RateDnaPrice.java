/*
 * Subtracts five price units per unit of rate from the DNA price.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class RateDnaPrice implements DnaAttributePrice {
	private final float factor = -5f;

	@Override
	public float calculate(Dna dna) {
		return (dna.rate * factor);
	}
}
