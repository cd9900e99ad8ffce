/*
 * Lets the player pick up and hold a ground entity marked for packing or carrying. canExecute
 * filters the targets, and execute sends an Equip request with carry true, then walks the player
 * toward the target through reach.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Equip;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class HoldAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (FloodManager.allowed(FloodManager.GroundAction)) {
            Equip equip = new Equip();
            equip.parentId = 0;
            equip.itemId = target.id;
            equip.toId = player.id;
            // EquipAction sends the same request with carry false.
            equip.carry = true;
            C.session.send(Events.Equip, equip);
            reach(player, target, player.dna);
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        // Without a backpack, targets with the Backpack equip type are excluded.
        if (!player.isPlayerZombie() && (player.backpack != null || target.dna.equip != EquipType.Backpack)) {
            // Needs the Pack or Carry action flag. Hand equip targets are excluded.
            if ((ActionType.match(target.dna.actions, ActionType.Pack) || ActionType.match(target.dna.actions, ActionType.Carry)) && target.dna.equip != EquipType.Hand) {
                // The icon is the same for every target; it is set here because the button's image
                // starts without a drawable.
                icon.drawable = Assets.hud.iconHold;
                result = true;
            }
        }
        return result;
    }
}
