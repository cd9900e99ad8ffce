/*
 * Records how far one objective, matched by id, has progressed, and sends it as two shorts, id
 * then amountCompleted; copyFrom copies both fields into an existing instance.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ObjectiveState implements Message {
	public short id;
	public short amountCompleted;
	
	public void read(MessageInputStream in) throws IOException {
		this.id = in.readShort();
		this.amountCompleted = in.readShort();
	}
	
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(this.id);
		out.writeShort(this.amountCompleted);
	}

	public void copyFrom(ObjectiveState src) {
		this.id = src.id;
		this.amountCompleted = src.amountCompleted;
	}
	
}
