/*
 * Holds a growable list of int ids and serializes it as a short count followed by that many ints.
 * read resets size to zero and re-adds each value, reusing the existing array rather than
 * allocating a new one.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public final class IdentifiableList implements Message {
	public int[] items;
	/**
	 * Only the first size slots of items are live; later slots may still hold values from an
	 * earlier read.
	 */
	public int size = 0;

	public IdentifiableList () {
	}

	public void add (int entity) {
		// Growth is in steps of 8: the first add allocates 8 slots, and the ninth add grows the
		// array to 16.
		if (items == null || size >= items.length) expandCapacity();
		items[size] = entity;
		++size;
	}

	private void expandCapacity () {
		if (items == null)
			items = new int[8];
		else {
			int[] newItems = new int[items.length + 8];
			if (size > 0) System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
	}

	@Override
	public void read (MessageInputStream in) throws IOException {
		size = 0;
		// A count of zero leaves items untouched and size at 0.
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			add(in.readInt());
		}
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeShort(size);
		for (int i = 0; i < size; i++)
			out.writeInt(items[i]);
	}
}
