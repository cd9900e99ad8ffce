/*
 * Adds twice the defense value to the DNA price.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class DefenseDnaPrice implements DnaAttributePrice {
	private final float factor = 2f;

	@Override
	public float calculate(Dna dna) {
		return (dna.defense * factor);
	}
}
