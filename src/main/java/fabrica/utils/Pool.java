/*
 * Keeps live instances at indexes below size and parks freed ones beyond it, so alloc hands back a
 * parked instance and calls create only when the slot is empty. free and poll move an item past
 * size without dropping it, and freeAll parks them all. dispose discards every instance and
 * restarts with 8 slots.
 */
package fabrica.utils;

/*
 * Instance pool that reuses allocated items instead of creating new ones.
*/
public abstract class Pool<T> {
	public T[] items;
	public int size;

	public Pool() {
		items = createArray(32);
		size = 0;
	}

	public T alloc() {
		if (size > items.length - 1)
			expandCapacity();
		T entity = items[size];
		if (entity == null) {
			entity = create();
			items[size] = entity;
		}
		size++;
		return entity;
	}

	private void expandCapacity() {
		T[] newItems = createArray(items.length + 32);
		System.arraycopy(items, 0, newItems, 0, items.length);
		items = newItems;
	}

	public void reverse() {
		T[] newItems = createArray(items.length);
		int x = 0;
		for (int i = size - 1; i >= 0; i--) {
			newItems[x] = items[i];
			x++;
		}
		items = newItems;
	}

	/**
	 * Matches by reference and swaps with the last live item, so live order changes.
	 */
	public void free(T entity) {
		for (int i = 0; i < size; i++) {
			if (items[i] == entity) {
				free(i);
				break;
			}
		}
	}

	public void free(int index) {
		size--;
		T entity = items[index];
		items[index] = items[size];
		items[size] = entity;
	}
	
	public T pollFirst() {
		T item = items[0];
		size--;
		for (int i=1; i <= size; i++) {
			items[i-1] = items[i];
		}
		return item;
	}
	
	public T poll() {
		size--;
		return items[size];
	}
	
	public void freeAll() {
		size = 0;
	}

	public void dispose() {
		for (int i=0; i < items.length; i++) {
			items[i] = null;
		}
		items = createArray(8);
		size = 0;
	}
	
	protected abstract T create();

	protected abstract T[] createArray(int size);

}
