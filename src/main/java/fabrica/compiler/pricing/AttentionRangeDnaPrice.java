/*
 * Subtracts one price unit per unit of attention range, so a wider range lowers the sum.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class AttentionRangeDnaPrice implements DnaAttributePrice {
	private final float factor = -1f;

	@Override
	public float calculate(Dna dna) {
		return (dna.attentionRange * factor);
	}
}
