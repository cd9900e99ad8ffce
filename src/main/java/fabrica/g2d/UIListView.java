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
			// Items stack from the parent's top-left; align 1 measures y from the top.
			ctrl.x.set( posX, (byte) 0 );
			ctrl.y.set( posY, (byte) 1 );
			
			if( horizontal )
				posX += ctrl.width.value;
			else
				posY += ctrl.height.value;
			add( ctrl );
		}
		
		// Only the stacking direction is resized to fit the items.
		if( horizontal )
		{
			width.set( posX );
		} else
		{
			height.set( posY );
		}
	}
}
