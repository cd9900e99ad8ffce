/*
 * Lists the shirt choices for a character body, each with a byte id, a mesh path and a pair of
 * icon coordinates. getId and getFromId map between a constant and its byte id, and parseValues
 * turns a text value into an array of ids.
 */
package fabrica.api.model;

public enum BodyModel {
	None(0, null, 0, 0),
	WhiteShirt(1, "Chars/WhiteShirt", 3, 4),
	BlueShirt(2, "Chars/BlueShirt", 3, 11),
	RedShirt(3, "Chars/RedShirt", 6, 4),
	YellowShirt(4, "Chars/YellowShirt", 1, 10),
	GreenShirt(5, "Chars/GreenShirt", 2, 10),
	BlackShirt(6, "Chars/BlackShirt", 2, 11),
	GrayShirt(7, "Chars/GrayShirt", 1, 11),
	RottenShirt(8, "Chars/RottenShirt", 0, 0);

	/**
	 * Holds every choice except None and RottenShirt; parseValues returns these ids for "all".
	 */
	public static BodyModel[] all = { WhiteShirt, BlueShirt, RedShirt, YellowShirt, GreenShirt, BlackShirt, GrayShirt };
	
	public final int iconX;
	public final int iconY;
	public final byte id;
	public final String mesh;

	BodyModel(int id, String mesh, int iconX, int iconY) {
		this.iconX = iconX;
		this.iconY = iconY;
		this.id = (byte) id;
		this.mesh = mesh;		
	}
	
	public static byte getId(BodyModel model) {
		return model == null ? 0 : model.id;
	}
	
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
	
	/**
	 * An id that matches no constant falls back to None, e.g. getFromId((byte) 9) returns None.
	 */
	public static BodyModel getFromId(byte id) {
		for (BodyModel model : values()) {
			if (model.id == id) {
				return model;
			}
		}
		
		return None;
	}
	
}
