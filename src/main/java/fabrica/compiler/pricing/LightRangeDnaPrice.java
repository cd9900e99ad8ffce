/*
 * Adds ten price units per unit of light range, or nothing when the DNA has no light.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class LightRangeDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return dna.light != null ? (dna.light.range * factor) : 0;
	}
}
