/*
 * A button used as an entry in a collection view; it shows itself as checked while its item is the
 * view's selection.
 */
package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class UICollectionViewItemButton<T> extends UIButton implements UICollectionViewItem<T> {
	public T item;
	protected UICollectionView<T> owner;
	private boolean groupHeader;

	public UICollectionViewItemButton(Drawable up, Drawable down) {
		super(up, down);
	}

	@Override
	protected void act(float delta) {
		// Compares by identity, so an equal but distinct object is not treated as selected. init
		// must run before the first act, or owner is null.
		checked = owner.selected == item;
		super.act(delta);
	}
	
	@Override
	public void init(UICollectionView<T> owner, T t) {
		this.owner = owner;
		this.item = t;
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
	
	@Override
	public void refresh() {
		
	}
}
