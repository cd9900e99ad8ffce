/*
 * Lists the trouser choices for a character, each with a byte id, a mesh path and icon
 * coordinates, and maps between constants, byte ids and text.
 */
package fabrica.api.model;

public enum LegsModel {
	None(0, null, 0, 0),
	White(1, "Chars/WhitePants", 10, 16),
	Black(2, "Chars/BlackPants", 10, 14),
	Jeans(3, "Chars/JeansPants", 10, 13),
	Camo(4, "Chars/CamoPants", 10, 15),
	Rotten(5, "Chars/RottenPants", 0, 0);

	/**
	 * None and Rotten are left out, so "all" parses to {1, 2, 3, 4}.
	 */
	public static LegsModel[] all = { White, Black, Jeans, Camo };
	
	public final int iconX;
	public final int iconY;
	public final byte id;
	public final String mesh;

	LegsModel(int id, String mesh, int iconX, int iconY) {
		this.iconX = iconX;
		this.iconY = iconY;
		this.id = (byte) id;
		this.mesh = mesh;		
	}
	
	/**
	 * A null model maps to 0, the same id as None, so either one writes the same byte.
	 */
	public static byte getId(LegsModel model) {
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
	
	public static LegsModel getFromId(byte id) {
		for (LegsModel model : values()) {
			if (model.id == id) {
				return model;
			}
		}
		
		return None;
	}
	
}
