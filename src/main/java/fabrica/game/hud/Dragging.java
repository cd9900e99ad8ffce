/*
 * Follows the pointer with a half-transparent icon of the dragged Dna. Over a DropHud it hides the
 * icon and sets rendering, so a preview body can be drawn in the world instead. start records the
 * event, content and Dna, and act moves the icon each frame. renderEntity places the shared
 * draggingBody under the cursor and restarts it on its first call after start. stop clears the
 * state and stops the body.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.Dna;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.game.DraggingBody;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;
import fabrica.utils.ScreenToWorld;

public class Dragging extends UIGroup {

	public boolean rendering;

	public byte event;
	public Object content;
	public Dna dna;

	private final GameScreen game;

	private final UIIcon icon;
	private final UILabel text;

	public final Vector3 pos = new Vector3();

	public Dragging(GameScreen screen) {
		game = screen;

		width.set(100);
		height.set(100);

		icon = new UIIcon();
		text = new UILabel("", Assets.font.normal);
		text.visible = false;

		opacity = 0.5f;

		add(icon);
		add(text);
	}

	public void start(Dna dna, byte eventCode, Object data) {
		event = eventCode;
		content = data;
		this.dna = dna;
		// Makes the next renderEntity call start the body afresh at the cursor.
		startDragging = true;
		icon.drawable = Assets.icons.findByDna(dna);
	}

	private boolean startDragging;

	@Override
	protected void act(float dt) {
		super.act(dt);

		// Reset every frame, so it stays true only while the pointer is over a DropHud.
		rendering = false;

		if (dna == null || C.context == null) {
			return;
		}

		final float xx = Gdx.input.getX();
		// Input y counts from the top of the screen, so it is flipped to the stage's bottom-up
		// coordinates.
		final float yy = (Gdx.graphics.getHeight() - Gdx.input.getY());

		// Centres the control on the pointer; both axes use actualWidth, and width and height are
		// both 100 here.
		offsetX = xx - actualWidth / 2;
		offsetY = yy - actualWidth / 2;

		UIControl touched = game.stage.findChildAt(xx, yy);

		if (touched instanceof DropHud) {
			icon.visible = false;
			rendering = true;
		} else {
			icon.visible = true;
		}
	}

	public void renderEntity() {
		ScreenToWorld.toWorldCoords(game.renderer.camera, Gdx.input.getX(), Gdx.input.getY(), dna.snap, pos);

		pos.x -= 1.5f;
		pos.y -= 1.5f;

		DraggingBody draggingBody = C.context.draggingBody;

		// update position and rotation
		if (startDragging) {
			startDragging = false;

			// A Craft drag takes the player's rotation, other contents their own. Any other content
			// leaves the body unstarted.
			if (event == Events.Craft) {
				draggingBody.start(dna, pos.x, pos.y, C.context.player.state.rotation, content);
			} else if (content instanceof ItemState) {
				draggingBody.start(dna, pos.x, pos.y, ((ItemState) content).rotation, content);
			} else if (content instanceof LocalEntity) {
				draggingBody.start(dna, pos.x, pos.y, ((LocalEntity) content).state.rotation, content);
			} else {
				return;
			}
		}

		draggingBody.update(pos.x, pos.y);

		C.context.environment.lights.addShadow(draggingBody.spatial.position.x, draggingBody.spatial.position.z, dna.boundsX);

		// The body is fully opaque when nothing overlaps it and nearly transparent while it
		// collides with something.
		if (draggingBody.colliders.size() == 0) {
			draggingBody.color.a = 1;
		} else {
			draggingBody.color.a = 0.1f;
		}

		game.renderer.drawAlways(draggingBody);
	}

	/**
	 * Clearing dna makes act return early, so the icon stops following the pointer.
	 */
	public void stop() {
		event = 0;

		content = null;
		dna = null;
		rendering = false;

		C.context.draggingBody.stop();
	}
}
