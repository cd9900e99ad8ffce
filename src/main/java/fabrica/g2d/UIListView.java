/*
 * Stacks items from the top-left downward, or left to right when horizontal, and sizes itself to
 * fit.
 */
package fabrica.g2d;

public abstract class UIListView<T> extends UICollectionView<T>
{
	public boolean horizontal;
	
	@Override
	public void refresh()
	{
		clear();
		
		float posX = 0;
		float posY = 0;
		
		for( T item : items )
		{
			UICollectionViewItem<T> viewItem = createViewItem( item );
			viewItem.init( this, item );
			
			UIControl ctrl = viewItem.getUIControl();
			// Items stack from the parent's top-left; TOP measures y from the top.
			ctrl.x.set( posX, Position.LEFT );
			ctrl.y.set( posY, Position.TOP );
			
			if( horizontal )
				posX += ctrl.width.value;
			else
				posY += ctrl.height.value;
			add( ctrl );
		}
		
		// Three items 50 high get y 0, 50 and 100, and the list's height becomes 150.
		if( horizontal )
		{
			width.set( posX );
		} else
		{
			height.set( posY );
		}
	}
}
