/*
 * Adds 20 price units per unit of action range.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class ActionRangeDnaPrice implements DnaAttributePrice {
	private final float factor = 20f;

	@Override
	public float calculate(Dna dna) {
		return (dna.actionRange * factor);
	}
}
