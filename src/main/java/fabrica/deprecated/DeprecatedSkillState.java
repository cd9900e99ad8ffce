/*
 * Reads a count byte, then that many pairs of an int for xp and a byte for level, into two 15-slot
 * arrays.
 */
package fabrica.deprecated;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/** 
 * 
 * Reads skill data stored by a previous version of the game.
 * Writing is not supported.
 * 
 * */
public class DeprecatedSkillState implements Message {
	static final int SkillTypeMAX = 15;
	public final int[] skillsXp = new int[SkillTypeMAX];
	public final byte[] levels = new byte[SkillTypeMAX];

	public long lastModified;

	@Override
	public void read(MessageInputStream in) throws IOException {
		int size = in.readByte();
		for (int i = 0; i < size; i++) {
			int xp = in.readInt();
			byte level = in.readByte();
			// Pairs past slot 14 are still read above and then dropped, so whatever follows in the
			// stream starts at the right offset.
			if (i < SkillTypeMAX) {
				skillsXp[i] = xp;
				levels[i] = level;
			}
		}
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		throw new IllegalStateException("DeprecatedSkillState");
	}

}
