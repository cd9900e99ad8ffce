/*
 * Controller class that creates a StaticController for each entity and adds no settings of its
 * own.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class StaticControllerClass extends ControllerClass<StaticController> {

    @Override
    public StaticController create(LocalEntity entity) {
        return new StaticController(entity, this);
    }

}
