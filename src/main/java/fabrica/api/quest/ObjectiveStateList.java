/*
 * Keeps a growable list of objective progress entries and sends it as a byte count followed by
 * each entry. Only the first size slots of items are in use. add grows the array in steps of
 * eight, and copyFrom and read reset size before refilling.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ObjectiveStateList implements Message {
	public ObjectiveState[] items;
	public int             size = 0;

	
    public void add(ObjectiveState item) {
        if (items == null || size >= items.length) {
            expandCapacity();
        }
        items[size] = item;
        size++;
    }
    
    private void expandCapacity() {
        if (items == null) {
            items = new ObjectiveState[8];
        } else {
            // For example, adding a ninth entry turns an array of 8 into one of 16 and keeps the
            // first eight.
            ObjectiveState[] newItems = new ObjectiveState[items.length + 8];
            if (size > 0) {
                System.arraycopy(items, 0, newItems, 0, items.length);
            }
            items = newItems;
        }
    }
	
    /**
     * Reuses this list's array and stores src's entry references, not copies of them.
     */
    public void copyFrom(ObjectiveStateList src) {
        this.size = 0;
        for (int i = 0; i < src.size; i++) {
            add(src.items[i]);
        }
    }
    
	public void read(MessageInputStream in) throws IOException {
		this.size = 0;
		int count = in.readByte();
		for (int i = 0; i < count; i++) {
			ObjectiveState data = new ObjectiveState();
			data.read(in);
			add(data);
		}
	}
	
	public void write(MessageOutputStream out) throws IOException {
		out.writeByte(this.size);
		for (int i = 0; i < this.size; i++) {
			this.items[i].write(out);
		}
	}

	public ObjectiveState findById(short id) {
		for (int i = 0; i < this.size; i++) {
			if (this.items[i].id == id) {
				return this.items[i];
			}
		}
		return null;
	}
	
}
