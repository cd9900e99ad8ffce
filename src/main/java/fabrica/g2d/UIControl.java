/*
 * Base of a tree of 2D widgets that lays itself out, draws itself in three passes and routes
 * libGDX input. Each frame, update walks the tree from the root. It computes each control's
 * on-screen rectangle, opacity and acting flag from its own settings and its parent's values, so a
 * parent must be updated before its children. Drawing then makes separate hud, icon and font
 * passes over the tree, and input events go to children first. The static focused and dragging
 * fields are shared by every control in the program.
 */
package fabrica.g2d;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Base class for all UI widgets
 */
public abstract class UIControl implements InputProcessor
{
	/**
	 * Shared by every control; its scale turns the unscaled x, y, width, height and margins into
	 * pixels during update.
	 */
	public static Resolution		resolution		= Resolution.High;
	
	/**
	 * Seconds a touch must be held before UIGroup reports a long press; shared by all controls.
	 */
	public static float		longPressTime	= 1f;
	public final Position		x				= new Position();
	public final Position		y				= new Position();
	public final Dimension		width			= new Dimension();
	public final Dimension		height			= new Dimension();
	public float				opacity			= 1f;
	public UIListener			listener;
	/**
	 * Added on every update even without invalidation, so changing an offset moves the control
	 * without a re-layout.
	 */
	public float				offsetX, offsetY;
	public float				marginLeft, marginTop, marginRight, marginBottom;
	public UIControl			parent;
	/**
	 * Kept in add order; drawing runs forward so later children appear on top, and touch handling
	 * walks backwards to match.
	 */
	protected final Array<UIControl>	children			= new Array<UIControl>( UIControl.class );
	/**
	 * When true, the next update recomputes origin and size and passes the flag to every child;
	 * that update then clears it.
	 */
	protected boolean			invalidated			= true;
	/**
	 * origin is relative to the parent; actualX and actualY are absolute, summing every ancestor's
	 * position.
	 */
	protected float				originX, originY, actualWidth, actualHeight, actualX, actualY, actualOpacity;
	public boolean				visible				= true;
	public boolean				enabled				= true;
	/**
	 * True only while this control and every ancestor are enabled and visible; hit and findChildAt
	 * require it.
	 */
	protected boolean			acting				= true;
	public boolean				hitEnabled			= true;
	
	/**
	 * Static, so there is one dragged control and one focused control for the whole program.
	 */
	protected static UIControl	dragging;
	protected static UIControl	focused;
	protected static boolean	showKeyboard;
	/**
	 * color holds the tint that was set; tmpColor copies its RGB and receives the combined alpha
	 * each update to produce colorBits.
	 */
	private final Color			tmpColor			= new Color( 1, 1, 1, 1 );
	private final Color			color				= new Color( 1, 1, 1, 1 );
	protected float				colorBits			= Color.WHITE.toFloatBits();
	
	/**
	 * Returns the argument with its own type so the new child can be configured inline; this
	 * control is re-laid out on the next update.
	 */
	public <T extends UIControl> T add( T control )
	{
		invalidated = true;
		children.add( control );
		control.parent = this;
		return control;
	}
	
	/**
	 * Matches by identity, not equals; a control that is not in the list still loses its parent
	 * link.
	 */
	public void remove( UIControl control )
	{
		invalidated = true;
		control.parent = null;
		children.removeValue( control, true );
	}
	
	/**
	 * Detaches every child before emptying the list so none keeps a stale parent.
	 */
	public void clear()
	{
		invalidated = true;
		for( int i = 0; i < children.size; i++ )
			children.items[i].parent = null;
		children.clear();
	}
	
	public void invalidate()
	{
		invalidated = true;
	}
	
	/**
	 * Reads the parent's acting, actualOpacity, size and absolute position, so the parent must
	 * already be updated this frame.
	 */
	protected void update( float dt )
	{
		boolean wasActing = acting;
		// Opacity multiplies down the tree: 0.5 here under a parent at 0.5 gives 0.25.
		if( parent == null )
		{
			acting = enabled && visible;
			actualOpacity = opacity;
		} else
		{
			acting = parent.acting && enabled && visible;
			actualOpacity = opacity * parent.actualOpacity;
		}
		// Because acting already requires visible, this branch runs for every visible control,
		// enabled or not.
		if( acting || visible )
		{
			// act runs before layout, so changes it makes to x, y, width or height take effect
			// only once the control is invalidated.
			act( dt );
			if( invalidated )
			{
				// Pixels are the unscaled settings times resolution.scale; PERCENT below uses the
				// parent's already scaled size instead.
				originX = x.value * resolution.scale;
				originY = y.value * resolution.scale;
				actualWidth = width.value * resolution.scale;
				actualHeight = height.value * resolution.scale;
				if( parent != null )
				{
					// PERCENT: size relative to the parent
					if( width.unit == Dimension.PERCENT )
						actualWidth = parent.actualWidth * width.value;
					if( height.unit == Dimension.PERCENT )
						actualHeight = parent.actualHeight * height.value;
					// TOP measures y from the parent's top: scale 1, y 10, height 20 in a
					// parent 100 high gives originY 70.
					if( y.align == Position.TOP )
						originY = parent.actualHeight - originY - actualHeight;
					else if( y.align == Position.CENTER )
						originY += (parent.actualHeight - actualHeight) / 2f;
					// RIGHT measures x from the parent's right edge; CENTER centres, with the
					// value acting as an offset from the centre.
					if( x.align == Position.RIGHT )
						originX = parent.actualWidth - originX - actualWidth;
					else if( x.align == Position.CENTER )
						originX += (parent.actualWidth - actualWidth) / 2f;
				}
				// Margins shrink the box inward: scale 1, x 0, width 100 and all margins 5 give
				// originX 5 and actualWidth 90.
				originX += marginLeft * resolution.scale;
				originY += marginBottom * resolution.scale;
				actualHeight -= (marginTop + marginBottom) * resolution.scale;
				actualWidth -= (marginLeft + marginRight) * resolution.scale;
			}
			// The parent's absolute position is added on every update, so moving a parent moves
			// its children without a re-layout.
			actualX = originX + offsetX;
			actualY = originY + offsetY;
			if( parent != null )
			{
				actualX += parent.actualX;
				actualY += parent.actualY;
			}
			// Only alpha is combined here; tmpColor's RGB comes from the last color call.
			tmpColor.a = actualOpacity * color.a;
			colorBits = tmpColor.toFloatBits();
			for( int i = 0; i < children.size; i++ )
			{
				// Children re-lay out whenever this control does, since their PERCENT sizes and
				// alignments depend on its size.
				if( invalidated )
					children.items[i].invalidated = true;
				children.items[i].update( dt );
			}
			invalidated = false;
		} else if( wasActing )
		{
			// A hidden control that was acting last frame updates its children once more, so their
			// acting flags turn false too and they stop accepting hits.
			for( int i = 0; i < children.size; i++ )
				children.items[i].update( dt );
		}
	}
	
	/**
	 * Per-frame hook for subclasses, called only while the control is visible and before layout.
	 */
	protected abstract void act( float dt );
	
	/**
	 * Takes the shared focus; the previously focused control loses it without notice.
	 */
	public void focus()
	{
		focused = this;
	}
	
	public void margin( float value )
	{
		marginBottom = value;
		marginRight = value;
		marginLeft = value;
		marginTop = value;
	}
	
	public void margin( float left, float top, float right, float bottom )
	{
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}
	
	/**
	 * colorBits keeps this colour's own alpha until the next update combines it with opacity.
	 */
	public void color( Color color )
	{
		this.color.set( color );
		tmpColor.set( color );
		colorBits = this.color.toFloatBits();
	}
	
	/**
	 * Takes components from 0 to 255 and always sets alpha 1.
	 */
	public void color( int r, int g, int b )
	{
		color.set( r / 255f, g / 255f, b / 255f, 1 );
		tmpColor.set( color );
		colorBits = color.toFloatBits();
	}
	
	/**
	 * Draws this control and then each child, each with the batch tint set to its own colorBits; a
	 * hidden control skips its whole subtree.
	 */
	protected final void drawHudLayer( SpriteBatch spriteBatch )
	{
		if( !visible ) return;
		spriteBatch.setColor( colorBits );
		renderHudLayer( spriteBatch );
		for( int i = 0; i < children.size; i++ )
			children.items[i].drawHudLayer( spriteBatch );
	}
	
	protected final void drawIconLayer( SpriteBatch spriteBatch )
	{
		if( !visible ) return;
		spriteBatch.setColor( colorBits );
		renderIconLayer( spriteBatch );
		for( int i = 0; i < children.size; i++ )
			children.items[i].drawIconLayer( spriteBatch );
	}
	
	/**
	 * No batch tint is set here; UILabel applies colorBits to its own font cache.
	 */
	protected final void drawFontLayer( SpriteBatch spriteBatch )
	{
		if( !visible ) return;
		renderFontLayer( spriteBatch );
		for( int i = 0; i < children.size; i++ )
			children.items[i].drawFontLayer( spriteBatch );
	}
	
	public float getActualWidth()
	{
		return actualWidth;
	}
	
	public float getActualHeight()
	{
		return actualHeight;
	}
	
	protected abstract void renderHudLayer( SpriteBatch spriteBatch );
	
	protected abstract void renderIconLayer( SpriteBatch spriteBatch );
	
	protected abstract void renderFontLayer( SpriteBatch spriteBatch );
	
	/**
	 * Bounds are strict, so a point exactly on an edge misses.
	 */
	public boolean hit( float touchX, float touchY )
	{
		return hitEnabled && acting && (touchX > actualX && touchY > actualY && touchX < actualX + actualWidth && touchY < actualY + actualHeight);
	}
	
	@Override
	public boolean keyDown( int keycode )
	{
		for( int i = 0; i < children.size; i++ )
		{
			if( children.items[i].keyDown( keycode ) ) return true;
		}
		if( listener != null ) return listener.onKeyPressed( this, keycode );
		return false;
	}
	
	@Override
	public boolean keyUp( int keycode )
	{
		// Sent to every child with results ignored; always reports the key as unhandled, as
		// keyTyped and scrolled do.
		for( int i = 0; i < children.size; i++ )
			children.items[i].keyUp( keycode );
		return false;
	}
	
	@Override
	public boolean keyTyped( char character )
	{
		for( int i = 0; i < children.size; i++ )
			children.items[i].keyTyped( character );
		return false;
	}
	
	@Override
	public boolean touchDown( int screenX, int screenY, int pointer, int button )
	{
		// Starts from the last added child, the one drawn on top, and stops at the first that
		// handles the touch.
		for( int i = children.size - 1; i >= 0; i-- )
		{
			if( children.items[i].touchDown( screenX, screenY, pointer, button ) ) return true;
		}
		return false;
	}
	
	@Override
	public boolean touchUp( int screenX, int screenY, int pointer, int button )
	{
		for( int i = children.size - 1; i >= 0; i-- )
		{
			if( children.items[i].touchUp( screenX, screenY, pointer, button ) ) return true;
		}
		return false;
	}
	
	@Override
	public boolean touchDragged( int screenX, int screenY, int pointer )
	{
		for( int i = children.size - 1; i >= 0; i-- )
		{
			if( children.items[i].touchDragged( screenX, screenY, pointer ) ) return true;
		}
		return false;
	}
	
	@Override
	public boolean mouseMoved( int screenX, int screenY )
	{
		for( int i = children.size - 1; i >= 0; i-- )
		{
			if( children.items[i].mouseMoved( screenX, screenY ) ) return true;
		}
		return false;
	}
	
	@Override
	public boolean scrolled( int amount )
	{
		for( int i = 0; i < children.size; i++ )
			children.items[i].scrolled( amount );
		return false;
	}
	
	/**
	 * Returns the top-most visible, enabled and hit() child at x,y.
	 * 
	 * @return null if no actors were hit
	 */
	public UIControl findChildAt( float x, float y )
	{
		// A child that is hit is returned before its own children are searched. A deeper
		// descendant is found only when its ancestor child misses, for example when that child has
		// hitEnabled false.
		if( !acting ) return null;
		for( int i = children.size - 1; i >= 0; i-- )
		{
			UIControl child = children.items[i];
			if( !child.acting ) continue;
			if( child.hit( x, y ) ) return child;
			child = child.findChildAt( x, y );
			if( child != null ) return child;
		}
		return null;
	}
	
	public void setBounds( float x, float y, float width, float height )
	{
		// LEFT and BOTTOM reset the alignment, so x and y are measured from the parent's left and bottom.
		this.x.set( x, Position.LEFT );
		this.y.set( y, Position.BOTTOM );
		this.width.set( width );
		this.height.set( height );
	}
	
	public void setSize( float width, float height )
	{
		this.width.set( width );
		this.height.set( height );
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Builds the ancestor path root first, for example "UILayer 0.0:0.0 > UIGroup 10.0:20.0".
		if( parent != null )
		{
			sb.append( parent.toString() );
			sb.append( " > " );
		}
		sb.append( getClass().getSimpleName() );
		sb.append( " " );
		sb.append( actualX );
		sb.append( ":" );
		sb.append( actualY );
		return sb.toString();
	}
}
