/*
 * Controller class for creature entities that adds the skeleton their animations use. Every
 * controller it creates shares this armature but builds its own poses from it.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Assets;
import fabrica.assets.ComponentManager;
import fabrica.g3d.animation.Armature;
import fabrica.game.LocalEntity;

public class QuadrupedControllerClass extends ControllerClass<QuadrupedController> {

    protected Armature armature;

    @Override
    public void loadProperties(ComponentManager components,
                               XmlReader.Element category,
                               XmlReader.Element element,
                               String id) {
        super.loadProperties(components, category, element, id);
        // Read after the base properties; the Armature attribute names a component that must be an
        // Armature, or the cast throws.
        armature = (Armature) Assets.components.get(element.get("Armature"));
    }

    @Override
    public QuadrupedController create(LocalEntity entity) {
        return new QuadrupedController(entity, this);
    }

}
