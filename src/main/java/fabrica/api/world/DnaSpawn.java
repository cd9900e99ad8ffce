package fabrica.api.world;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Contains a group of DNAs that can be spawned in specific situations.
 * <p/>
 * It is read and written as part of the TerrainDna message, so it has no ID.
 */
@SuppressWarnings("all")
public class DnaSpawn {

    public byte abundance;
    /**
     * Starts empty so write works on a fresh instance before any read.
     */
    public short dnas[] = new short[0];

    public void read(MessageInputStream in) throws IOException {
        abundance = in.readByte();
        // The count is one signed byte, so a group must hold at most 127 DNAs to read back intact.
        dnas = new short[in.readByte()];
        for (int i = 0; i < dnas.length; i++) {
            dnas[i] = in.readShort();
        }
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(abundance);
        out.writeByte(dnas.length);
        for (int i = 0; i < dnas.length; i++) {
            out.writeShort(dnas[i]);
        }
    }

}
