/*
 * Places a clear button at the right edge of a text field, centred vertically; a tap empties the
 * field and gives it focus again.
 */
package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UITextFieldButton extends UIButton
{
	private final UITextField	textField;
	
	public UITextFieldButton(final UITextField textField, Drawable imgUp, Drawable imgDown)
	{
		// Defaults to a 50 by 50 button.
		this(textField, imgUp, imgDown, 50);
	}
	
	public UITextFieldButton(final UITextField textField, Drawable imgUp, Drawable imgDown, float size)
	{
		super(imgUp, imgDown);
		this.textField = textField;
		setSize(size, size);
		y.center();
		x.set(5, Position.RIGHT);

		listener = new UIListener()
		{
			@Override
			public void onTap(UIControl button, float x, float y, int pointer)
			{
				clearText();
			}
		};
	}

	protected void clearText()
	{
		textField.setText("");
		// Refocusing lets typing carry on in the field right after clearing.
		textField.focus();
	}

}
