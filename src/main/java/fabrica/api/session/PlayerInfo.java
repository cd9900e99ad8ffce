/*
 * Describes one player entry: name, player and hair types, a dna id and a clan id, all serialized
 * in a fixed order.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerInfo implements Message {
    public String name;
    public byte playerType;
    public byte hairType;
    public short dnaId;
    public short clanId;

    public void read(MessageInputStream in) throws IOException {
        // Wire layout is a UTF name, two bytes and two shorts, and write must keep that same
        // order.
        name = in.readUTF();
        playerType = in.readByte();
        hairType = in.readByte();
        dnaId = in.readShort();
        clanId = in.readShort();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeByte(playerType);
        out.writeByte(hairType);
        out.writeShort(dnaId);
        out.writeShort(clanId);
    }
}
