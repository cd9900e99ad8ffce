/*
 * UI effect that plays the click sound whenever a control triggers it.
 */
package fabrica.game.effect;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIEffect;

public class ClickUIEffect implements UIEffect {
    @Override
    public void execute(UIControl owner) {
        C.audio.click();
    }
}
