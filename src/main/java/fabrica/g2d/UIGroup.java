/*
 * Invisible container that fills its parent and, when touchabled, turns touches its children did
 * not handle into tap and long-press events. touchDown takes focus and starts a timer, and act
 * advances the timer each frame. act fires onLongPress once the timer exceeds longPressTime.
 * touchUp fires onTap only for a shorter press that ends inside the bounds.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * An invisible UI widget
 */
public class UIGroup extends UIControl
{
	private boolean		longPressing;
	private float		longPressTimer;
	public boolean		touchabled;
	
	public UIGroup()
	{
		// PERCENT with value 1 makes the group fill its parent in both directions.
		width.set( 1, Dimension.PERCENT );
		height.set( 1, Dimension.PERCENT );
	}
	
	@Override
	protected void renderHudLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void renderIconLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void renderFontLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void act( float dt )
	{
		// Only the focused group counts, so another control taking focus stops this timer.
		if( focused == this && longPressing )
		{
			longPressTimer += dt;
			if( longPressTimer > longPressTime )
			{
				longPressing = false;
				if( listener != null ) listener.onLongPress( this );
			}
		}
	}
	
	@Override
	public boolean touchDown( int screenX, int screenY, int pointer, int button )
	{
		boolean result = super.touchDown( screenX, screenY, pointer, button );
		if( !result && touchabled && hit( screenX, screenY ) )
		{
			focused = this;
			longPressTimer = 0f;
			longPressing = true;
			if( listener != null ) listener.onTouchDown( this, screenX, screenY, pointer );
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean touchUp( int screenX, int screenY, int pointer, int button )
	{
		boolean result = super.touchUp( screenX, screenY, pointer, button );
		// Cleared first so any release ends the long-press count, even one a child handles.
		longPressing = false;
		if( !result && touchabled && focused == this )
		{
			focused = null;
			if( longPressTimer < longPressTime && hit( screenX, screenY ) )
			{
				if( listener != null ) listener.onTap( this, screenX, screenY, pointer );
				result = true;
			}
		}
		return result;
	}
}
