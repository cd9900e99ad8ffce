/*
 * Links or unlinks a modifiable target that allows linking. A pending link is read from
 * C.context.linkedDna: with none, the icon shows link and the Act request carries the target's id;
 * with one, it shows unlink and the request goes with both ids 0.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class LinkAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (FloodManager.allowed(FloodManager.GroundAction)) {
            // checked stays set until the next canExecute clears it.
            button.checked = true;
            reach(player, target, player.dna);
            // Same test as in canExecute, so the request matches the icon the player saw.
            if (C.context.linkedDna == null) {
                C.session.send(Events.Act, new Act(target.id, 0, Act.Link));
            } else {
                C.session.send(Events.Act, new Act(0, 0, Act.Link));
            }
            C.game.selectionHud.visible = false;
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie()) {
            button.checked = false;
            if (player.canModify(target)) {
                if (ActionType.match(target.dna.actions, ActionType.Link)) {
                    if (C.context.linkedDna == null) {
                        icon.drawable = Assets.hud.iconLink;
                    } else {
                        icon.drawable = Assets.hud.iconUnlink;
                    }
                    result = true;
                }
            }
        }
        return result;
    }
}
