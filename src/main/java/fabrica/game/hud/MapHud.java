/*
 * World map panel with a player pin and mark pins over the map image, and a friend list below it.
 * Each frame it derives ratio, map pixels per terrain unit, and places the player pin with it. The
 * MapMarkHud children read ratio through the back-reference set here.
 */
package fabrica.game.hud;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;

public class MapHud extends UIGroup {
  protected final UIImage mapImage;
  private final UIGroup marksGroup;
  private final UIImage playerPoint;
  private final FriendListHud friendListHud;
  private boolean firstRender = true;

  public MapHud() {
    touchabled = true;
    hitEnabled = true;
    add(new UIImage(Assets.hud.panel));
    mapImage = new UIImage(C.context.getMapAssets().map);
    mapImage.y.set(0, Position.TOP);
    mapImage.height.set(300);
    marksGroup = mapImage.add(new UIGroup());

    playerPoint = new UIImage(Assets.hud.iconMapPin);
    playerPoint.setSize(25, 25);

    mapImage.add(playerPoint);

    add(mapImage);

    friendListHud = new FriendListHud();
    friendListHud.marginTop = 300;
    add(friendListHud);
  }

  protected float ratio;

  @Override
  protected void act(float dt) {
    // With a 300-wide map and terrain size 600, ratio is 0.5. A player at x 200, z 100 lands at
    // offsetX 100 minus half the pin, and offsetY 300 - 50 = 250.
    ratio = mapImage.getActualWidth() / C.context.terrain.size;
    Vector3 pos = C.context.player.spatial.position;
    playerPoint.offsetX = pos.x * ratio - playerPoint.getActualWidth() / 2;
    playerPoint.offsetY = mapImage.getActualHeight() - pos.z * ratio;

    // Marks are rebuilt only on the first frame or when the map context flags a change. The flag
    // is cleared here, and each mark gets this HUD so it can position itself.
    if (C.mapContext.changed || firstRender) {
      C.mapContext.changed = false;
      firstRender = false;
      marksGroup.clear();
      for (int i = 0; i < C.mapContext.marks.size; i++) {
        MapMarkHud markHud = C.mapContext.marks.items[i];
        marksGroup.add(markHud);
        markHud.mapHud = this;
      }
    }
    super.act(dt);
  }
}
