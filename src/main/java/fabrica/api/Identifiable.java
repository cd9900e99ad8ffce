/*
 * Wraps a single int id as a message whose whole wire form is that one int, read and written with
 * readInt and writeInt.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public final class Identifiable implements Message {

	public int id;

	/**
	 * The empty constructor leaves id at zero until read fills it in.
	 */
	public Identifiable () {
	}

	public Identifiable (int id) {
		this.id = id;
	}

	@Override
	public void read (MessageInputStream in) throws IOException {
		id = in.readInt();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(id);
	}
}
