/*
 * Requests an action on a target entity inside a parent, coded by one of the action bytes below.
 * read and write carry targetId, parentId and action in that order, and copyFrom copies all three
 * into an existing instance.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Act implements Message {

	/**
	 * Action codes start at 1 and zero has no name here; read accepts any byte without checking
	 * it.
	 */
	public static final byte
		OpenContainer = 1,
		CloseContainer = 2,
		Consume = 3,
		Strip = 4,
		Switch = 5,
		Rotate = 6,
		Talk = 7,
		Apply = 8,
		Remove = 9,
		Improve = 10,
		Link = 11,
		Suicide = 12
		;

	public int targetId;
	public int parentId;
	public byte action;

	/**
	 * The first parameter becomes targetId.
	 */
	public Act (int id, int parentId, byte action) {
		this.targetId = id;
		this.parentId = parentId;
		this.action = action;
	}
	
	public Act () {}

	@Override
	public void read (MessageInputStream in) throws IOException {
		targetId = in.readInt();
		parentId = in.readInt();
		action = in.readByte();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(targetId);
		out.writeInt(parentId);
		out.writeByte(action);
	}

	public void copyFrom (Act a) {
		targetId = a.targetId;
		parentId = a.parentId;
		action = a.action;
	}
}
