/*
 * One attribute's share of a DNA price; DnaPrice adds every share together.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public interface DnaAttributePrice {
	public float calculate(Dna dna);
}
