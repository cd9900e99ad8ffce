/*
 * A tappable control that picks its background from focus, touch state and its checked flag. It
 * draws an optional icon over that background and can pulse its opacity. touchDown claims the
 * inherited focused field when hit, then fires onTouchDown and the shared touch effect. touchUp
 * clears focus and fires onTap only when the release also lands on the button.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIButton extends UIControl {
	/**
	 * Shared by every button; when set, it runs on each touch down that hits a button.
	 */
	public static UIEffect globalTouchEffect;
	
	public Drawable regionUpDrawable;
	public Drawable regionDownDrawable;
	public Drawable checkedUpDrawable;
	public Drawable checkedDownDrawable;
	
	public Drawable icon;
	
	public boolean checked;
	
	/** Causes the button opacity to change every so often for attention grabbing... */
	public boolean blink;
	private float blinkTimer;
	
	public UIButton(Drawable up, Drawable down) {
		this(up, down, null);
	}
	
	public UIButton(Drawable up, Drawable down, Drawable checked) {
		regionUpDrawable = up;
		regionDownDrawable = down;
		checkedUpDrawable = checked;
		// The checked-down state reuses the plain down drawable.
		checkedDownDrawable = down;
	}
	
	public UIButton(Drawable up, Drawable down, Drawable checkedUp, Drawable checkedDown) {
		regionUpDrawable = up;
		regionDownDrawable = down;
		checkedUpDrawable = checkedUp;
		checkedDownDrawable = checkedDown;
	}
	
	@Override
	protected void act(float delta) {
		if (blink) {
			blinkTimer += delta;
			// Opacity swings between 0.2 and 1.0 along a sine of elapsed time at 8 radians per
			// second.
			opacity = 0.6f + MathUtils.sin(blinkTimer * 8) * 0.4f;
		}
		else if (blinkTimer > 0) {
			// Turning blink off restores full opacity once; later frames skip this branch because
			// the timer is back at zero.
			blinkTimer = 0;
			opacity = 1;
		}
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (hit(x, y)) {
			focused = this;
			if (listener != null) listener.onTouchDown(this, x, y, pointer);
			if (UIButton.globalTouchEffect != null) UIButton.globalTouchEffect.execute(this);
			return true;
		}
		return super.touchDown(x, y, pointer, button);
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Only the button that took the touch down can tap; a release outside it clears focus
		// without a tap.
		if (focused == this) {
			focused = null;
			if (hit(x, y)) {
				if (listener != null) listener.onTap(this, x, y, pointer);
				return true;
			}
		}
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	protected void renderHudLayer(SpriteBatch batch) {
		Drawable drawable = null;
		if (focused == this) {
			// Down drawables show only while this button holds focus and the screen is still
			// touched.
			if (Gdx.input.isTouched()) {
				if (checked)
					drawable = checkedDownDrawable;
				else
					drawable = regionDownDrawable;
			}
			else {
				if (checked)
					drawable = checkedUpDrawable;
				else
					drawable = regionUpDrawable;
			}
		}
		else if (checked)
			drawable = checkedUpDrawable;
		
		// Falls back to the up drawable when the chosen state has none, such as a checked button
		// built without a checked drawable.
		if (drawable == null) drawable = regionUpDrawable;
		
		// draw background
		if (drawable != null) 
			drawable.draw(batch, actualX, actualY, actualWidth, actualHeight);
		
		// draw icon
		if (icon != null) 
			icon.draw(batch, actualX, actualY, actualWidth, actualHeight);
	}
	
	/**
	 * The icon is already drawn in the HUD layer, so this layer and the font layer draw nothing.
	 */
	@Override
	protected void renderIconLayer(SpriteBatch batch) {
	}

	@Override
	protected void renderFontLayer(SpriteBatch batch) {
	}

}
