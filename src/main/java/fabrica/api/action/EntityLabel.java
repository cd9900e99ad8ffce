/*
 * Sets a text label on a target entity, sent as the target id followed by the label string.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class EntityLabel implements Message {
	public int targetId;
	public String label;

	@Override
	public void read (MessageInputStream in) throws IOException {
		targetId = in.readInt();
		label = in.readUTF();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(targetId);
		// A null label is sent as an empty string, so the receiver reads back "" rather than null.
		out.writeUTF(label == null ? "" : label);
	}

	public void copyFrom (EntityLabel other) {
		targetId = other.targetId;
		label = other.label;
	}
}
