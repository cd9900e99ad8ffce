/*
 * Supplies the ambient light color for a minute of a 1440-minute day and tints it for waves and
 * warnings. init overwrites the default palette colors in place from the environment element's
 * color children, so every later blend uses those values. calculateAmbientColor picks two palette
 * colors by time of day and interpolates between them.
 */
package fabrica.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class DayColor {
	static final float SIX_HOURS = 360;
	static final Color NIGHT = new Color(0.1f, 0.1f, 0.2f, 1);
	static final Color MIDNIGHT = new Color(0.05f, 0.05f, 0.1f, 1);
	
	static final Color MORNING = new Color(0.8f, 0.75f, 0.5f, 1);
	static final Color NOON = new Color(1, 1, 1, 1);
	static final Color AFTERNOON = new Color(1, 0.95f, 0.8f, 1);
	static final Color EVENING = new Color(0.5f, 0.45f, 0.3f, 1);
	static final Color WAVE = new Color(0.1f, 0.1f, 0.05f, 0.5f);
	static final Color WARNING = new Color(0.4f, 0.2f, 0.2f, 0.5f);

	public static void init(XmlReader.Element gameXML) {
		Array<XmlReader.Element> colorsEl = gameXML.getChildByName("environment").getChildrenByName("color");
		for (XmlReader.Element colorEl : colorsEl) {
			Color color = null;
			// Matched case-insensitively; an unrecognized value leaves color null and the element
			// is skipped.
			String on = colorEl.getAttribute("on");
			if ("NIGHT".equalsIgnoreCase(on))
				color = NIGHT;
			else if ("MIDNIGHT".equalsIgnoreCase(on))
				color = MIDNIGHT;
			else if ("MORNING".equalsIgnoreCase(on))
				color = MORNING;
			else if ("NOON".equalsIgnoreCase(on))
				color = NOON;
			else if ("AFTERNOON".equalsIgnoreCase(on))
				color = AFTERNOON;
			else if ("EVENING".equalsIgnoreCase(on))
				color = EVENING;
			else if ("WAVE".equalsIgnoreCase(on))
				color = WAVE;
			else if ("WARNING".equalsIgnoreCase(on))
				color = WARNING;
			
			if (color != null)
				parseColor(color, colorEl.getText());
		}
	}
	
	/**
	 * Text is four space-separated floats in r g b a order, as in "0.1 0.1 0.2 1"; null text keeps
	 * the default, and fewer tokens or a non-number raise IllegalStateException with the cause
	 * attached.
	 */
	private static void parseColor(Color color, String value) {
		if (value==null)
			return;
		try {
			String[] values = value.split(" ");
			color.set(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to parse color: " + value, e);
		}
	}
	
	public static void calculateAmbientColor(Color ambientColor, float minuteOfTheDay) {
		// A quarter is 360 minutes, so minute 1440 is quarter 4, where the last segment reaches
		// NIGHT. Short segments scale by 5 over 0.2 quarters and long ones by 1.25 over 0.8.
		// Example: minute 900 is quarter 2.5, NOON to AFTERNOON at blend 0.5, giving 1, 0.975,
		// 0.9, 1.
		float quarter = minuteOfTheDay / SIX_HOURS;
		Color colorA, colorB;
		float blend;
		if (quarter < 0.8f) {
			colorA = NIGHT;
			colorB = MIDNIGHT;
			blend = quarter * 1.25f;
		} else if (quarter < 1) {
			colorA = MIDNIGHT;
			colorB = MORNING;
			blend = (quarter - 0.8f) * 5;
		} else if (quarter < 2) {
			colorA = MORNING;
			colorB = NOON;
			blend = quarter - 1;
		} else if (quarter < 3) {
			colorA = NOON;
			colorB = AFTERNOON;
			blend = quarter - 2;
		} else if (quarter < 3.2f) {
			colorA = AFTERNOON;
			colorB = EVENING;
			blend = (quarter - 3.0f) * 5;
		} else {
			colorA = EVENING;
			colorB = NIGHT;
			blend = (quarter - 3.2f) * 1.25f;
		}
		ambientColor.r = colorA.r * (1 - blend) + colorB.r * blend;
		ambientColor.g = colorA.g * (1 - blend) + colorB.g * blend;
		ambientColor.b = colorA.b * (1 - blend) + colorB.b * blend;
		ambientColor.a = colorA.a * (1 - blend) + colorB.a * blend;
	}

	/**
	 * Alpha is left unchanged; time 0 keeps the color and time 1 gives WAVE's rgb.
	 */
	public static void applyWaveColor(Color color, float time) {
		color.r = color.r * (1 - time) + WAVE.r * time;
		color.g = color.g * (1 - time) + WAVE.g * time;
		color.b = color.b * (1 - time) + WAVE.b * time;
	}
	
	public static void applyWarningColor(Color color, float time) {
		color.r = color.r * (1 - time) + WARNING.r * time;
		color.g = color.g * (1 - time) + WARNING.g * time;
		color.b = color.b * (1 - time) + WARNING.b * time;
		// At time 1 alpha becomes the color's own alpha times WARNING's alpha, which is 0.5 for an
		// opaque color with the default palette.
		color.a = color.a * (1 - time) + color.a * WARNING.a * time;
	}

}
