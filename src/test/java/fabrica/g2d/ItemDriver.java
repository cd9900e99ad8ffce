/*
 * Test helpers that locate HUD controls by the item they display and drag one across the stage.
 * `find` searches the control tree depth first and skips hidden branches. `item` polls `find`
 * until the matching cell has been laid out. `drag` sends a press, twenty move steps and a release
 * through the stage. The work is queued with `onGl` and the waiting is done with `waitFor`, from
 * the harness.
 */
package fabrica.g2d;

import static fabrica.ClientHarness.*;

import com.badlogic.gdx.Gdx;

import java.util.function.Predicate;

/**
 * Finds the controls of a HUD by the item they show, and drags a control over the stage with the
 * pointer following, as a finger would.
 */
public class ItemDriver {

	/** The first visible control under root that is of this type and passes the test, or null. */
	public static <T> T find(UIControl root, Class<T> type, Predicate<T> test) {
		// A hidden control hides its whole subtree, so nothing below it is searched.
		if (!root.visible) return null;
		// The root is tested before its children, so an outer match wins over one nested inside
		// it.
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		// Only the scroll view's content is searched, not the scroll view's own children.
		if (root instanceof UIScrollView) return find(((UIScrollView) root).content, type, test);
		for (UIControl child : root.children) {
			T found = find(child, type, test);
			if (found != null) return found;
		}
		return null;
	}

	/** The laid out control under root showing an item that passes the test, waited for. */
	@SuppressWarnings("unchecked")
	public static UIControl item(final UIControl root, final Predicate<Object> test) throws Exception {
		// A one-slot array lets the lambda hand its result back to this method.
		final UIControl[] found = new UIControl[1];
		waitFor(() -> {
			UICollectionViewItem<Object> item = find(root, UICollectionViewItem.class, i -> test.test(i.getItem()));
			found[0] = item == null ? null : item.getUIControl();
			// A cell with zero width has not been laid out yet and cannot be hit, so the wait goes
			// on until it has a size.
			return found[0] != null && found[0].actualWidth > 0;
		});
		return found[0];
	}

	/** Presses on the control, moves the pointer to the screen point (y down) over some frames and releases it there. */
	public static void drag(final UIStage stage, final UIControl from, final int toX, final int toY) throws Exception {
		// Stage coordinates grow upward and screen coordinates grow downward, so y is flipped. For
		// example, with a height of 600 and a control at actualY 100 with height 40, y = 600 - 120
		// = 480.
		final int x = (int) (from.actualX + from.actualWidth / 2), y = Gdx.graphics.getHeight() - (int) (from.actualY + from.actualHeight / 2);
		onGl(() -> stage.touchDown(x, y, 0, 0));
		for (int i = 1; i <= 20; i++) {
			// small steps first, so the move starts on the pressed control
			final float f = i <= 5 ? i * 0.002f : (i - 5) / 15f;
			final int px = (int) (x + (toX - x) * f), py = (int) (y + (toY - y) * f);
			onGl(() -> {
				// The cursor is moved as well as the stage being told, so code that reads the
				// input position agrees with the drag.
				Gdx.input.setCursorPosition(px, py);
				stage.touchDragged(px, py, 0);
			});
			// The pause spreads the steps over about 600 ms, so frames render between them as they
			// would for a real finger.
			Thread.sleep(30);
		}
		// The release is sent at the exact target point, not at the last rounded step.
		onGl(() -> stage.touchUp(toX, toY, 0, 0));
	}

}
