/*
 * Keeps a credit amount as a float plus a cached floored int, which set updates together.
 */
package fabrica;

public class Credit {

	public static final float Unit = 1;
	private int intValue = 0;
	private float value = 0;

	public Credit() {
	}

	public Credit(float value) {
		set(value);
	}

	/**
	 * Returns whether the value changed. intValue is floor(value * Unit), so 2.7 gives 2 and -0.5
	 * gives -1.
	 */
	public boolean set(float newValue) {
		if (value != newValue) {
			value = newValue;
			intValue = (int) Math.floor(value * Unit);
			return true;
		}
		return false;
	}

	public int getInt() {
		return intValue;
	}

	public float getFloat() {
		return value;
	}
	
	@Override
	public String toString() {
		return "㎠ " + String.valueOf(getInt());
	}

}
