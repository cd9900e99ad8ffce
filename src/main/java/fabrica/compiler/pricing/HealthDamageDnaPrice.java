/*
 * Adds ten price units per point of health damage.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

public class HealthDamageDnaPrice implements DnaAttributePrice {
	private final float factor = 10f;

	@Override
	public float calculate(Dna dna) {
		return (dna.healthDamage * factor);
	}
}
