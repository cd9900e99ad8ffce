/*
 * Item-menu action that asks the server to improve an item. The icon, and so the action, appears
 * only for quality up to 2.0; quality 2.5 returns null.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

public class ImproveItemAction implements ItemAction {

    @Override
    public Drawable getIcon(LocalEntity entity, ItemState itemState) {
        return itemState.quality <= 2.0F ? Assets.hud.iconImprove : null;
    }

    @Override
    public void execute(LocalEntity actor, ItemState itemState) {
        C.session.send(Events.Act, new Act(itemState.firstEntityId, itemState.ownerId, Act.Improve));
    }
}
