/*
 * Lets a component set itself up from its XML element when ComponentManager initializes it.
 */
package fabrica.assets;

import com.badlogic.gdx.utils.XmlReader;

public interface Component {
    void loadProperties(ComponentManager componentManager, XmlReader.Element category, XmlReader.Element el, String path);
}
