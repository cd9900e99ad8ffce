/*
 * A single-line text prompt that stays hidden until show is called. show sets the title, fills the
 * field and stores the callback. When Enter is pressed, the callback gets the text field and the
 * dialog then hides.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;

public class InputDialogHud extends UIGroup {
    private InputDialogAction action;
    private UILabel titleLabel;
    private UITextField textField;

    public InputDialogHud() {
        setSize(400, 110);
        x.center();
        y.set(50, Position.TOP);
        visible = false;

        add(new UIImage(Assets.hud.panel));

        titleLabel = add(new UILabel("", Assets.font.normal));
        titleLabel.setSize(400, 50);
        titleLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        titleLabel.y.set(5, Position.TOP);

        textField = add(new UITextField(Assets.font.normal, Assets.hud.textfield, Assets.hud.textfieldFocused));
        textField.setBounds(10, 10, 380, 50);
        textField.add(new UITextFieldButton(textField, Assets.hud.clearUp, Assets.hud.clearDown,  40));

        textField.listener = new UIListener() {
            @Override
            public boolean onKeyEnter(UIControl sender) {
                // With no stored action, Enter only hides the dialog.
                if(InputDialogHud.this.action != null) {
                    InputDialogHud.this.action.execute(textField);
                }
                hide();
                return true;
            }
        };
    }

    public void show(String title, String text, InputDialogAction action) {
        titleLabel.setText(title);
        // A null text becomes an empty field.
        textField.setText(text != null ? text : "");
        this.action = action;
        visible = true;
        textField.focus();
    }

    public void hide() {
        visible = false;
        // The callback is dropped on hide, so a later Enter cannot run it again until show
        // provides one.
        action = null;
    }

    public interface InputDialogAction {
        void execute(UITextField textField);
    }
}
