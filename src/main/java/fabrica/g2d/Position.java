/*
 * Holds a placement as an alignment edge plus an offset from it. A new Position sits at LEFT with
 * zero offset.
 */
package fabrica.g2d;

public class Position {
	public static final byte LEFT = 0;
	public static final byte TOP = 1;
	public static final byte RIGHT = 2;
	public static final byte BOTTOM = 0;
	public static final byte CENTER = 3;	
	
	public byte align;	
	public float value;	// offset from the starting align
	
	public Position() {
		align = LEFT;
		value = 0;
	}
	
	public void set(float value, byte align) {
		this.align = align;
		this.value = value;
	}
	/**
	 * Only the alignment changes; the current offset stays.
	 */
	public void center() {
		this.align = CENTER;
	}
	
}
