/*
 * Lays the collection's items out in rows of three from the top-left, then sets its own height to
 * the total.
 */
package fabrica.g2d;

public abstract class UIGridView<T> extends UICollectionView<T>
{
	private final int	columns	= 3;
	
	@Override
	public void refresh()
	{
		clear();
		
		float posX = 0;
		float posY = 0;
		
		int col = 0;
		float lastHeight = 0;
		for( T item : items )
		{
			UICollectionViewItem<T> viewItem = createViewItem( item );
			viewItem.init( this, item );
			
			if( viewItem.isGroupHeader() )
			{
				posX = 0;
				posY += lastHeight;
				// Setting col to 3 makes the increment below wrap at once, so a header sits alone
				// in its row and the next item starts the row beneath.
				col = 3;
			}
			
			UIControl ctrl = viewItem.getUIControl();
			ctrl.x.set( posX, Position.LEFT );
			// TOP places items downward from the parent's top.
			ctrl.y.set( posY, Position.TOP );
			
			posX += ctrl.width.value;
			if( ++col >= columns )
			{
				col = 0;
				posX = 0;
				posY += ctrl.height.value;
				lastHeight = 0;
			} else
			{
				lastHeight = ctrl.height.value;
			}
			add( ctrl );
		}
		if( col < columns ) posY += lastHeight;
		
		height.set( posY );
	}
}
