/*
 * A group of controls used as one collection view entry. It keeps the owner and item given to init
 * and a group-header flag.
 */
package fabrica.g2d;

public class UICollectionViewItemGroup<T> extends UIGroup implements UICollectionViewItem<T> {
	public T item;
	protected UICollectionView<T> owner;
	private boolean groupHeader;

	@Override
	public void init(UICollectionView<T> owner, T item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public T getItem() {
		return item;
	}
	
	@Override
	public UICollectionView<T> getOwner() {
		return owner;
	}
	
	@Override
	public UIControl getUIControl() {
		return this;
	}
	
	@Override
	public void setGroupHeader(boolean value) {
		this.groupHeader = value;
	}
	
	@Override
	public boolean isGroupHeader() {
		return groupHeader;
	}
	
	/**
	 * Does nothing here.
	 */
	@Override
	public void refresh() {
		
	}
}
