/*
 * Growable short array, created lazily with 8 slots and grown by 8; removal swaps with the last
 * item, so order is not kept. copyFrom resets size and re-adds the source items, reusing the
 * current array.
 */
package fabrica.utils;

public class ShortList {
	public short[] items;
	public int size;

	public ShortList() {
		size = 0;
	}

	public void add(short item) {
		if (items==null || size >= items.length)
			expandCapacity();
		items[size] = item;
		size++;
	}


	private void expandCapacity() {
		if (items==null) {
			items = new short[8];
		} else {
			short[] newItems = new short[items.length + 8];
			if (size > 0)
				System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
	}

	
	/**
	 * Removes only the first matching value.
	 */
	public void removeByValue(short item) {
		if (items==null) return;
		for (int i = 0; i < size; i++) {
			if (items[i] == item) {
				removeByIndex(i);
				break;
			}
		}
	}

	public void removeByIndex(int index) {
		if (items==null) return;
		size--;
		short item = items[index];
		items[index] = items[size];
		items[size] = item;
	}
	
	public void copyFrom(ShortList src) {
		size = 0;
		for (int i=0; i < src.size; i++) {
			add(src.items[i]);
		}
	}
}
