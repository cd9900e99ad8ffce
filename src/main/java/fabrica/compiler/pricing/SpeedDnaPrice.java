/*
 * Adds ten price units per unit of speed.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class SpeedDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.speed * factor);
	}
}
