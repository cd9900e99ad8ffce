/*
 * Provides a text input drawn as a background drawable plus cached glyphs. A touch inside focuses
 * it and asks the stage to show the on-screen keyboard. keyDown records the last key so keyTyped
 * can tell deletion and Enter apart from printable characters. Edits only append or drop the last
 * character, and each edit marks the glyph cache for rebuilding on the next font draw.
 */
package fabrica.g2d;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UITextField extends UIControl
{
	private final Drawable	background;
	private final Drawable	backgroundFocused;
	private final BitmapFontCache	fontCache;
	private final float	lineHeight;
	private float			textWidth;
	/**
	 * 0.5 while the placeholder is shown, 1 otherwise; it multiplies the control's opacity.
	 */
	private float					placeholderAlpha	= 1f;
	public BitmapFont.HAlignment				hAlignment				= BitmapFont.HAlignment.LEFT;
	public boolean						wrap;
	public float							padding						= 8f;
	private boolean							passwordMode;
	/**
	 * The font cache is rebuilt only after setText, setPlaceholder or setPasswordMode, and positions
	 * are fixed into it at that time.
	 */
	private boolean							changed;
	private String							text;
	public String								placeholder;
	/**
	 * Set in keyDown and cleared in keyTyped after use, because some platforms report deletion
	 * only through the key code.
	 */
	private int									lastKeyCode;
	
	public UITextField(BitmapFont font, Drawable background, Drawable backgroundFocused)
	{
		this.background = background;
		this.backgroundFocused = backgroundFocused;
		fontCache = new BitmapFontCache(font);
		setText("");
		height.set(60f);
		lineHeight = font.getLineHeight();
	}
	
	public void setText(String text)
	{
		this.text = text;
		changed = true;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setPlaceholder(String text)
	{
		placeholder = text;
		changed = true;
	}
	
	@Override
	protected void act(float dt)
	{
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		boolean hit = super.touchDown(screenX, screenY, pointer, button);
		// The field takes focus only when no child handled the touch; UIStage.touchUp reads
		// showKeyboard to raise the keyboard.
		if(!hit && hit(screenX, screenY))
		{
			focused = this;
			showKeyboard = true;
			hit = true;
		}
		return hit;
	}
	
	@Override
	protected void renderHudLayer(SpriteBatch spriteBatch)
	{
		if(focused == this)
		{
			backgroundFocused.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
		}
		else
		{
			background.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
		}
	}
	
	@Override
	protected void renderIconLayer(SpriteBatch spriteBatch)
	{
		
	}
	
	@Override
	protected void renderFontLayer(SpriteBatch spriteBatch)
	{
		if(changed)
		{
			changed = false;
			StringBuilder sb = new StringBuilder();
			// The placeholder appears only while the text is empty.
			if(placeholder != null && text.length() == 0)
			{
				sb.append(placeholder);
				placeholderAlpha = 0.5f;
			}
			else
			{
				placeholderAlpha = 1f;
				if(passwordMode)
				{
					for(int i = 0; i < text.length(); i++)
					{
						sb.append('*');
					}
				}
				else
				{
					sb.append(text);
				}
			}
			// Centres one line vertically; for example, height 60 and line height 30 give 15, so
			// text starts 15 below the top.
			float y = (actualHeight - lineHeight) / 2f;
			if(wrap)
			{
				// The wrap width leaves the padding on both sides.
				fontCache.setWrappedText(sb, actualX + padding, actualY + actualHeight - y, actualWidth - padding - padding, hAlignment);
			}
			else
			{
				fontCache.setMultiLineText(sb, actualX + padding, actualY + actualHeight - y);
			}
			// keyTyped uses this width to stop input once the field is full; a placeholder fills none.
			textWidth = text.length() == 0 ? 0f : fontCache.getBounds().width;
		}
		fontCache.draw(spriteBatch, actualOpacity * placeholderAlpha);
	}
	
	public void setPasswordMode(boolean active)
	{
		passwordMode = active;
		changed = true;
	}
	
	@Override
	public boolean keyDown(int keycode)
	{
		boolean hit;
		// Enter is consumed only when this field is focused and onKeyEnter returns true; any other
		// key is recorded for keyTyped.
		if(keycode == Input.Keys.ENTER && focused == this && listener != null && listener.onKeyEnter(this))
		{
			hit = true;
		}
		else
		{
			lastKeyCode = keycode;
			hit = super.keyDown(keycode);
		}
		return hit;
	}
	
	@Override
	public boolean keyTyped(char character)
	{
		if(focused == this)
		{
			// Any delete key, including forward delete, removes the last character; on empty text
			// the call falls through and returns false.
			if(character == 0x08 || lastKeyCode == Input.Keys.DEL || lastKeyCode == Input.Keys.BACKSPACE || lastKeyCode == Input.Keys.FORWARD_DEL)
			{
				if(text.length() > 0)
				{
					StringBuilder sb = new StringBuilder();
					for(int i = 0; i < text.length() - 1; i++)
					{
						sb.append(text.charAt(i));
					}
					setText(sb.toString());
					return true;
				}
			}
			else
			{
				// Newlines and Enter are never inserted and leave the key unhandled.
				if(character == 0x0A || character == 0x0D || lastKeyCode == Input.Keys.ENTER)
				{
					lastKeyCode = 0;
					return false;
				}
				if(!Character.isIdentifierIgnorable(character))
				{
					// A character is added only while the text is narrower than the width minus
					// padding and a 30-pixel margin, scaled by resolution.invScale; once full,
					// typed characters are dropped but still reported as handled.
					if(textWidth < (actualWidth - padding - 30f) * resolution.invScale) setText(text + character);
					lastKeyCode = 0;
					return true;
				}
			}
		}
		lastKeyCode = 0;
		return false;
	}
}
