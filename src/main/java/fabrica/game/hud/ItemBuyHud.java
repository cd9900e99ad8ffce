/*
 * A tappable tile for an item that a container offers, laid out either as a full-width list row or
 * as a square grid cell. It shows the item icon, the count, and the sell price from PriceUtils.
 * The selection is shared through ContainerHud.selectedItem. A first tap selects the item, and a
 * second tap runs SellItemAction on the container's entity. refresh redraws the icon, count,
 * opacity and action icon from the item state.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.Credit;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.action.SellItemAction;
import fabrica.i18n.Translate;
import fabrica.utils.PriceUtils;
import fabrica.utils.QualityUtils;

public class ItemBuyHud extends UIButton implements UICollectionViewItem<Object> {
    private final SellItemAction sellAction = new SellItemAction();
    private final ItemState itemState;
    private final Dna dna;
    private final UIIcon icon;
    private final UIImage actionIcon;
    private final UIImage amountPanel;
    private final UILabel amount;
    private final UILabel name;
    private UIGroup ingredientsGroup;

    public ItemBuyHud(final ContainerHud container, SellingItem state, boolean asList) {
        super(Assets.hud.buttonItemCraft, Assets.hud.buttonItemCraft,
                Assets.hud.buttonItemSelectedUp, Assets.hud.buttonItemSelectedDown);

        this.itemState = state;
        // The dna is resolved once and reused for the icon, the quality name and the sell price.
        this.dna = DnaMap.get(state.dnaId);
        color(0, 100, 50);

        icon = new UIIcon();
        icon.width.set(100);
        icon.height.set(100);
        icon.y.center();
        // List mode uses the container width minus 10, 100 high, with the icon on the left. Grid
        // mode uses a square third of that width. Example: with a container width of 310, a list
        // row is 300 wide and a grid cell is (310-10)/3 = 100 square.
        if (asList) {
            width.set(container.width.value - 10);
            height.set(100);
            icon.x.set(5, Position.LEFT);
        } else {
            width.set(((container.width.value - 10) / 3f));
            height.set(width.value);
            icon.x.center();
        }
        add(icon);

        actionIcon = new UIImage();
        // Starts hidden at half opacity. act shows it only while this tile is selected and the
        // amount is positive.
        actionIcon.opacity = 0.5f;
        actionIcon.visible = false;
        actionIcon.width.set(100);
        actionIcon.height.set(100);
        actionIcon.y.set(0, Position.TOP);
        actionIcon.x.set(0, Position.RIGHT);
        add(actionIcon);

        amountPanel = new UIImage(Assets.hud.smallPanel);
        amountPanel.color(new Color(0.1f, 0.1f, 0.1f, 0.9f));
        amountPanel.setSize(40, 30);
        amountPanel.y.set(5, Position.TOP);
        amountPanel.x.set(5, Position.LEFT);

        add(amountPanel);

        amount = new UILabel("", Assets.font.normal, true);
        amountPanel.add(amount);

        name = new UILabel("", Assets.font.normal);
        name.y.set(10, Position.TOP);
        name.x.set(105, Position.LEFT);
        // List mode shows the quality-adjusted name, with the price in the ingredients group. Grid
        // mode adds only a price label.
        if (asList) {
            name.setText(QualityUtils.getName(dna, Translate.translate(dna), itemState.quality));
            add(name);
            createIngredients();
        } else {
            float price = PriceUtils.getSellPrice(dna, itemState.quality);
            add(new UILabel((new Credit(price)).toString(), Assets.font.normal, true));
        }

        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Taps do nothing at amount 0. Selection is compared by identity, so only a second
                // tap on the selected state sells. The tile then refreshes to show the new amount.
                if (itemState.amount > 0) {
                    if (ContainerHud.selectedItem == itemState) {
                        sellAction.execute(container.entity, itemState);
                        ItemBuyHud.this.refresh();
                    } else {
                        ContainerHud.selectedItem = itemState;
                    }
                }
            }
        };
        refresh();
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        // Recomputed every frame, so selecting another tile unchecks this one.
        checked = (itemState == ContainerHud.selectedItem);
        actionIcon.visible = (checked && itemState.amount > 0);
    }

    private void createIngredients() {
        ingredientsGroup = new UIGroup();
        ingredientsGroup.hitEnabled = false;
        // Placed at the name's x offset. Hit testing is off so taps on the price reach the button.
        ingredientsGroup.setBounds(name.x.value, 3, 100, 64);
        add(ingredientsGroup);

        float price = PriceUtils.getSellPrice(dna, itemState.quality);
        UILabel item = new UILabel((new Credit(price)).toString(), Assets.font.normal);
        item.height.set(32);
        // The 32-high price label is offset 32 from the bottom of the 64-high group.
        item.y.set(32, Position.BOTTOM);
        ingredientsGroup.add(item);
    }

    @Override
    public void init(UICollectionView<Object> owner, Object item) {

    }

    @Override
    public Object getItem() {
        return itemState;
    }

    @Override
    public UICollectionView<Object> getOwner() {
        return null;
    }

    @Override
    public UIControl getUIControl() {
        return this;
    }

    @Override
    public void setGroupHeader(boolean b) {

    }

    @Override
    public boolean isGroupHeader() {
        return false;
    }

    @Override
    public void refresh() {
        icon.drawable = Assets.icons.findByDna(dna);
        amountPanel.visible = false;

        // An amount of 0 dims the tile to half opacity. Above 1, the count shows. Exactly 1 hides
        // the count and leaves opacity as it was.
        if (itemState.amount == 0) {
            opacity = 0.5f;
        } else if (itemState.amount > 1) {
            amountPanel.visible = true;
            opacity = 1;
            amount.setText("" + itemState.amount);
        }

        // Also set here, so the tile shows the selection before its first act.
        checked = (itemState == ContainerHud.selectedItem);
        // The sell action picks the icon for the current player and this item state.
        actionIcon.drawable = sellAction.getIcon(C.context.player, itemState);
    }
}
