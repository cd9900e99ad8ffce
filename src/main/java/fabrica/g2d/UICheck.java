/*
 * An image that follows a button's checked flag, swapping between two drawables each frame.
 */
package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A check */
public class UICheck extends UIImage {
	/**
	 * Read on every act, so it must not be null.
	 */
	private final UIButton owner;
	
	public Drawable checkedDrawable;
	public Drawable uncheckedDrawable;
	
	public UICheck(UIButton owner, Drawable checkedDrawable, Drawable uncheckedDrawable) {
		this.owner = owner;
		this.checkedDrawable = checkedDrawable;
		this.uncheckedDrawable = uncheckedDrawable;
	}

	@Override
	protected void act(float delta) {
		drawable = owner.checked ? checkedDrawable : uncheckedDrawable;
	}
	
}
