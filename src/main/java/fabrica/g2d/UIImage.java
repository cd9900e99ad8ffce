/*
 * Control that draws its Drawable stretched over its laid-out rectangle in the hud pass, the first
 * of the three, beneath icons and text.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An image widget
 */
public class UIImage extends UIControl
{
	public Drawable	drawable;
	
	public UIImage( Drawable image )
	{
		this.drawable = image;
	}
	
	public UIImage( Drawable image, float size, boolean center )
	{
		this.drawable = image;
		setSize( size, size );
		// center() is applied to both positions; the size is a square with the given unscaled
		// side.
		if( center )
		{
			x.center();
			y.center();
		}
	}
	
	public UIImage()
	{
	}
	
	@Override
	protected void act( float dt )
	{
	}
	
	@Override
	protected void renderHudLayer( SpriteBatch spriteBatch )
	{
		if( drawable != null ) drawable.draw( spriteBatch, actualX, actualY, actualWidth, actualHeight );
	}
	
	@Override
	protected void renderIconLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void renderFontLayer( SpriteBatch spriteBatch )
	{
	}
}
