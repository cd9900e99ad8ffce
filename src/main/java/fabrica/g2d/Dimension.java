package fabrica.g2d;

/** represent a measurement of space. unit can either be pixel or percent. */
public class Dimension {
	public static final byte PIXEL = 0;
	public static final byte PERCENT = 1;
	
	public byte unit;
	public float value;
	
	/**
	 * The default is the PERCENT unit with value 1, not a pixel size.
	 */
	public Dimension() {
		unit = PERCENT;
		value = 1;
	}
	
	public void set(float value, byte unit) {
		this.unit = unit;
		this.value = value;
	}
	/**
	 * The one-argument form always sets pixels.
	 */
	public void set(float value) {
		this.unit = PIXEL;
		this.value = value;
	}	
	
}
