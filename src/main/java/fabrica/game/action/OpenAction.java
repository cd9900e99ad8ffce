/*
 * Opens the target's container panel in the target hud in its crafting view, or closes it when it
 * is already showing. Opening goes through the flood check, sends an OpenContainer request and
 * walks the player toward the target; closing is local only.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.TargetHud;

public class OpenAction extends GroundAction {
    /**
     * One request object reused for every open.
     */
    private final Act act = new Act();
    private final UIIcon icon = button.add(new UIIcon());
    private final UIIcon badge = button.add(new UIIcon(Assets.icons.badgeOpen));

    public OpenAction() {
        badge.setBounds(5, 5, 25, 25);
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        TargetHud targetHud = C.game.targetHud;
        // The view flags are set before the visibility test, so even a close leaves the panel in
        // crafting mode rather than the selling mode that SellAction sets.
        targetHud.container.showPacked = true;
        targetHud.container.showRecipes = true;
        targetHud.container.showImprove = true;
        targetHud.container.showSelling = false;
        if (!targetHud.container.visible) {
            if (!FloodManager.allowed(FloodManager.GroundAction)) {
                // A blocked open returns before checked and the selection hud are reset.
                return;
            }
            act.targetId = target.id;
            act.parentId = 0;
            act.action = Act.OpenContainer;
            C.session.send(Events.Act, act);
            reach(player, target, player.dna);
        } else {
            targetHud.setContainerVisible(false);
        }
        button.checked = false;
        C.game.selectionHud.visible = false;
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie()) {
            button.checked = false;
            // Offered for the View, Craft or Buy action flags, or for any dna with an improve value.
            if (ActionType.match(target.dna.actions, ActionType.View) || ActionType.match(target.dna.actions, ActionType.Craft)
                    || target.dna.improve != 0 || ActionType.match(target.dna.actions, ActionType.Buy)) {
                icon.drawable = Assets.icons.findByDna(target.dna);
                result = true;
            }
        }
        return result;
    }
}
