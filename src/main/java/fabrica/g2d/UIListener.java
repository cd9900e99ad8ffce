package fabrica.g2d;

public abstract class UIListener
{
	/**
	 * All callbacks do nothing by default, so subclasses override only the events they need.
	 */
	public void onDrop( UIControl draggable, float x, float y )
	{
	}
	
	public void onTouchDown( UIControl sender, float x, float y, int pointer )
	{
	}
	
	public void onTap( UIControl sender, float x, float y, int pointer )
	{
	}
	
	public void onLongPress( UIControl sender )
	{
	}
	
	/**
	 * @return true if the event was handled
	 */
	public boolean onKeyEnter( UIControl sender )
	{
		return false;
	}
	
	/**
	 * @return true if the event was handled
	 */
	public boolean onKeyPressed( UIControl sender, int keycode )
	{
		return false;
	}
	
	public void onShow( UIControl sender )
	{
	}
}
