/*
 * Reports that entity id showed a reaction, coded by one of the byte constants below. read and
 * write carry the id and then the code, and parse turns a name into its code.
 */
package fabrica.api.action;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Reaction implements Message {
	public static final byte
	None = 0,
	Denied = 1,
	Locked = 2,
	Transfer = 3,
	Consume = 4,
	Craft = 5,
	Rotate = 6,
	Switch = 7,
	Open = 8,
	Throw = 9,
	LevelUp = 10,
	Equip = 11,
	Spawn = 12,
	Heal = 13,
	Use = 14,
	Cure = 15,
	Infect = 16,
	Panic = 17,
	Respawn = 18,
	Fix = 19,
	CriticalHit = 20,
	Explode = 21
	;
	/**
	 * MAX is 23, which is above the highest named code, Explode at 21.
	 */
	public static final int MAX = 23;

	public int id;
	public byte reaction;

	public Reaction () { }

	public Reaction (int id, byte reaction) {
		this.id = id;
		this.reaction = reaction;
	}

	@Override
	public void read (MessageInputStream in) throws IOException {
		id = in.readInt();
		reaction = in.readByte();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeInt(id);
		out.writeByte(reaction);
	}

	/**
	 * Compares value case-insensitively against each name in turn and returns the first match, so
	 * "criticalhit" gives 20. null, "None" and any unknown text fall through to None (0). Each
	 * comparison calls equalsIgnoreCase on the literal, so a null value compares false instead of
	 * throwing. A code added to the constants but not to this chain parses as None.
	 */
	public static byte parse (String value) {
		return "Denied".equalsIgnoreCase(value) ?Denied
			: "Locked".equalsIgnoreCase(value)	?Locked
			: "Transfer".equalsIgnoreCase(value)?Transfer
			: "Consume".equalsIgnoreCase(value)	?Consume
			: "Craft".equalsIgnoreCase(value)	?Craft
			: "Rotate".equalsIgnoreCase(value)	?Rotate
			: "Switch".equalsIgnoreCase(value)	?Switch
			: "Open".equalsIgnoreCase(value)	?Open
			: "Throw".equalsIgnoreCase(value)	?Throw
			: "LevelUp".equalsIgnoreCase(value)	?LevelUp
			: "Equip".equalsIgnoreCase(value)	?Equip
			: "Spawn".equalsIgnoreCase(value)	?Spawn
			: "Heal".equalsIgnoreCase(value)	?Heal
			: "Use".equalsIgnoreCase(value)		?Use
			: "Cure".equalsIgnoreCase(value)	?Cure
			: "Infect".equalsIgnoreCase(value)	?Infect
			: "Panic".equalsIgnoreCase(value)	?Panic
			: "Respawn".equalsIgnoreCase(value)	?Respawn
			: "Fix".equalsIgnoreCase(value)		?Fix
			: "CriticalHit".equalsIgnoreCase(value)?CriticalHit
			: "Explode".equalsIgnoreCase(value)	?Explode
		: None;
	}
}
