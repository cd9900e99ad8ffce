/*
 * Sale price is sellPrice times quality, clamped between 1 and sellPrice, or eternalPrice above
 * quality 2. Improve price is improvePrice times (2 - quality), eternalPrice at exactly 2 and 0
 * above.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;

public class PriceUtils {

	public static synchronized float getSellPrice(Dna dna, float quality) {
		float price;
		if (quality > 2)
			price = dna.eternalPrice;
		else {
			price = dna.sellPrice * quality;
			if (price > dna.sellPrice)
				price = dna.sellPrice;
			else if (price < 1)
				price = 1f;
		}
		return price;
	}
	
	public static synchronized float getImprovePrice(Dna dna, float quality) {
		return quality == 2 ? dna.eternalPrice : quality > 2 ? 0 : dna.improvePrice * (2 - quality);
	}
	
}
