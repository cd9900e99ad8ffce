/*
 * Contract for item actions; implementations return a null icon when an item does not qualify.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.message.ItemState;
import fabrica.game.LocalEntity;

public interface ItemAction {
    Drawable getIcon(LocalEntity entity, ItemState itemState);

    void execute(LocalEntity actor, ItemState itemState);
}
