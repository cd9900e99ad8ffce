/*
 * Offers to equip a ground entity whose dna equip type is one of five listed slots, for a player
 * who is not a zombie. canExecute picks the slot icon for that type, and execute sends an Equip
 * request naming the player as receiver, then calls reach so the player walks toward the item when
 * it is out of range.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Equip;
import fabrica.api.type.EquipType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class EquipAction extends GroundAction {
    /**
     * Slot badge shown beside the fixed equip icon; its drawable is rewritten on every canExecute
     * that returns true.
     */
    private final UIImage icon = button.add(new UIImage());

    public EquipAction() {
        button.add(new UIImage(Assets.hud.iconEquip));
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (FloodManager.allowed(FloodManager.GroundAction)) {
            Equip equip = new Equip();
            // Parent id is 0 here, where the container item actions send the item's owner id
            // instead.
            equip.parentId = 0;
            equip.itemId = target.id;
            equip.toId = player.id;
            equip.carry = false;
            C.session.send(Events.Equip, equip);
            reach(player, target, player.dna);
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie()) {
            if (target.dna.equip == EquipType.Head) {
                icon.drawable = Assets.hud.iconSlotHead;
                result = true;
            } else if (target.dna.equip == EquipType.Body) {
                icon.drawable = Assets.hud.iconSlotBody;
                result = true;
            } else if (target.dna.equip == EquipType.Legs) {
                icon.drawable = Assets.hud.iconSlotLegs;
                result = true;
            } else if (target.dna.equip == EquipType.Hand) {
                icon.drawable = Assets.hud.iconSlotHand;
                result = true;
            } else if (target.dna.equip == EquipType.Backpack) {
                icon.drawable = Assets.hud.iconSlotBackpack;
                result = true;
            }
        }
        return result;
    }
}
