/*
 * Control that draws its Drawable over its laid-out rectangle in the icon pass, which runs after
 * every control's hud pass, so it appears above images; with no drawable it draws nothing.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An icon widget drawn in the icon layer
 */
public class UIIcon extends UIControl
{
	public Drawable drawable;
	
	public UIIcon()
	{
	}
	
	public UIIcon( Drawable image )
	{
		this.drawable = image;
	}
	
	@Override
	protected void renderHudLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void renderIconLayer( SpriteBatch spriteBatch )
	{
		if( drawable != null ) drawable.draw( spriteBatch, actualX, actualY, actualWidth, actualHeight );
	}
	
	@Override
	protected void renderFontLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void act( float dt )
	{
	}
}
