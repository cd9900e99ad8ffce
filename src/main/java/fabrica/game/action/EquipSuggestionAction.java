/*
 * Suggests the strongest hand item in the player's container that can hurt the target, so it can
 * be equipped with one tap. canExecute scans the container and stores the chosen ItemState, which
 * execute then sends as an Equip request; execute does nothing if the last scan found nothing.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Equip;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class EquipSuggestionAction extends GroundAction {
    /**
     * Result of the last canExecute scan; null when no suggestion applies.
     */
    private ItemState itemState;

    private final UIImage icon = button.add(new UIImage());

    public EquipSuggestionAction() {
        button.add(new UIImage(Assets.hud.iconEquip));
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (FloodManager.allowed(FloodManager.GroundAction) && itemState != null) {
            Equip equip = new Equip();
            equip.parentId = itemState.ownerId;
            equip.itemId = itemState.firstEntityId;
            equip.toId = player.id;
            equip.carry = false;
            C.session.send(Events.Equip, equip);
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        if (!player.isPlayerZombie()) {
            itemState = null;
            // Starts at 0, so an item with negative damage never takes part.
            float maxDamage = 0;

            for (int i = 0; i < player.containerState.size; i++) {
                ItemState item = player.containerState.items[i];
                if (item.energy != 0) {
                    Dna itemDna = DnaMap.get(item.dnaId);
                    if (itemDna.equip == EquipType.Hand && Group.match(target.dna.attackedBy, itemDna.group)) {
                        float damage = C.skillUtils.calcultateDamage(player.state, player.dna, C.context.skillState, itemDna, item.quality);
                        // Equal damage does not skip, so of two equally strong items the later one
                        // decides. Example: unequipped A at 5 then equipped B at 8 leaves null,
                        // since B is already in hand; B at 8 then A at 5 also leaves null, as A is
                        // skipped.
                        if (damage < maxDamage) {
                            continue;
                        }
                        maxDamage = damage;

                        // The strongest item wins, and is suggested only when it is not equipped.
                        if (item.equippedAt == 0) {
                            icon.drawable = Assets.icons.findByDna(itemDna);
                            itemState = item;
                        } else {
                            itemState = null;
                        }
                    }
                }
            }
            return itemState != null;
        }
        return false;
    }
}
