/*
 * Sums the fourteen attribute shares of a DNA into a base value and clamps it at zero. getPrice
 * then turns a price expression into a whole price. A percent expression takes that share of the
 * base and rounds it up to steps. A plain number is used as written. Both may then be scaled by
 * the public multiplier.
 */
package fabrica.compiler.pricing;

import fabrica.api.dna.Dna;

import java.util.ArrayList;
import java.util.List;

public class DnaPrice {
	private final List<DnaAttributePrice> attributePrices = new ArrayList<>();
	private float value;
	public float multiplier = 0.5f;

	public DnaPrice(Dna dna) {
		attributePrices.add(new AbundanceDnaPrice());
		attributePrices.add(new ActionRangeDnaPrice());
		attributePrices.add(new AttentionRangeDnaPrice());
		attributePrices.add(new DefenseDnaPrice());
		attributePrices.add(new EnergyDnaPrice());
		attributePrices.add(new EnergyHealDnaPrice());
		attributePrices.add(new HealthDamageDnaPrice());
		attributePrices.add(new HealthDnaPrice());
		attributePrices.add(new HealthHealDnaPrice());
		attributePrices.add(new LightRangeDnaPrice());
		attributePrices.add(new MaxWeightDnaPrice());
		attributePrices.add(new RateDnaPrice());
		attributePrices.add(new SpeedDnaPrice());
		attributePrices.add(new WeightDnaPrice());

		value = 0;
		for (DnaAttributePrice attributePrice : attributePrices)
			value += attributePrice.calculate(dna);
		// The attention, rate and weight shares are negative and can pull the sum below zero.
		if (value < 0)
			value = 0;
	}

	public float getPrice(String numEquation, boolean affectedByMarketPrices) {
		// Examples: 3.5, 85%, 10!

		float retVal;
		if (numEquation.endsWith("%")) {
			float percent = Float.parseFloat(numEquation.replace("%", "")) / 100;
			// With value 237 and "50%", this gives 118.5, which the step below raises to 120;
			// results of 10000 or more are not stepped.
			retVal = value * percent;

			// round larger prices up to coarser steps
			if (retVal < 10)
				;
			else if (retVal < 1000)
				retVal = (float) (Math.ceil(retVal / 10) * 10);
			else if (retVal < 10000)
				retVal = (float) (Math.ceil(retVal / 100) * 100);

		} else if (numEquation.endsWith("!")) {
			// Prices ending in "!" skip both the step rounding and the multiplier.
			float exact = Float.parseFloat(numEquation.replace("!", ""));
			return (float) Math.ceil(exact);
		} else {
			retVal = Float.parseFloat(numEquation);
		}

		// With the multiplier at 0.5 and market prices on, 120 becomes 60; ceil turns 2.5 into 3.
		return (float) Math.ceil((affectedByMarketPrices ? multiplier : 1) * retVal);
	}
}
