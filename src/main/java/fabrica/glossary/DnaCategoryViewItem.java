/*
 * A list row that shows one category's label and looks checked while the glossary screen's
 * selected category is the same object as its own item. Taps go to the listener the screen passes
 * in, and that listener sets the selection.
 */
package fabrica.glossary;

import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class DnaCategoryViewItem extends UICollectionViewItemButton<DnaCategory> {
  private final GlossaryScreen glossaryScreen;
  final UILabel label;

  public DnaCategoryViewItem(GlossaryScreen glossaryScreen, UIListener clickListener) {
    super(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);

    this.listener = clickListener;
    this.glossaryScreen = glossaryScreen;

    checkedUpDrawable = Assets.hud.buttonItemSelectedUp;
    checkedDownDrawable = Assets.hud.buttonItemSelectedDown;
    label = new UILabel("", Assets.font.normal, true);
    add(label);
    height.set(50);
  }

  @Override
  public void init(UICollectionView<DnaCategory> view, DnaCategory category) {
    super.init(view, category);
    label.setText(category.name);
  }

  @Override
  protected void act(float elapsed) {
    super.act(elapsed);
    // This is re-evaluated on every frame by reference, so the checked look follows the screen's
    // selection without the screen updating each row.
    checked = glossaryScreen.selectedCategory == item;
  }
}
