/*
 * Bar that draws a back drawable over its whole rectangle and, inset by padding, a front drawable
 * whose width follows position each frame.
 */
package fabrica.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UIProgressBar extends UIControl
{
	public float						position			= 0f;
	public float						animationSpeed		= 10f;
	public float						padding				= 3f;
	
	private float						currentFrontWidth	= 0;
	public final Color					foregroundColor		= new Color( 1, 1, 1, 1 );
	public Drawable drawableBack;
	public Drawable drawableFront;
	
	public UIProgressBar( Drawable back, Drawable front )
	{
		drawableBack = back;
		drawableFront = front;
	}
	
	@Override
	protected void renderHudLayer( SpriteBatch spriteBatch )
	{
		drawableBack.draw( spriteBatch, actualX, actualY, actualWidth, actualHeight );
		if( currentFrontWidth > 7 )
		{
			// Changes the batch tint; the next control's draw resets the tint to that control's
			// own colorBits.
			spriteBatch.setColor( foregroundColor );
			drawableFront.draw( spriteBatch, actualX + padding, actualY + padding, currentFrontWidth, actualHeight - padding - padding );
		}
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
		float pos = position;
		if( position > 1 ) pos = 1;
		// Width 106, padding 3 and position 0.5 give 50; values above 1 are capped at 1.
		currentFrontWidth = (actualWidth - padding - padding) * pos;
	}
}
