/*
 * Text control that lays its string out into a BitmapFontCache only when the text changes, and
 * after that only moves the cache as the control moves. setText marks the text changed, and the
 * next draw or size query lays it out again at the local origin. The draw pass then moves the
 * cache to the absolute position and tints it with colorBits and the combined opacity.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class UILabel extends UIControl
{
	private final BitmapFontCache	fontCache;
	private String					text;
	private boolean					changed;
	public float					lineHeight;
	private float					textWidth, textHeight;
	public boolean					wrap;
	public HAlignment				hAlignment			= HAlignment.LEFT;
	/**
	 * Starts at an impossible position, so the position check cannot match before the first
	 * placement.
	 */
	private float					lastX				= Float.MAX_VALUE;
	private float					lastY				= Float.MAX_VALUE;
	
	public UILabel( String text, BitmapFont font, boolean vCenter )
	{
		fontCache = new BitmapFontCache( font );
		setText( text );
		lineHeight = font.getLineHeight();
		if( vCenter )
		{
			// CENTER centres the label vertically in its parent; height is left unset here.
			y.set( 0, Position.CENTER );
			hAlignment = HAlignment.CENTER;
		} else
		{
			height.set( lineHeight );
		}
	}
	
	public UILabel( String text, BitmapFont font )
	{
		this( text, font, false );
	}
	
	public float getTextWidth()
	{
		// Lays out now without clearing changed, so the next draw still lays out and positions the
		// cache.
		if( changed ) updateText(); // must check to see renderFontLayer has
		// not yet
		// been called
		return textWidth;
	}
	
	public float getTextHeight()
	{
		if( changed ) updateText(); // must check to see renderFontLayer has
		// not yet
		// been called
		return textHeight;
	}
	
	public void setText( String text )
	{
		if( text == null ) throw new IllegalStateException( "UILabel text cannot be null" );
		this.text = text;
		changed = true;
	}
	
	@Override
	protected void act( float dt )
	{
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
		if( changed )
		{
			changed = false;
			updateText();
			lastX = actualX;
			lastY = actualY;
			fontCache.setPosition( actualX, actualY );
		} else if( lastX != actualX || lastY != actualY )
		{
			lastX = actualX;
			lastY = actualY;
			fontCache.setPosition( actualX, actualY );
		}
		fontCache.setColor( colorBits );
		fontCache.draw( spriteBatch, actualOpacity );
	}
	
	private void updateText()
	{
		// With actualHeight 40 and lineHeight 20, h is 10 and the text is placed at y 30, the
		// midpoint plus half a line; layout uses the size from the latest update.
		float h = (actualHeight - lineHeight) / 2f;
		if( wrap )
			fontCache.setWrappedText( text, 0, actualHeight - h, actualWidth, hAlignment );
		else
			fontCache.setMultiLineText( text, 0, actualHeight - h, actualWidth, hAlignment );
		textWidth = fontCache.getBounds().width;
		textHeight = fontCache.getBounds().height;
	}
	
	public String getText()
	{
		return text;
	}
}
