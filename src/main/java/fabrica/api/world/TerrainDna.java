/*
 * Serializes one terrain surface definition: fixed scalar fields followed by three DnaSpawn groups
 * that each encode themselves. read and write must keep the same field order, since the stream
 * carries no field tags.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Describes a Terrain surface (texture, density, height, etc).
 */
@SuppressWarnings("all")
public class TerrainDna implements Message {

    public byte id;
    public short surface;
    public byte density;
    public float height; // Ground height
    public float texture;
    public boolean respawner;
    public boolean modifiable;
    public boolean culled;

    /**
     * Each group is created up front so read can fill it in place; on the wire each is an
     * abundance byte, a count byte and that many shorts.
     */
    public DnaSpawn generate = new DnaSpawn();
    public DnaSpawn spawn = new DnaSpawn();
    public DnaSpawn wave = new DnaSpawn();

    @Override
    public void read(MessageInputStream in) throws IOException {
        id = in.readByte();
        surface = in.readShort();
        density = in.readByte();
        height = in.readFloat();
        texture = in.readFloat();
        respawner = in.readBoolean();
        modifiable = in.readBoolean();
        culled = in.readBoolean();
        generate.read(in);
        spawn.read(in);
        wave.read(in);
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(id);
        out.writeShort(surface);
        out.writeByte(density);
        out.writeFloat(height);
        out.writeFloat(texture);
        out.writeBoolean(respawner);
        out.writeBoolean(modifiable);
        out.writeBoolean(culled);
        generate.write(out);
        spawn.write(out);
        wave.write(out);
    }

    @Override
    public String toString() {
        // Only id, surface, height and texture are shown, e.g. "TerrainDna 3 s=12 h=0.5 t=2.0".
        return "TerrainDna " + id + " s=" + surface + " h=" + height + " t=" + texture;
    }

}
