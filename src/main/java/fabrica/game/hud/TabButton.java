/*
 * Tab button with the HUD tab skin, using the down image for both pressed states, and a centred
 * icon that setIcon can swap.
 */
package fabrica.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIImage;

public class TabButton extends UIButton {
    private final UIImage image;

    public TabButton(float w, float h, Drawable icon) {
        super(Assets.hud.tabButtonUp, Assets.hud.tabButtonDown, Assets.hud.tabButtonDown);

        this.setSize(w, h);

        // The icon stays 50x50 and centred whatever size the button is given.
        this.image = new UIImage(icon);
        this.image.setSize(50, 50);
        this.image.x.set(0, Position.CENTER);
        this.image.y.set(0, Position.CENTER);
        this.add(image);
    }

    public void setIcon(Drawable icon) {
        image.drawable = icon;
    }
}
