/*
 * Turns a modifiable, rotatable target by 90 degrees. execute updates the local rotation and sends
 * a Rotate request, and canExecute offers the button only for targets with the Rotate flag.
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

public class RotateAction extends GroundAction {
    private final UIImage icon = button.add(new UIImage());

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (FloodManager.allowed(FloodManager.GroundAction, 5)) {
            // checked stays set until the next canExecute clears it.
            button.checked = true;
            reach(player, target, player.dna);
            C.game.selectionHud.visible = false;
            // Steps wrap at 360: 270 becomes 360 and is reset to 0, and 0 becomes 90. A value off
            // the steps, such as 300, also lands on 0.
            short rotation = (short) (target.state.rotation + 90);
            if (rotation >= 360) {
                rotation = 0;
            }
            // Written locally at once, without waiting for the server, and before the request
            // goes, so a quick answer is not turned another 90 degrees.
            target.state.rotation = rotation;
            C.session.send(Events.Act, new Act(target.id, 0, Act.Rotate));
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie()) {
            button.checked = false;
            if (player.canModify(target)) {
                if (ActionType.match(target.dna.actions, ActionType.Rotate)) {
                    icon.drawable = Assets.hud.iconRotate;
                    result = true;
                }
            }
        }
        return result;
    }
}
