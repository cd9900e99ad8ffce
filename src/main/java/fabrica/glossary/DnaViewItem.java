/*
 * A grid tile that shows one entry's icon at a fixed 100 by 100 size. It looks checked while the
 * glossary screen's selected entry is the same object as its own item, and taps go to the listener
 * the screen supplies.
 */
package fabrica.glossary;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;

public class DnaViewItem extends UICollectionViewItemButton<Dna> {
  private final GlossaryScreen glossaryScreen;
  final UIIcon icon;

  public DnaViewItem(GlossaryScreen glossaryScreen, UIListener clickListener) {
    super(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);

    this.listener = clickListener;
    this.glossaryScreen = glossaryScreen;

    checkedUpDrawable = Assets.hud.buttonItemSelectedUp;
    icon = new UIIcon();
    add(icon);
  }

  @Override
  public void init(UICollectionView<Dna> view, Dna dna) {
    super.init(view, dna);
    icon.drawable = Assets.icons.findByDna(dna);
    setSize(100, 100);
  }

  @Override
  protected void act(float elapsed) {
    super.act(elapsed);
    // The tile compares by reference on each frame, so its checked look tracks the screen's
    // selection.
    checked = glossaryScreen.selectedDna == item;
  }
}
