/*
 * Controller class for roofs, adding the fade threshold that RoofController compares against
 * squared distance.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.ComponentManager;
import fabrica.game.LocalEntity;

public class RoofControllerClass extends ControllerClass<RoofController> {

    public float distance;

    @Override
    public RoofController create(LocalEntity entity) {
        return new RoofController(entity, this);
    }

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
        super.loadProperties(components, category, element, id);
        // Defaults to 100, which as a squared value means a radius of 10 before the bounds term is
        // added.
        this.distance = element.getFloat("Distance", 100);
    }
}
