/*
 * Shows one child control through a clipped window and moves it by a scroll position that follows
 * drags, coasts with momentum and springs back when pulled past either end. The touch handlers
 * record drags into velocity and pos. Each frame act applies momentum and the spring-back, then
 * turns pos into the child's offsets. update recomputes how far the child can move. Each render
 * pass wraps the child's drawing in a GL scissor rectangle. Touches inside go to the child, and a
 * touch becomes a scroll rather than a tap only after it moves far enough.
 */
package fabrica.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class UIScrollView extends UIControl
{
	public boolean			verticalScroll	= true;
	public boolean			horizontalScroll	= false;
	public UIControl		content;
	/**
	 * How far the content can move vertically, recomputed in every update and never negative; for
	 * example, content 500 tall in a view 300 tall gives 200, and content that fits gives 0.
	 */
	public float				scrollableHeight;
	public float				scrollableWidth;
	/**
	 * While dragging, this holds the last per-event drag delta in pixels; in act the same value is
	 * read as hundreds of pixels per second.
	 */
	private final Vector2	velocity	= new Vector2();
	/**
	 * Current scroll offset; a drag may push it outside 0..scrollable, and act pulls it back once
	 * the finger lifts.
	 */
	private final Vector2	pos		= new Vector2();
	private final Vector2	lastPoint= new Vector2();
	/**
	 * Only drag events from this pointer move the view, so a second finger cannot take over the
	 * scroll.
	 */
	private int					lastPointer;
	/**
	 * True from a touchDown inside the view until touchUp; while set, act skips momentum and
	 * clamping so the finger can drag past the ends.
	 */
	private boolean			scrolling;
	/**
	 * Decides in touchUp whether the release goes to the content as a tap (false) or ends a scroll
	 * (true).
	 */
	private boolean			dragged;
	
	public UIScrollView(UIControl content)
	{
		this.content = content;
	}
	
	@Override
	protected void update(float dt)
	{
		super.update(dt);
		content.originX = 0;
		content.originY = 0;
		scrollableHeight = content.actualHeight - actualHeight;
		if(scrollableHeight < 0) scrollableHeight = 0;
		scrollableWidth = content.actualWidth - actualWidth;
		if(scrollableWidth < 0) scrollableWidth = 0;
		content.update(dt);
	}
	
	@Override
	public void invalidate()
	{
		super.invalidate();
		content.invalidate();
	}
	
	/**
	 * Clamps into 0..scrollableHeight and stops any coasting; for example, with scrollableHeight
	 * 200, a request for 350 lands at 200. The limit comes from the last update, so before the
	 * first update any request clamps to 0.
	 */
	public void scrollToVertically(float y)
	{
		pos.y = y;
		if(pos.y > scrollableHeight)
			pos.y = scrollableHeight;
		else
		if(pos.y < 0)
			pos.y = 0;
		velocity.y = 0;
	}
	
   public void scrollToHorizontally( final float x )
   {
      pos.x = x;
      if( pos.x > scrollableWidth )
         pos.x = scrollableWidth;
      else
      if( pos.x < 0 )
         pos.x = 0;
      velocity.x = 0;
   }

	@Override
	protected void act(float dt)
	{
		if(!scrolling)
		{
			if(horizontalScroll)
			{
   			// Coasts while |velocity| is above about 0.32. The speed is velocity*100 px/s and decays by
   			// 50 per second. For example, velocity 10 stops after 0.2 s, having moved 100 px.
   			if(velocity.x * velocity.x > 0.1f)
   			{
   				pos.x += velocity.x * 100f *dt;
   				if(velocity.x > 0)
   				{
   					velocity.x -= dt * 50f;
   					if(velocity.x < 0) velocity.x = 0;
   				}
   				else
   				if(velocity.x < 0)
   				{
   					velocity.x += dt * 50f;
   					if(velocity.x > 0) velocity.x = 0;
   				}
   			}
   			// Past an end, coasting is cancelled and pos is pulled back at 1000 px/s, snapping
   			// exactly onto the limit rather than overshooting it.
   			if(pos.x > scrollableWidth)
   			{
   				pos.x -= 1000f * dt;
   				velocity.x = 0;
   				if(pos.x < scrollableWidth)
   				{
   					pos.x = scrollableWidth;
   				}
   			}
   			else
   			if(pos.x < 0 )
   			{
   				velocity.x = 0;
   				pos.x += 1000f * dt;
   				if(pos.x > 0) pos.x = 0;
   			}
			}
			
			if(verticalScroll)
			{
            if(velocity.y * velocity.y > 0.1f)
            {
               pos.y += velocity.y * 100f *dt;
               if(velocity.y > 0)
               {
                  velocity.y -= dt * 50f;
                  if(velocity.y < 0) velocity.y = 0;
               }
               else
               if(velocity.y < 0)
               {
                  velocity.y += dt * 50f;
                  if(velocity.y > 0) velocity.y = 0;
               }
            }
   			// Vertical spring-back runs at 5000 px/s, five times the horizontal rate, with the
   			// same snap onto the limit.
   			if(pos.y > scrollableHeight)
   			{
   				pos.y -= 5000f * dt;
   				velocity.y = 0;
   				if(pos.y < scrollableHeight)
   				{
   					pos.y = scrollableHeight;
   				}
   			}
   			else
   			if(pos.y < 0)
   			{
   				velocity.y = 0;
   				pos.y += 5000f * dt;
   				if(pos.y > 0)
   				{
   					pos.y = 0;
   				}
   			}
			}
		}
		
		// Larger pos.x moves the content left, uncovering its right side.
		content.offsetX = actualX - pos.x;
		// With y pointing up, pos.y 0 lines the content's top up with the view's top; for example,
		// a view at y 100 and 300 tall with content 500 tall gives offsetY -100 (content spans
		// -100..400), and pos.y 200 gives 100, aligning the bottoms.
		content.offsetY = actualY + pos.y - (content.actualHeight - actualHeight);
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
	   boolean hit;
		if(hit(screenX, screenY))
		{
			lastPointer = pointer;
			dragged = false;
			// A new touch stops any coasting at once.
			velocity.set(0,0);
			lastPoint.set(screenX, screenY);
			scrolling = true;
			hit = content.touchDown(screenX, screenY, pointer, button);
			// UIStage.touchDown clears focus before dispatch, so a control inside the content that
			// claims focus during this touch keeps it, and the content gets focus only otherwise.
			if(focused == null) content.focus();
		}
		else
		{
			hit = super.touchDown(screenX, screenY, pointer, button);
		}
		return hit;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		boolean hit;
		scrolling = false;
		// The clamp caps coasting: at 100 the speed is 10000 px/s, and with the decay in act it
		// stops after 2 s, having moved 10000 px.
		if(velocity.y > 100) velocity.y = 100;
		if(velocity.y < -100) velocity.y = -100;
		if(velocity.x > 100) velocity.x = 100;
		if(velocity.x < -100) velocity.x = -100;
		if(dragged)
		{
			// Releasing outside the view cancels the momentum.
			if(!hit(screenX, screenY)) velocity.set(0,0);
			hit =  super.touchUp(screenX, screenY, pointer, button);
		}
		else
		{
			// A touch that never moved far enough reaches the content as a release, so taps on
			// children still work.
			hit = content.touchUp(screenX, screenY, pointer, button);
		}
		return hit;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		boolean hit;
		if(scrolling && pointer == lastPointer)
		{
			if(hit(screenX, screenY))
			{
				if(horizontalScroll)
				{
					// Negated so that moving the finger right lowers pos.x and the content follows
					// the finger.
					velocity.x = -(screenX - lastPoint.x);
					pos.x += velocity.x;
				}
							   
				if(verticalScroll)
				{
					// screenY is already flipped to point up by UIStage, so moving the finger up
					// raises pos.y and the content moves up with it.
					velocity.y = screenY - lastPoint.y;
					pos.y += velocity.y;
				}
				
				// The threshold is a squared length of 10, about 3.2 px in one event: a move of
				// (2,2) gives 8 and stays a tap, while (3,2) gives 13 and becomes a drag. Only the
				// enabled axes add to velocity.
				if(!dragged && velocity.len2() > 10f)
				{
					dragged = true;
				}
	
				lastPoint.set(screenX, screenY);
	
				hit = content.touchDragged(screenX, screenY, pointer);
			}
			else
			{
				// The last point is still tracked outside the view, so coming back in does not
				// cause a jump.
				lastPoint.set(screenX, screenY);
				hit = super.touchDragged(screenX, screenY, pointer);
			}
		}
		else
		{
			hit = super.touchDragged(screenX, screenY, pointer);
		}
		return hit;
	}
	
	@Override
	protected void renderHudLayer(SpriteBatch spriteBatch)
	{
		// Flushing first keeps sprites batched earlier from being clipped. Flushing after the
		// content draws sends its sprites while the scissor is still on. glScissor takes window
		// pixels from the bottom-left, which matches the flipped y, and the casts truncate
		// fractions.
		spriteBatch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int)(actualX), (int)(actualY), (int)(actualWidth), (int)(actualHeight));
		content.drawHudLayer(spriteBatch);
		spriteBatch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}
	
	@Override
	protected void renderIconLayer(SpriteBatch spriteBatch)
	{
		// Same clipping as the hud layer, applied to the icon pass.
		spriteBatch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int)(actualX), (int)(actualY), (int)(actualWidth), (int)(actualHeight));
		content.drawIconLayer(spriteBatch);
		spriteBatch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	@Override
	protected void renderFontLayer(SpriteBatch spriteBatch)
	{
		// Same clipping again for the font pass.
		spriteBatch.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int)(actualX), (int)(actualY), (int)(actualWidth), (int)(actualHeight));
		content.drawFontLayer(spriteBatch);
		spriteBatch.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}
}
