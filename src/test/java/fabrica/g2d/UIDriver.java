/*
 * Test helpers that find buttons by their label text and tap them through the stage's touch
 * handlers. `field` reads private fields by reflection so tests can reach HUD internals. While
 * `button` searches, it records the scroll view each found button sat in. `onScreen` later uses
 * that record to check whether a tap would land on the button.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds controls on a stage by their label and taps them through the stage, as a finger would.
 */
public class UIDriver {

	/**
	 * Walks from the object's class up through its superclasses, so private fields declared on a
	 * parent class are found too. It throws only if no class in the chain declares the name.
	 */
	public static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + owner.getClass());
	}

	/**
	 * Reads the screen's private `stage` field.
	 */
	public static UIStage stage(Object screen) {
		return (UIStage) field(screen, "stage");
	}

	/** The visible button holding a label with this text, or null. */
	public static UIButton button(UIStage stage, String text) {
		// Layers are checked from last to first, so a button on the topmost layer wins over one
		// with the same label below it.
		for (int i = stage.layers.size - 1; i >= 0; i--) {
			UIButton b = button(stage.layers.get(i), text);
			if (b != null) return b;
		}
		return null;
	}

	static UIButton button(UIControl control, String text) {
		// Hidden controls and everything under them are skipped.
		if (!control.visible) return null;
		if (control instanceof UIScrollView) {
			UIButton b = button(((UIScrollView) control).content, text);
			// The recursion returns from the innermost scroll view first, which records itself.
			// The `containsKey` check then stops outer scroll views from overwriting that entry.
			if (b != null && !scrollViews.containsKey(b)) scrollViews.put(b, (UIScrollView) control);
			return b;
		}
		for (UIControl child : control.children) {
			// A control matches only if it is a button and one of its direct children is a label
			// with exactly this text. A label nested deeper is not enough.
			if (child instanceof UILabel && control instanceof UIButton && text.equals(((UILabel) child).getText())) return (UIButton) control;
			UIButton b = button(child, text);
			if (b != null) return b;
		}
		return null;
	}

	/** The scroll view each button found inside one was shown in. */
	static final Map<UIControl, UIScrollView> scrollViews = new HashMap<UIControl, UIScrollView>();

	/** Whether the control is wholly inside its scroll view, or the screen, so a tap reaches it. */
	public static boolean onScreen(UIControl control) {
		UIScrollView view = scrollViews.get(control);
		// A button that was never recorded in a scroll view is measured against the full screen
		// height, from 0 up to the height.
		float bottom = view == null ? 0 : view.actualY, top = view == null ? Gdx.graphics.getHeight() : view.actualY + view.actualHeight;
		// The check uses the vertical extent only. A control half cut off at the top or bottom
		// counts as off screen.
		return control.actualY >= bottom && control.actualY + control.actualHeight <= top;
	}

	public static void tap(UIStage stage, UIControl control) {
		// Taps the centre of the control, with the same y flip from stage to screen coordinates
		// that `drag` uses.
		int x = (int) (control.actualX + control.actualWidth / 2);
		int y = Gdx.graphics.getHeight() - (int) (control.actualY + control.actualHeight / 2);
		// Press and release are sent at the same point with nothing between them, so no drag is
		// detected. Callers must already be on the GL thread.
		stage.touchDown(x, y, 0, 0);
		stage.touchUp(x, y, 0, 0);
	}

	public static void tap(UIStage stage, String text) {
		UIButton b = button(stage, text);
		if (b == null) throw new IllegalArgumentException("No button " + text);
		tap(stage, b);
	}

}
