/*
 * Carries a craft request: the crafter, the recipe given as a dna id and an index into it, an
 * amount, and a destination. The destination is either entity toId or, when toId is zero, the
 * point toX, toY.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Craft implements Message {
	public int crafterId, toId;
	public short recipeDnaId;
	public byte recipeIndex, amount;	
	public float toX, toY;

	@Override
	public void read (MessageInputStream in) throws IOException {
		recipeDnaId = in.readShort();
		crafterId = in.readInt();
		toId = in.readInt();
		recipeIndex = in.readByte();
		amount = in.readByte();
		// The two coordinates are on the wire only when toId is zero, so read and write must test
		// the same field at the same point. With a nonzero toId, read leaves toX and toY as they
		// were before.
		if (toId == 0) {
			toX = in.readFloat();
			toY = in.readFloat();
		}
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeShort(recipeDnaId);
		out.writeInt(crafterId);
		out.writeInt(toId);
		out.writeByte(recipeIndex);
		out.writeByte(amount);
		if (toId == 0) {
			out.writeFloat(toX);
			out.writeFloat(toY);
		}
	}

	/**
	 * Copies the coordinates even when toId is nonzero, although in that case they are not sent.
	 */
	public void copyFrom (Craft craft) {
		recipeDnaId = craft.recipeDnaId;
		crafterId = craft.crafterId;
		toId = craft.toId;
		recipeIndex = craft.recipeIndex;
		amount = craft.amount;
		toX = craft.toX;
		toY = craft.toY;
	}
}
