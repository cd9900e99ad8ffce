/*
 * Carries a whole set of objectives in one message: a short count, then each Objective in its own
 * wire format, read into new instances.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.Collection;

public class ObjectiveList implements Message {
	public Objective[] items = new Objective[0];
	
	public void read(MessageInputStream in) throws IOException {
		this.items = new Objective[in.readShort()];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = new Objective();
			this.items[i].read(in);
		}
	}
	
	/**
	 * Replaces items rather than appending to it, storing the same Objective references in the
	 * collection's iteration order.
	 */
	public void addAll(Collection<Objective> list) {
		this.items = new Objective[list.size()];
		int i = 0;
		for (Objective objective : list) {
			this.items[i] = objective;
			i++;
		}
	}
	
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(this.items.length);
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].write(out);
		}
	}
}
