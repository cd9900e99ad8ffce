/*
 * Controller class whose create ignores the entity and returns a DefaultController with no state.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class DefaultControllerClass extends ControllerClass<DefaultController> {

    @Override
    public DefaultController create(LocalEntity entity) {
        return new DefaultController();
    }

}
