package fabrica.g2d;

public interface UICollectionViewItem<T> {
	
	/**
	 * Binds the shown item and the view that owns it.
	 */
	public void init(UICollectionView<T> owner, T item);
	public T getItem();
	public UICollectionView<T> getOwner();
	
	public UIControl getUIControl();
	
	/** Sets this collection view item as Group Header */
	public void setGroupHeader(boolean value);
	public boolean isGroupHeader();
	
	public void refresh();
}
