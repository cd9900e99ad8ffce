/*
 * Carries an attack on a target with a modifier id. On the wire targetId comes before modifierId,
 * the reverse of the order the fields are declared in.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Attack implements Message {
	public int modifierId;
	public int targetId;

	@Override
	public void read (MessageInputStream in) throws IOException {
		targetId = in.readInt();
		modifierId = in.readInt();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(targetId);
		out.writeInt(modifierId);
	}

	/**
	 * Overwrites both fields so that one instance can be reused.
	 */
	public void copyFrom (Attack other) {
		targetId = other.targetId;
		modifierId = other.modifierId;
	}
}
