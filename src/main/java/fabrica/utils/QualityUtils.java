package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.type.CategoryType;
import fabrica.i18n.Translate;

public class QualityUtils {

	public static String getName(Dna dna, String name, float quality) {
		// Only the Enemy category, using the Enemy keys, and equipment get a quality prefix. Quality from
		// 0.8 up to just under 1.2 keeps the plain name.
		if (dna.category == CategoryType.Enemy || dna.equip != 0) {
			final String cat = dna.category == CategoryType.Enemy ? "Enemy" : "Equip";
			final String qualityClassTag;
			if (quality > 2)
				qualityClassTag = "Quality.Eternal";
			else if (quality >= 1.6d)
				qualityClassTag = "Quality." + cat + ".VeryHigh";
			else if (quality >= 1.2d)
				qualityClassTag = "Quality." + cat + ".High";
			else if (quality >= 0.8d)
				return name;
			else if (quality >= 0.4d)
				qualityClassTag = "Quality." + cat + ".Low";
			else if (quality > 0d)
				qualityClassTag = "Quality." + cat + ".VeryLow";
			else
				qualityClassTag = "Quality." + cat + ".Broken";
			// The translated quality word comes first, followed by a space and the name.
			return Translate.translate(qualityClassTag) + " " + name;
		}
		return name;
	}
	
}
