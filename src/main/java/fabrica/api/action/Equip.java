/*
 * Carries the parent, item and target ids plus a carry flag for an equip request. All four travel
 * in their declaration order, and copyFrom copies them into a reusable instance.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Equip implements Message {
	public int parentId, itemId, toId;
	public boolean carry;

	@Override
	public void read (MessageInputStream in) throws IOException {
		parentId = in.readInt();
		itemId = in.readInt();
		toId = in.readInt();
		carry = in.readBoolean();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(parentId);
		out.writeInt(itemId);
		out.writeInt(toId);
		out.writeBoolean(carry);
	}

	/**
	 * Overwrites every field, so no values from an earlier use of this instance remain.
	 */
	public void copyFrom (Equip e) {
		parentId = e.parentId;
		itemId = e.itemId;
		toId = e.toId;
		carry = e.carry;
	}
}
