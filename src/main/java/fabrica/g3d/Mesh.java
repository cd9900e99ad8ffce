/*
 * Holds three counts read as integer attributes of the element passed to loadProperties; the
 * components, xml and id arguments go unused.
 */
package fabrica.g3d;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

public class Mesh implements Component {
    public int           indexOffset;
    public int           indices;
    public int           vertices;

    @Override
    public void loadProperties(ComponentManager components,
                               XmlReader.Element xml,
                               XmlReader.Element element,
                               String id) {
        vertices     = element.getIntAttribute("vertices");
        indexOffset  = element.getIntAttribute("indexOffset");
        indices      = element.getIntAttribute("indices");
    }
}
