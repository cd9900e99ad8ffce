/*
 * Display presets, each naming an asset folder, a UI scale with its precomputed inverse, and a
 * texture scale that scl applies to sizes.
 */
package fabrica.g2d;

public enum Resolution {
	VeryLow("Low", 0.3f, 0.5f),
	Low("Low", 0.5f, 0.5f),
	MediumLow("Low", 0.75f, 0.5f),
	Medium("High", 0.75f, 1f),
	High("High", 1f, 1f),
	VeryHigh("High", 1.5f, 1f),
	Desktop("High", 0.8f, 1f);
	
	public final String folder;
	public final float scale;
	public final float textureScale;
	public final float invScale;
	
	Resolution(String folder, float scale, float textureScale) {
		this.folder = folder;
		this.scale = scale;
		this.textureScale = textureScale;
		this.invScale = 1f / scale;
	}
	
	public int scl(float size) {
		// Truncates toward zero: with textureScale 0.5, scl(25) gives 12.
		return (int)(textureScale * size);
	}
	
	public boolean isSmallScreen() {
		// Only VeryLow and Low count as small, though MediumLow also uses the Low folder.
		return this == VeryLow || this == Low;
	}
}
