/*
 * Renames a modifiable target through the input dialog. A first tap opens the dialog with the
 * current name and a second one hides it; when the dialog reports back through
 * execute(UITextField), the entered text is sent as a Label request and the player walks toward
 * the target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.EntityLabel;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.g2d.UITextField;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.InputDialogHud;
import fabrica.i18n.Translate;

public class LabelAction extends GroundAction implements InputDialogHud.InputDialogAction {
    /**
     * Own copy of the target, kept for the dialog callback, which receives only the text field.
     */
    private LocalEntity target;

    EntityLabel label = new EntityLabel();

    private final UIImage icon = button.add(new UIImage());

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        this.target = target;
        if (button.checked) {
            C.game.inputDialogHud.hide();
        } else {
            C.game.inputDialogHud.show(Translate.translateFormat("Hud.Rename", Translate.translate(target.dna)), target.state.name, this);
        }

        button.checked = !button.checked;
        // Set on every tap, so the request sent later by the callback carries the target of the
        // last tap.
        label.targetId = target.id;
        C.game.selectionHud.visible = false;
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie() && player.canModify(target)) {
            if (ActionType.match(target.dna.actions, ActionType.Label)) {
                button.checked = false;
                icon.drawable = Assets.hud.iconLabel;
                result = true;
            }
        }
        return result;
    }

    @Override
    public void execute(UITextField textField) {
        if (FloodManager.allowed(FloodManager.GroundAction)) {
            label.label = textField.getText();
            C.session.send(Events.Label, label);
            button.checked = false;

            reach(C.context.player, target, C.context.player.dna);
        }
    }
}
