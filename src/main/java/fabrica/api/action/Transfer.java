/*
 * Carries a transfer: amount of item itemId from fromId to toId, plus a toItemId. When toId is
 * zero, the target is instead the point toX, toY.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Transfer implements Message {
	public int itemId, fromId, toId, toItemId;
	public byte amount;
	public float toX, toY;

	@Override
	public void read (MessageInputStream in) throws IOException {
		// Here amount is read first, while Craft and Sell carry it near the end; read and write
		// must keep this same order.
		amount = in.readByte();
		itemId = in.readInt();
		fromId = in.readInt();
		toId = in.readInt();
		toItemId = in.readInt();
		// As in Craft, the point is present only when toId is zero. With a nonzero toId, toX and
		// toY keep the values from any earlier read.
		if (toId == 0) {
			toX = in.readFloat();
			toY = in.readFloat();
		}
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeByte(amount);
		out.writeInt(itemId);
		out.writeInt(fromId);
		out.writeInt(toId);
		out.writeInt(toItemId);
		if (toId == 0) {
			out.writeFloat(toX);
			out.writeFloat(toY);
		}
	}

	public void copyFrom (Transfer transfer) {
		this.itemId = transfer.itemId;
		this.fromId = transfer.fromId;
		this.toId = transfer.toId;
		this.toItemId = transfer.toItemId;
		this.toX = transfer.toX;
		this.toY = transfer.toY;
		this.amount = transfer.amount;
	}
}
