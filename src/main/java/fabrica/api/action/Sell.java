/*
 * Carries a sale: an amount of an item, given by dna id and item id, for a buyer. The wire order
 * is short dnaId, int itemId, int buyerId, then byte amount.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Sell implements Message {
	public short dnaId;
	public int itemId, buyerId;
	/**
	 * As a Java byte, amount ranges from -128 to 127.
	 */
	public byte amount;

	@Override
	public void read (MessageInputStream in) throws IOException {
		dnaId = in.readShort();
		itemId = in.readInt();
		buyerId = in.readInt();
		amount = in.readByte();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeShort(dnaId);
		out.writeInt(itemId);
		out.writeInt(buyerId);
		out.writeByte(amount);
	}

	/**
	 * Copies all four fields, so one instance can be reused across requests.
	 */
	public void copyFrom (Sell other) {
		this.dnaId = other.dnaId;
		this.itemId = other.itemId;
		this.buyerId = other.buyerId;
		this.amount = other.amount;
	}
}
