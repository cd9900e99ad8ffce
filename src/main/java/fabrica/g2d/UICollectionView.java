/*
 * Base for views over a list. setItems keeps the given list by reference and calls the subclass's
 * refresh. refreshContent asks each child item view to refresh itself.
 */
package fabrica.g2d;

import java.util.ArrayList;

public abstract class UICollectionView<T> extends UIGroup {
	public ArrayList<T> items;
	public T selected;
	
	public void setItems(ArrayList<T> list) {
		this.items = list;
		refresh();
	}
	
	public void refreshContent() {
		for (int i = 0; i < children.size; i++) {
			UIControl control = children.items[i];
			// Children that are not item views are skipped.
			if (control instanceof UICollectionViewItem<?>) 
				((UICollectionViewItem<?>)control).refresh();
		}
	}

	/** Creates the view item that shows the given item. */
	protected abstract UICollectionViewItem<T> createViewItem(T item);
	public abstract void refresh();
	
}
