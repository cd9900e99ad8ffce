/*
 * Small static string helpers: a null-or-empty test, and the colour-to-hex conversion used for
 * terrain keys.
 */
package fabrica.utils;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The blue, green and red bytes of an (A)RGB colour as six hex digits, e.g. 0xFF102030 gives
	 * "302010". The alpha byte is dropped.
	 */
	public static String toHexBGR(int rgb) {
		return String.format("%02X%02X%02X", rgb & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 16) & 0xFF);
	}

}
