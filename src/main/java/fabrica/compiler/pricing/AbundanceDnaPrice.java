/*
 * Prices abundance inversely: with abundance 80, this adds (100 - 80) / 10 = 2.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class AbundanceDnaPrice implements DnaAttributePrice {

	@Override
	public float calculate(Dna dna) {
		return (100 - dna.abundance) / 10f;
	}
}
