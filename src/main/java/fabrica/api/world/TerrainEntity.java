/*
 * Serializes the placement of one terrain mesh: its name, translation, quaternion rotation, scale,
 * a rectangular area with depth, a layer byte and a collision flag. read and write mirror each
 * other field for field, so a new field must go at the same position in both.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Describes the position/size/rotation/scale of one of the entities in a Terrain.
 */
@SuppressWarnings("all")
public class TerrainEntity implements Message {

    public String mesh; // Mesh name

    // Transform
    public float x, y, z; // Translation
    /**
     * rw is read and written after rx, ry and rz, so the stream order is x, y, z, then w.
     */
    public float rx, ry, rz, rw; // Rotation (quaternion)
    public float sx, sy, sz; // Scaling

    // Rectangular area
    public float w, h; // Area size
    public float d; // Depth

    public byte layer; // Ordering

    public boolean collider; // Whether it collides

    @Override
    public void read(MessageInputStream in) throws IOException {
        mesh = in.readUTF();
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
        rx = in.readFloat();
        ry = in.readFloat();
        rz = in.readFloat();
        rw = in.readFloat();
        sx = in.readFloat();
        sy = in.readFloat();
        sz = in.readFloat();
        w = in.readFloat();
        h = in.readFloat();
        // d follows w and h directly, so on the wire the area is three consecutive floats.
        d = in.readFloat();
        layer = in.readByte();
        collider = in.readBoolean();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(mesh);
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
        out.writeFloat(rx);
        out.writeFloat(ry);
        out.writeFloat(rz);
        out.writeFloat(rw);
        out.writeFloat(sx);
        out.writeFloat(sy);
        out.writeFloat(sz);
        out.writeFloat(w);
        out.writeFloat(h);
        out.writeFloat(d);
        out.writeByte(layer);
        out.writeBoolean(collider);
    }

}
