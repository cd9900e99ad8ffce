/*
 * Builds one tile for the improve list, showing an item's icon and its improvement price. In list
 * mode it also shows the current name, the name at the target quality, and damage and defense
 * before and after improving. The target is MAX_QUALITY for items below it and ETERNAL_QUALITY
 * otherwise. Selection uses the shared static ContainerHud.selectedItem: the first tap on a tile
 * with stock selects it, and a second tap runs an ImproveItemAction for the local player. All
 * content is fixed at construction and refresh does nothing, so a change to the item or to credits
 * needs a new tile.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.Constants;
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
import fabrica.game.FloodManager;
import fabrica.game.action.ImproveItemAction;
import fabrica.i18n.Translate;
import fabrica.utils.PriceUtils;
import fabrica.utils.QualityUtils;

public class ItemImproveHud extends UIButton implements UICollectionViewItem<Object> {
    
    private ItemPointsHud damageStats, defenseStats;
    private UIGroup statsGroup;

    private final ItemState itemState;
    private final Dna dna;
    private final UIIcon icon;
    private UIIcon badge;
    private final UIImage actionIcon;
    private final UILabel name;
    private UILabel newName;
    private UIGroup ingredientsGroup;
    
    /**
     * One action per tile, used both for the tap and for the action icon.
     */
    private final ImproveItemAction itemAction = new ImproveItemAction();

    public ItemImproveHud(final ContainerHud container, final ImprovingItem itemState, final boolean asList) {
        super(Assets.hud.buttonItemCraft,  Assets.hud.buttonItemCraft,
                Assets.hud.buttonItemSelectedUp, Assets.hud.buttonItemSelectedDown);

        this.itemState = itemState;
        this.dna = DnaMap.get(itemState.dnaId);

        this.color(100, 75, 0);

        // icon
        this.icon = new UIIcon();
        this.icon.width.set(100f);
        this.icon.height.set(100f);
        this.icon.y.center();

        // quality badge
        this.badge = new UIIcon();
        this.badge.setBounds(5, 5, 25f, 25f);
        this.icon.add(this.badge);

        // List rows are 120 high, holding two name lines, the price and the stat row. Grid cells
        // are square, a third of the container width minus 10.
        if (asList) {
            this.width.set(container.width.value - 10f);
            this.height.set(120f);
            this.icon.x.set(5f, Position.LEFT);
        } else {
            this.width.set((container.width.value - 10f) / 3f);
            this.height.set(this.width.value);
            this.icon.x.center();
        }
        this.add(this.icon);

        // action icon
        this.actionIcon = new UIImage();
        this.actionIcon.opacity = 0.5f;
        this.actionIcon.visible = false;
        this.actionIcon.width.set(100f);
        this.actionIcon.height.set(100f);
        this.actionIcon.y.set(0, Position.TOP);
        this.actionIcon.x.set(0, Position.RIGHT);
        this.add(this.actionIcon);

        // label
        this.name = new UILabel("", Assets.font.light);
        this.name.y.set(10f, Position.TOP);
        this.name.x.set(105f, Position.LEFT);

        // label
        this.newName = new UILabel("", Assets.font.normal);
        this.newName.y.set(30f, Position.TOP);
        this.newName.x.set(105f, Position.LEFT);

        // listener
        this.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Tiles with no stock ignore taps. The first tap only selects; a repeated tap
                // improves the item for C.context.player when FloodManager allows another
                // container action. The tile is not updated afterwards.
                if (itemState.amount > 0) {
                    if (ContainerHud.selectedItem == itemState) {
                        if (FloodManager.allowed(FloodManager.ContainerAction)) {
                            itemAction.execute(C.context.player, itemState);
                        }
                    } else {
                        ContainerHud.selectedItem = itemState;
                    }
                }
            }
        };

        this.icon.drawable = Assets.icons.findByDna(dna);
        this.checked = (this.itemState == ContainerHud.selectedItem);

        // improve action
        this.actionIcon.drawable = itemAction.getIcon(C.context.player, itemState);

        // price
        final Credit price = new Credit(PriceUtils.getImprovePrice(dna, itemState.quality));
        if (asList) {
            this.name.setText(QualityUtils.getName(dna, Translate.translate(dna), itemState.quality));
            // The second label previews the name at the target quality.
            if (itemState.quality < Constants.MAX_QUALITY) {
                this.newName.setText(QualityUtils.getName(dna, Translate.translate(dna), Constants.MAX_QUALITY));
            } else {
                this.newName.setText(QualityUtils.getName(dna, Translate.translate(dna), Constants.ETERNAL_QUALITY));
            }
            this.add(this.name);
            this.add(this.newName);

            this.ingredientsGroup = new UIGroup();
            this.ingredientsGroup.hitEnabled = false;
            // The price label sits in a 64-high group, anchored 32 from the group's bottom.
            this.ingredientsGroup.setBounds(this.name.x.value, 3f, 100f, 64f);
            this.add(this.ingredientsGroup);

            final UILabel item = new UILabel(price.toString(), Assets.font.normal);
            item.height.set(32f);
            item.y.set(32f, Position.BOTTOM);
            this.ingredientsGroup.add(item);

            createStats();
            updateStats();
        } else {
            this.add(new UILabel(price.toString(), Assets.font.normal, true));
        }
        // The eternal badge shows only when quality equals MAX_QUALITY exactly, which is when the
        // next step is eternal quality.
        if (itemState.quality == Constants.MAX_QUALITY) {
            this.badge.drawable = Assets.icons.badgeEternal;
            this.badge.visible = true;
        } else {
            this.badge.visible = false;
        }
        // A player with fewer credits than the price gets a disabled tile at half opacity. This is
        // checked only once, at construction.
        if (C.getPlayerCredits() < price.getInt()) {
            this.enabled = false;
            this.opacity = 0.5f;
        }
    }

    /**
     * Builds the list-mode row of damage and defense widgets, 10 above the bottom edge. The group
     * takes no hits, so taps reach the tile.
     */
    private void createStats() {
        this.statsGroup = new UIGroup();
        this.statsGroup.hitEnabled = false;
        this.statsGroup.setBounds(this.name.x.value, 10f, 100f, 30f);
        this.statsGroup.y.set(10, Position.BOTTOM);
        this.add(this.statsGroup);

        this.damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
        this.defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);

        this.statsGroup.add(this.damageStats);
        this.statsGroup.add(this.defenseStats);
    }

    /**
     * Each shown stat reads "current + gain", with both parts rounded up before subtracting. For
     * example, healthDamage 10 at quality 0.55 gives ceil(5.5) = 6, and a target of 1 gives 10 - 6
     * = 4, so the label reads "6 + 4". Stats whose Dna base is zero or less are hidden.
     */
    private void updateStats() {
        if (this.statsGroup != null) {
            final float valueToImprove;
            if (itemState.quality < Constants.MAX_QUALITY) {
                valueToImprove = Constants.MAX_QUALITY;
            } else {
                valueToImprove = Constants.ETERNAL_QUALITY;
            }
            if (dna.healthDamage > 0) {
                final int damage = (int) Math.ceil(dna.healthDamage * itemState.quality);
                final int improvedDamage = (int) Math.ceil(dna.healthDamage * valueToImprove) - damage;
                this.damageStats.setTextValue(damage + " + " + improvedDamage);
            } else {
                this.damageStats.visible = false;
            }
            if (dna.defense > 0) {
                final int defense = (int) Math.ceil(dna.defense * itemState.quality);
                final int improvedDefense = (int) Math.ceil(dna.defense * valueToImprove) - defense;
                this.defenseStats.setTextValue(defense + " + " + improvedDefense);
            } else {
                this.defenseStats.visible = false;
            }

            // Lays out in 80-wide steps and skips hidden stats, so a hidden damage stat lets
            // defense take position 0.
            float position = 0;
            float increase = 80;

            damageStats.x.set(position, Position.LEFT);
            if (damageStats.visible) {
                position += increase;
            }

            defenseStats.x.set(position, Position.LEFT);
            if (defenseStats.visible) {
                position += increase;
            }
        }
    }

    @Override
    protected void act(float delta) {
        super.act(delta);
        // The action icon shows only on the selected tile while it still has stock, matching the
        // tap rule.
        this.checked = (this.itemState == ContainerHud.selectedItem);
        this.actionIcon.visible = ((this.itemState == ContainerHud.selectedItem) && (itemState.amount > 0));
    }

    @Override
    public void init(final UICollectionView<Object> owner, final Object item) {}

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
    public void setGroupHeader(boolean groupHeader) {}

    @Override
    public boolean isGroupHeader() {
        return false;
    }

    @Override
    public void refresh() {}

}
