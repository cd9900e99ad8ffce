/*
 * Holds one animation's frame count, data offset, size, rest flag and name read from an XML
 * element; poses are filled later from the model's joint data.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.utils.XmlReader;

public class Animation {
    public int frames;
    public int offset;
    public int size;
    //All FRAMES of this Animation
    public Pose[] poses;
    public boolean rest;
    public String name;

    public Animation(XmlReader.Element el) {
        frames = el.getInt("frames", 0);
        offset = el.getInt("offset", 0);
        size = el.getInt("size", 0);
        rest = el.getBoolean("rest", false);
        name = el.get("name");
    }
}
