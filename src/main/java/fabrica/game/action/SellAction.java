/*
 * Opens the target hud on a trader's container in selling mode. canExecute offers it for targets
 * with the Buy flag, and execute shows only the selling view while walking the player toward the
 * trader.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class SellAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        // checked makes a second tap do nothing until the next canExecute clears it; unlike
        // OpenAction, this button never closes the panel.
        if (!button.checked) {
            button.checked = true;
            reach(player, target, player.dna);

            C.game.selectionHud.visible = false;
            C.game.targetHud.setEntity(target);
            C.game.targetHud.container.showPacked = false;
            C.game.targetHud.container.showRecipes = false;
            C.game.targetHud.container.showImprove = false;
            C.game.targetHud.container.showSelling = true;
            C.game.targetHud.setContainerVisible(true);
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.Buy)) {
            button.checked = false;
            icon.drawable = Assets.hud.iconTrade;
            result = true;
        }
        return result;
    }
}
