/*
 * Requests that entity id move to the point x, y, with a flag to cancel its other actions. The
 * fields travel in the order they are declared.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Move implements Message {
	public int id;
	public float x, y;
	public boolean cancelActions;
	
	@Override
	public void read (MessageInputStream in) throws IOException {
		id = in.readInt();
		x = in.readFloat();
		y = in.readFloat();
		cancelActions = in.readBoolean();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(id);
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeBoolean(cancelActions);
	}
	
	/**
	 * Unlike the copyFrom methods of the other messages here, this returns this, so the copy can
	 * be used or passed on within one expression.
	 */
	public Move copyFrom (Move other) {
		id = other.id;
		x = other.x;
		y = other.y;
		cancelActions = other.cancelActions;
		return this;
	}
}
