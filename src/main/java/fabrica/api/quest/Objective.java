/*
 * Holds one quest objective and moves it over the network. read and write use the same field
 * order: short id, two UTF strings, a trigger byte, two shorts, a boolean, then a byte count
 * followed by that many short DNA ids. copyFrom fills an existing instance from another one, and
 * hasDnaId and getKey query the loaded fields.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Objective implements Message {
	public short id;
	public String category;
	public String name;
	public byte triggerType;
	public short amountRequired;
	public short credits;
	public boolean primary;	
	public short[] dnaIds = new short[0];
	
	public void read(MessageInputStream in) throws IOException {
		this.id = in.readShort();
		this.category = in.readUTF();
		this.name = in.readUTF();
		this.triggerType = in.readByte();
		this.amountRequired = in.readShort();
		this.credits = in.readShort();
		this.primary = in.readBoolean();
		// The DNA id count travels as a single byte, to match the writeByte of dnaIds.length in
		// write.
		this.dnaIds = new short[in.readByte()];
		for (int i = 0; i < dnaIds.length; i++) {
			this.dnaIds[i] = in.readShort();
		}
	}
	
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(this.id);
		out.writeUTF(this.category);
		out.writeUTF(this.name);
		out.writeByte(this.triggerType);
		out.writeShort(this.amountRequired);
		out.writeShort(this.credits);
		out.writeBoolean(this.primary);
		out.writeByte(this.dnaIds.length);
		for (int i = 0; i < dnaIds.length; i++) {
			out.writeShort(this.dnaIds[i]);
		}
	}

	public void copyFrom(Objective src) {
		this.id = src.id;
		this.category = src.category;
		this.name = src.name;
		this.triggerType = src.triggerType;
		this.amountRequired = src.amountRequired;
		this.credits = src.credits;
		this.primary = src.primary;
		// Allocates a fresh array so that later changes to src.dnaIds do not show up here.
		this.dnaIds = new short[src.dnaIds.length];
		for (int i = 0; i < this.dnaIds.length; i++) {
			this.dnaIds[i] = src.dnaIds[i];
		}
	}

	public boolean hasDnaId(short dnaId) {
		for (int i = 0; i < dnaIds.length; i++) {
			if (dnaId == dnaIds[i]) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For example, category "combat" and name "kills" give "combat.kills".
	 */
	public String getKey() {
		return category + "." + name;
	}

	public String toString() {
		return "Objective " + this.id + " " + this.name;
	}
	
}
