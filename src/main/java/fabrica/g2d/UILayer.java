/*
 * Root control covering the screen that updates its whole tree and draws it in three passes (hud,
 * icon, then font) inside one batch begin and end.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class UILayer extends UIControl
{
	
	protected UILayer()
	{
		// Dividing by scale cancels the scaling in update: 1280 pixels at scale 2 is stored as 640
		// and becomes 1280 again.
		float viewportWidth = Gdx.graphics.getWidth();
		float viewportHeight = Gdx.graphics.getHeight();
		float scale = 1f / resolution.scale;
		width.set( viewportWidth * scale );
		height.set( viewportHeight * scale );
	}
	
	public void render( SpriteBatch spriteBatch, float dt )
	{
		update( dt );
		
		spriteBatch.begin();
		
		drawHudLayer( spriteBatch );
		drawIconLayer( spriteBatch );
		drawFontLayer( spriteBatch );
		
		// The dragged control is updated and drawn after the tree, so it appears above all three
		// passes.
		if( dragging != null )
		{
			dragging.update( dt );
			dragging.drawHudLayer( spriteBatch );
			dragging.drawIconLayer( spriteBatch );
			dragging.drawFontLayer( spriteBatch );
		}
		
		spriteBatch.end();
	}
	
	@Override
	protected void renderHudLayer( SpriteBatch spriteBatch )
	{
	}
	
	@Override
	protected void act( float dt )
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
}
