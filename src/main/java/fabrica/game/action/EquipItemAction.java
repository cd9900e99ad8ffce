/*
 * Item-menu action that equips, carries or strips an inventory item. getIcon decides whether the
 * action is shown and with which icon, and execute sends the matching request.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

public class EquipItemAction implements ItemAction {

    @Override
    public Drawable getIcon(LocalEntity entity, ItemState itemState) {
        if (entity == C.context.player) {
            Dna dna = DnaMap.get(itemState.dnaId);
            // For the local player an already equipped item shows the strip icon, and execute
            // strips it on the same condition.
            if (itemState.equippedAt != 0) {
                return Assets.hud.iconStrip;
            }
            // Throwable items without an equip slot are offered too, but only to the local player;
            // other entities get the icon only for slotted items.
            if (dna.equip != 0 || ActionType.match(dna.actions, ActionType.Throw)) {
                return Assets.hud.iconEquip;
            }
        } else {
            Dna dna = DnaMap.get(itemState.dnaId);
            if (dna.equip != 0) {
                return Assets.hud.iconEquip;
            }
        }
        return null;
    }

    @Override
    public void execute(LocalEntity actor, ItemState itemState) {
        if (C.context.player == actor && itemState.equippedAt != 0) {
            C.session.send(Events.Act, new Act(itemState.firstEntityId, itemState.ownerId, Act.Strip));
        } else {
            Dna dna = DnaMap.get(itemState.dnaId);
            Equip equip = new Equip();
            equip.parentId = itemState.ownerId;
            equip.itemId = itemState.firstEntityId;
            equip.toId = actor.id;
            // Items without a slot, such as the throwables above, go out with carry true.
            equip.carry = dna.equip == 0;
            C.session.send(Events.Equip, equip);
        }
    }
}
