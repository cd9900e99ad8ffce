/*
 * Pin for one map mark, with an optional tag label above it, positioned each frame on its MapHud's
 * map image. mapMark and mapHud must be set before the first act, and raising changed makes the
 * next act refresh the label and icon.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.MapMark;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;

public class MapMarkHud extends UIGroup {
  public final UILabel label;
  private final UIIcon pin;
  public boolean changed;
  public MapMark mapMark;
  public MapHud mapHud;

  public MapMarkHud() {
    setSize(25, 25);
    pin = add(new UIIcon(Assets.hud.iconMapPin));
    label = add(new UILabel("", Assets.font.light));
    label.hAlignment = BitmapFont.HAlignment.CENTER;
    label.y.set(25, Position.BOTTOM);
  }

  @Override
  protected void act(float dt) {
    if (changed) {
      changed = false;
      if (mapMark.tag.length() > 0) {
        label.setText(mapMark.tag);
        label.visible = true;
      } else {
        label.visible = false;
      }

      Dna dna = DnaMap.get(mapMark.dnaId);
      // Marks whose DNA has speed 0 show that DNA's own icon with a dimmer label. Others use the
      // generic badge pin.
      if (dna.speed == 0) {
        label.opacity = .75f;
        pin.drawable = Assets.icons.findByDna(dna);
      } else {
        label.opacity = 1f;
        pin.drawable = Assets.icons.badgeMapPin;
      }
    }
    // Uses the same scale and vertical flip as the player pin in MapHud, with mapMark.y standing
    // in for the world z.
    offsetX = mapMark.x * mapHud.ratio - getActualWidth() / 2;
    offsetY = mapHud.mapImage.getActualHeight() - mapMark.y * mapHud.ratio;

    super.act(dt);
  }
}
