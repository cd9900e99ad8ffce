/*
 * Growable array base whose subclasses supply the typed array through createArray; slots below
 * size are live, and capacity grows by 16. Removal swaps the target with the last live item, so
 * order is not kept and the removed item stays just past size.
 */
package fabrica.utils;

import fabrica.api.message.EntityState;

public abstract class List<T> {
	public T[] items;
	public int size;

	public List() {
		items = createArray(16);
		size = 0;
	}

	public void add(T item) {
		if (size >= items.length)
			expandCapacity();
		items[size] = item;
		size++;
	}

	public void replace(int index, T item) {
		if (index >= items.length)
			expandCapacity();
		items[index] = item;
	}

	private void expandCapacity() {
		T[] newItems = createArray(items.length + 16);
		System.arraycopy(items, 0, newItems, 0, items.length);
		items = newItems;
	}

	/**
	 * Matches by reference and removes only the first occurrence.
	 */
	public void remove(EntityState entity) {
		for (int i = 0; i < size; i++) {
			if (items[i] == entity) {
				remove(i);
				break;
			}
		}
	}

	public void remove(int index) {
		size--;
		T item = items[index];
		items[index] = items[size];
		items[size] = item;
	}
	
	public void clear() {
		size = 0;
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	public void resize(int newSize) {
		size = newSize;
		for (int i = newSize; i < items.length; i++) {
			items[i] = null;
		}
	}

	protected abstract T[] createArray(int size);

}
