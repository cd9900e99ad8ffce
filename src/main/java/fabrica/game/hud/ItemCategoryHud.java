/*
 * A coloured header row that separates categories in the container list. init casts the bound item
 * to CategoryItem and picks the icon, colours and margin from its type and index. Only an Equipped
 * header becomes touchable, and a tap on it toggles whether the player HUD container's equipped
 * section is collapsed. It reports itself as a group header, and getItem returns the label text.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class ItemCategoryHud extends UIGroup implements UICollectionViewItem<Object> {
    private final UIImage background;
    private final boolean showInventoryIcon;
    private final UIImage icon;
    private final UILabel label;
    private UICollectionView<Object> owner;

    public ItemCategoryHud(ContainerHud container) {
        // The width is the container width minus 5 and the height is a fixed 60. showInventoryIcon
        // is read once here.
        width.set(container.width.value - 5);
        height.set(60);

        background = new UIImage(Assets.hud.headerBack);
        add(background);
        showInventoryIcon = container.showInventoryIcon;

        icon = new UIImage();
        icon.setBounds(5, 5, 50, 50);
        add(icon);
        label = new UILabel("", Assets.font.normal, true);
        add(label);
    }

    @Override
    public void init(UICollectionView<Object> owner, Object item) {
        this.owner = owner;
        CategoryItem categoryItem = (CategoryItem)item;
        // Every header after the first gets a 5-pixel top margin on its background and label,
        // separating it from the group above.
        if(categoryItem.index > 0) {
            background.marginTop = 5;
            label.marginTop = 5;
        }
        label.setText(categoryItem.text);

        // A type outside the five codes leaves the icon and colours unchanged. Buy and Improve set
        // colours but no icon drawable.
        if(categoryItem.type == CategoryItem.Equipped) {
            icon.drawable = Assets.hud.iconTabChar;
            background.color(255, 255, 255);
            label.color(255, 255, 255);
            // Only Equipped headers take taps. The other types get no listener here.
            touchabled = true;
            listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    // Reads the current collapsed state and passes its negation, so each tap flips
                    // it.
                    C.game.playerHud.container.setEquippedCollapsed(
                            !C.game.playerHud.container.equippedCollapsed);
                }
            };
        } else if(categoryItem.type == CategoryItem.Backpack) {
            // Backpack shows its tab icon only when the container enables the inventory icon.
            // Otherwise the icon is hidden.
            if(showInventoryIcon) {
                icon.drawable = Assets.hud.iconTabBackpack;
            } else {
                icon.visible = false;
            }
            background.color(255, 100, 0);
            label.color(255, 150, 50);
        } else if(categoryItem.type == CategoryItem.Craft) {
            icon.drawable = Assets.hud.iconTabCraft;
            background.color(100, 200, 255);
            label.color(120, 220, 255);
        } else if(categoryItem.type == CategoryItem.Buy) {
            background.color(100, 255, 200);
            label.color(120, 255, 220);
        } else if(categoryItem.type == CategoryItem.Improve) {
            background.color(240, 255, 100);
            label.color(200, 255, 50);
        }
    }

    @Override
    public void setGroupHeader(boolean b) {

    }

    @Override
    public boolean isGroupHeader() {
        return true;
    }

    @Override
    public String getItem() {
        // Returns the header text, not the CategoryItem.
        return label.getText();
    }

    @Override
    public UICollectionView<Object> getOwner() {
        return owner;
    }

    @Override
    public UIControl getUIControl() {
        return this;
    }

    @Override
    public void refresh() {

    }

    public static class CategoryItem {
        /**
         * Type codes 1 to 5, compared against CategoryItem.type in init.
         */
        public static final byte Equipped = 0x01;
        public static final byte Backpack = 0x02;
        public static final byte Craft = 0x03;
        public static final byte Buy = 0x04;
        public static final byte Improve = 0x05;

        public int index;
        public String text;
        public byte type;
    }
}
