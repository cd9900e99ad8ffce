/*
 * Moderator-only button that sends a Remove request for the target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class RemoveAction extends GroundAction {
    public RemoveAction() {
        // Warning icon, centred at 50 by 50 inside the 100 by 100 button.
        UIImage image = button.add(new UIImage(Assets.hud.iconWarning));
        image.x.center();
        image.y.center();
        image.setSize(50, 50);
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        if (button.checked) {
            button.checked = true;
        } else {
            button.checked = false;
            C.session.send(Events.Act, new Act(target.id, 0, Act.Remove));
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        // Shown to moderators whatever the target is; checked is cleared on every match.
        button.checked = false;
        return player.isModerator();
    }
}
