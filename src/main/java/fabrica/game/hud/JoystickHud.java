/*
 * On-screen joystick that turns a touch held on the pad into a direction in pos, clamped to the
 * unit circle. It also treats a short press as a tap at the player's position. isControlling and
 * pos are public for other code to read. tapTimer counts how long the current press has lasted.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;

public class JoystickHud extends UIGroup {
  public final Vector2 pos = new Vector2();
  public boolean isControlling;
  private final float knobSize = 50;
  private final float knobHalfSize = knobSize / 2;
  private final UIImage background;
  private final UIImage knob;
  private float tapTimer;

  public JoystickHud() {
    setBounds(100, 100, 150, 150);
    touchabled = true;

    background = new UIImage(Assets.hud.virtualPad);
    add(background);

    knob = new UIImage(Assets.hud.virtualPadKnob);
    knob.setSize(knobSize, knobSize);
    add(knob);

    listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // Only presses shorter than half a second count as a tap.
        if (tapTimer < 0.5f) {
          C.game.tap(C.context.player.spatial.position.x, C.context.player.spatial.position.z, 1.5f);
        }
      }
    };
  }

  @Override
  protected void act(float dt) {
    isControlling = (focused == this) && Gdx.input.isTouched();
    if (isControlling) {
      float touchX = Gdx.input.getX();
      // Input y counts down from the top, so it is flipped to match actualY.
      float touchY = Gdx.graphics.getHeight() - Gdx.input.getY();

      // Maps the touch to -1..1 on each axis relative to the pad centre, e.g. a touch at the right
      // edge gives x = 1.
      pos.x = (((touchX - actualX) / actualWidth) - .5f) * 2f;
      pos.y = (((touchY - actualY) / actualHeight) - .5f) * 2f;

      float len = pos.len();
      // Direction is kept but length is capped at 1, so a corner touch (1, 1) becomes about
      // (0.707, 0.707).
      if (len > 0) {
        if (len > 1) len = 1;
        pos.nor();
        pos.scl(len);
      }
      tapTimer += dt;
      // Holding past half a second drops a selection whose visibility factor is below 0.2 and
      // hides the selection HUD.
      if (tapTimer > 0.5f && C.game.firstSelected != null) {
        if (C.game.firstSelected.visibilityFactor < .2f) {
          C.game.firstSelected = null;
          C.game.setSelected(null);
        }
        C.game.selectionHud.visible = false;

      }
      background.color(255, 200, 50);
    } else {
      // Colour and timer are reset only once after release, while tapTimer is still above zero.
      if (tapTimer > 0) {
        background.color(255, 255, 255);
        tapTimer = 0;
      }
    }

    // Centres the knob on the pad centre shifted by pos, minus half its scaled size.
    knob.offsetX = actualWidth / 2 + pos.x * actualWidth / 2 - knobHalfSize * C.resolution.scale;
    knob.offsetY = actualHeight / 2 + pos.y * actualHeight / 2 - knobHalfSize * C.resolution.scale;

    // Shrinks pos by 5·dt each frame, so after release the knob eases back to centre, about 8% per
    // frame at 60 fps. While touched, pos is rebuilt from the touch each frame.
    pos.x -= pos.x * dt * 5;
    pos.y -= pos.y * dt * 5;
  }
}
