/*
 * Roots the UI. It owns the SpriteBatch and an ordered list of layers, drawing them first to last
 * and routing input last to first, so the layer drawn on top sees events first. Touch y is flipped
 * to point up before dispatch. Focus, dragging and keyboard requests live in static fields on
 * UIControl that the stage clears or reads around dispatch. Most input handlers pass any exception
 * to handleInputError and rethrow it wrapped unless that returns true.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class UIStage implements InputProcessor, Disposable
{
	public interface TouchDownListener
	{
		void onStageTouchDown(int screenX, int screenY);
	}
	
	public TouchDownListener	touchDownListener;
	public SpriteBatch			spriteBatch	= new SpriteBatch();
	/**
	 * Index 0 is the main layer; later entries draw above it and get input before it.
	 */
	public final Array<UILayer>		layers	= new Array<UILayer>(UILayer.class);
	private final UILayer		mainLayer		= new UILayer();
	
	public UIStage()
	{
		layers.add(mainLayer);
	}
	
	public UILayer getMainLayer()
	{
		return mainLayer;
	}
	
	/**
	 * The new layer sits above all existing ones: it draws later and receives input earlier.
	 */
	public UILayer addLayer()
	{
		final UILayer layer = new UILayer();
		layers.add(layer);
		return layer;
	}
	
	public <T extends UIControl> T add(T control)
	{
		return mainLayer.add(control);
	}
	
	public void render(float dt)
	{
		final GL20 gl = Gdx.gl20;
		// Depth testing and culling are turned off so sprites simply draw in order, whatever GL
		// state was left before.
		gl.glDisable(GL20.GL_CULL_FACE);
		gl.glDisable(GL20.GL_DEPTH_TEST);
		for(int i =0; i < layers.size; i++) layers.get(i).render(spriteBatch, dt);

		// DRAG
		spriteBatch.begin();
		// The dragged control is updated and drawn in its own batch pass after every layer, so it
		// appears above all of them.
		if(UIControl.dragging != null)
		{
			UIControl.dragging.update(dt);
			UIControl.dragging.drawHudLayer(spriteBatch);
			UIControl.dragging.drawIconLayer(spriteBatch);
			UIControl.dragging.drawFontLayer(spriteBatch);
		}
		spriteBatch.end();
	}
	
	public void debug(Texture texture)
	{
		spriteBatch.begin();
		spriteBatch.draw(texture, 0, 0);
		spriteBatch.end();
	}

	/**
	 * Reports focus only while the focused control is acting; otherwise null.
	 */
	public UIControl focused() { return UIControl.focused != null && UIControl.focused.acting ? UIControl.focused : null; }
	
	@Override
	public void dispose()
	{
		spriteBatch.dispose();
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		try
		{
			// Focus is cleared before dispatch, so a tap on empty space leaves nothing focused and
			// a control that claims focus during this touch keeps it.
			UIControl.focused = null;
			// Flips y to point up; for example, a 720-pixel-high window and screenY 20 give 700.
			int touchY = Gdx.graphics.getHeight() - screenY;
			
			// The listener sees every touch in flipped coordinates before any layer, whether or
			// not a layer handles it.
			if(touchDownListener != null) touchDownListener.onStageTouchDown(screenX, touchY);
			
			for(int i = layers.size - 1; i >= 0; i--)
			{
				if(layers.items[i].touchDown(screenX, touchY, pointer, button)) return true;
			}
		}
		catch(Throwable ex)
		{
			if(!handleInputError(ex)) throw new IllegalStateException("UIStage touchDown unhandled error", ex);
		}
		return false;
	}
	
  /**
   * Returns false here, so every caught error is rethrown as IllegalStateException; an override
   * returning true swallows it. mouseMoved and keyTyped do not go through it.
   */
  public boolean handleInputError(Throwable ex) { return false; }
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		try
		{
			int touchY = Gdx.graphics.getHeight() - screenY;
			
			for(int i = layers.size - 1; i >= 0; i--)
			{
				// Stops at the first layer that handles the release, yet the keyboard and drop
				// steps below still run, and the method always returns false.
				if(layers.items[i].touchUp(screenX, touchY, pointer, button)) { break; }
			}
			
			// The keyboard shows if a control asked for it during this touch (UITextField sets
			// showKeyboard on touchDown) or a text field holds focus. Resetting the flag makes
			// each request last for one release only.
			Gdx.input.setOnscreenKeyboardVisible(UIControl.showKeyboard || UIControl.focused instanceof UITextField);
			UIControl.showKeyboard = false;
			
			if(UIControl.dragging != null)
			{
				// The drop target is whatever control the hit test finds at the release point;
				// dragging is cleared afterwards even when there is no target.
				final UIControl dropTarget = findChildAt(screenX, touchY);
				if(dropTarget != null && dropTarget.listener != null) dropTarget.listener.onDrop(UIControl.dragging, screenX, touchY);
			}
			UIControl.dragging = null;
		}
		catch(Throwable ex)
		{
			if(!handleInputError(ex)) throw new IllegalStateException("UIStage touchUp unhandled error", ex);
		}
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		try
		{
			int touchY = Gdx.graphics.getHeight() - screenY;
			for(int i = layers.size - 1; i >= 0; i--)
			{
				if(layers.items[i].touchDragged(screenX, touchY, pointer)) return true;
			}
		}
		catch(Throwable ex)
		{
			if(!handleInputError(ex)) throw new IllegalStateException("UIStage touchDragged unhandled error", ex);
		}
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		int touchY = Gdx.graphics.getHeight() - screenY;
		for(int i = layers.size - 1; i >= 0; i--)
		{
			if(layers.items[i].mouseMoved(screenX, touchY)) return true;
		}
		return false;
	}
	
	@Override
	public boolean scrolled(int amount)
	{
		return false;
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		try
		{
			for(int i = layers.size - 1; i >= 0; i--)
			{
				if(layers.items[i].keyDown(keycode)) return true;
			}
		}
		catch(Throwable ex)
		{
			if(!handleInputError(ex)) throw new IllegalStateException("UIStage keyDown unhandled error", ex);
		}
		return false;
	}
	
	@Override
	public boolean keyTyped(char character)
	{
		for(int i = layers.size - 1; i >= 0; i--)
		{
			if(layers.items[i].keyTyped(character)) return true;
		}
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode)
	{
		try
		{
			for(int i = layers.size - 1; i >= 0; i--)
			{
				if(layers.items[i].keyUp(keycode)) return true;
			}
		}
		catch(Throwable ex)
		{
			if(!handleInputError(ex)) throw new IllegalStateException("UIStage keyUp unhandled error", ex);
		}

		return false;
	}
	
	/**
	 * Searches the topmost layer first and returns the first control found.
	 */
	public UIControl findChildAt(float screenX, float screenY)
	{
		for(int i = layers.size - 1; i >= 0; i--)
		{
			UIControl c = layers.items[i].findChildAt(screenX, screenY);
			if(c != null) return c;
		}
		return null;
	}
	
	public boolean isDragging() { return UIControl.dragging != null; }
	
	public void removeFocus()
	{
		UIControl.focused = null;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
}
