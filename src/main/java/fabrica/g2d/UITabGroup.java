/*
 * Builds a tab bar: a header row of buttons placed left to right, and a body that shows the
 * content of the selected tab. Each tab button's tap calls select, which moves the checked mark,
 * swaps the body's content and fires onShow. The first tab added is selected at once.
 */
package fabrica.g2d;

import java.util.LinkedHashMap;

public class UITabGroup extends UIGroup
{
	private UIButton																selected;
	/**
	 * Insertion order keeps the tabs in the order they were added.
	 */
	private final LinkedHashMap<UIButton, UIControl>	tabs	= new LinkedHashMap<UIButton, UIControl>();
	private final UIListener													listener	= new UIListener()
	{
		@Override
		public void onTap(UIControl sender, float screenX, float screenY, int pointer)
		{
			select((UIButton)sender);
		}
	};
	private final UIGroup	header	= add(new UIGroup());
	private final UIGroup		body;
	
	public UITabGroup(float titleSize)
	{
		header.width.value = 0;
		header.height.set(titleSize);
		header.y.set(0, Position.TOP);
		body = add(new UIGroup());
		// The body is pushed below the header by the title height.
		body.marginTop = titleSize;
	}
	
	public void select(UIButton tab)
	{
		for(UIButton b : tabs.keySet()) b.checked = false;
		selected = tab;
		selected.checked = true;
		
		UIControl content = tabs.get(tab);
		// The body holds only one tab's content at a time.
		body.clear();
		body.add(content);
		if(content.listener != null) content.listener.onShow(this);
		content.invalidate();
	}
	
	public void add(UIButton tab, UIControl content)
	{
		// The header width is a running sum: tabs 80 and 100 wide land at x 0 and 80, and the
		// header ends up 180 wide.
		tab.x.set(header.width.value, Position.LEFT);
		// Any listener already on the button is replaced.
		tab.listener = listener;
		header.add(tab);
		header.width.value += tab.width.value;
		tabs.put(tab, content);
		if(selected == null) select(tab);
	}
}
