/*
 * Moves a packable target from the ground into the player's backpack. canExecute offers it only
 * while the player has a backpack and shows the backpack's icon with a pack badge; execute sends a
 * Transfer request into the backpack and walks the player toward the target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Transfer;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class PackAction extends GroundAction {
    Transfer transfer = new Transfer();

    private final UIIcon icon = button.add(new UIIcon());
    private final UIIcon badge = button.add(new UIIcon(Assets.icons.badgePack));

    public PackAction() {
        badge.setBounds(5, 5, 25, 25);
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        // The backpack is tested again because it may be gone between canExecute and the tap.
        if (FloodManager.allowed(FloodManager.GroundAction, 100) && player.backpack != null) {
            transfer.itemId = target.id;
            transfer.fromId = target.id;
            transfer.toId = player.id;
            // toItemId names the backpack item, while toId is the player holding it.
            transfer.toItemId = player.backpack.firstEntityId;
            C.session.send(Events.Transfer, transfer);
            reach(player, target, player.dna);
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie() && player.backpack != null) {
            if (ActionType.match(target.dna.actions, ActionType.Pack)) {
                icon.drawable = Assets.icons.findByDna(DnaMap.get(player.backpack.dnaId));
                result = true;
            }
        }
        return result;
    }
}
