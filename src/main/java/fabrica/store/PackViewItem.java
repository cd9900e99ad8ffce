/*
 * Builds one fixed-width card for the store's horizontal pack list and fills it for a given pack.
 * The constructor lays out the panel background, icon, name, value image and a green buy button
 * once. init then binds a pack: it picks the name text and color, the icon and value images, and
 * the button's label and state from the price the app events supply. Tapping the button tracks the
 * tap and asks the app events to open the store for the bound pack.
 */
package fabrica.store;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.type.PackType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;

public class PackViewItem extends UICollectionViewItemGroup<PackType> {
	private final UIImage bg;
	
	final UIImage icon;
	final UILabel name;
	final UIImage description;
	
	private final UIButton buyButton;
	private final UILabel buyLabel;
	
	public PackViewItem() {
		bg = new UIImage(Assets.hud.storePanel);
		add(bg);
		
		// Width is fixed at 250 with a right margin of 10, so cards sit side by side in the
		// horizontal list.
		width.set(250);
		marginRight = 10;
		
		icon = add(new UIImage());
		icon.setSize(100, 100);
		icon.y.set(150, Position.BOTTOM);
		icon.x.center();
		
		name = add(new UILabel("", Assets.font.normal));
		name.hAlignment = BitmapFont.HAlignment.CENTER;
		name.x.center();
		name.y.set(75, Position.TOP);
		
		description = add(new UIImage());
		description.x.center();
		description.y.set(100, Position.BOTTOM);
		description.setSize(150, 50);
		
		buyButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonItemSelectedDown);
		
		buyLabel = new UILabel(Translate.translate("Store.Buy"), Assets.font.normal, true);
		
		buyButton.color(70, 255, 50);
		buyButton.add(buyLabel);
		buyButton.margin(10);
		buyButton.height.set(80);
		buyButton.y.set(0, Position.BOTTOM);
		buyButton.x.center();
		
		buyButton.listener = new UIListener() {
			@Override public void onTap(UIControl sender, float x, float y, int pointer) {
				// Reads the inherited item at tap time, so it reports whichever pack init bound
				// last.
				C.track("screen/store/pack/purchase/" + item.name() + "/open");
				
				C.appEvents.onOpenPackStore(item);
			}
		};
		
		add(buyButton);
	}
	
	@Override
	public void init(UICollectionView<PackType> owner, PackType item) {
		super.init(owner, item);
		
		name.setText(Translate.translate("Pack." + item.name()));
		// Only these four packs get a color; any other type keeps whatever color the label already
		// had.
		if (item == PackType.Bronze) name.color(211, 112, 23);
		else if (item == PackType.Silver) name.color(205, 205, 205);
		else if (item == PackType.Gold) name.color(248, 215, 25);
		else if (item == PackType.Diamond) name.color(108, 226, 255);
		
		description.drawable = Assets.hud.packValues.get(item);
		icon.drawable = Assets.hud.packIcons.get(item);
		
		String price = C.appEvents.onRequestPackPrice(item);
		// A null price marks the pack as not purchasable: the button is dimmed to 70% opacity and
		// stays tappable only in debug mode.
		if (price != null) {
			buyLabel.setText(price);
			buyButton.enabled = true;
		} else {
			buyButton.opacity = 0.7f;
			buyButton.enabled = C.debug;
			buyLabel.setText(Translate.translate("Store.Unavailable"));
		}
	}
}
