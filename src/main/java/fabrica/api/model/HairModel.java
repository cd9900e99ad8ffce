/*
 * Lists the hair choices for a character, each with a byte id, a mesh path and icon coordinates,
 * with the same id, name and text conversions as the body and legs enums. None and Bald both carry
 * no mesh.
 */
package fabrica.api.model;

public enum HairModel {
	None(0, null, 0, 0),
	Bald(1, null, 0, 0),
	/**
	 * Ids are grouped by colour in tens (Black 2-6, White 10-14, Yellow 20-24, Brown 30-34);
	 * within a group iconX follows the style (Long 3, Trim 4, Pony 5, Short 6, Mohawk 7) and iconY
	 * follows the colour.
	 */
	BlackTrim(2, "Chars/BlackTrimHair", 4, 15),
	BlackShort(3, "Chars/BlackShortHair", 6, 15),
	BlackLong(4, "Chars/BlackLongHair", 3, 15),
	BlackPony(5, "Chars/BlackPonyHair", 5, 15),
	BlackMohawk(6, "Chars/BlackMohawkHair", 7, 15),
	WhiteTrim(10, "Chars/WhiteTrimHair", 4, 14),
	WhiteShort(11, "Chars/WhiteShortHair", 6, 14),
	WhiteLong(12, "Chars/WhiteLongHair", 3, 14),
	WhitePony(13, "Chars/WhitePonyHair", 5, 14),
	WhiteMohawk(14, "Chars/WhiteMohawkHair", 7, 14),
	YellowTrim(20, "Chars/YellowTrimHair", 4, 17),
	YellowShort(21, "Chars/YellowShortHair", 6, 17),
	YellowLong(22, "Chars/YellowLongHair", 3, 17),
	YellowPony(23, "Chars/YellowPonyHair", 5, 17),
	YellowMohawk(24, "Chars/YellowMohawkHair", 7, 17),
	BrownTrim(30, "Chars/BrownTrimHair", 4, 16),
	BrownShort(31, "Chars/BrownShortHair", 6, 16),
	BrownLong(32, "Chars/BrownLongHair", 3, 16),
	BrownPony(33, "Chars/BrownPonyHair", 5, 16),
	BrownMohawk(34, "Chars/BrownMohawkHair", 7, 16);

	public static HairModel[] all = { Bald, BlackTrim, BlackShort, BlackLong, BlackPony, BlackMohawk, WhiteTrim, WhiteShort, WhiteLong, WhitePony, WhiteMohawk, YellowTrim, YellowShort, YellowLong, YellowPony, YellowMohawk, BrownTrim, BrownShort, BrownLong, BrownPony, BrownMohawk };
	
	public final int iconX;
	public final int iconY;
	public final byte id;
	public final String mesh;

	HairModel(int id, String mesh, int iconX, int iconY) {
		this.iconX = iconX;
		this.iconY = iconY;
		this.id = (byte) id;
		this.mesh = mesh;
	}
	
	public static byte getId(HairModel model) {
		return model == null ? 0 : model.id;
	}
	
	/**
	 * Null gives no ids, and "all" in any case gives every id in all. Otherwise each
	 * space-separated token must match a constant name exactly, so "BlackTrim WhiteLong" gives {2,
	 * 12}, while an unknown or empty token makes valueOf throw IllegalArgumentException.
	 */
	public static byte[] parseValues(String values) {
		byte[] ids;
		
		if (values == null) {
			ids = new byte[0];
		} else if ("all".equalsIgnoreCase(values)) {
			ids = new byte[all.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = all[i].id;
			}
		} else {
			String[] strings = values.split(" ");
			ids = new byte[strings.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = valueOf(strings[i].trim()).id;
			}
		}
		
		return ids;
	}	
	
	public static HairModel getFromId(byte id) {
		for (HairModel model : values()) {
			if (model.id == id) {
				return model;
			}
		}
		
		return None;
	}
	
}
