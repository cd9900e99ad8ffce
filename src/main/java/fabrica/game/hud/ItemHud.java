/*
 * Builds one tappable item tile for a container view, either as a full-width list row or as a
 * square grid cell one third of the width. The tile shows the item's icon, a quality tint or
 * badge, the stack amount, a slot or action icon, health and energy bars and, in list mode, the
 * item name and a stat row. Selection is shared through the static ContainerHud.selectedItem,
 * compared by reference: the first tap selects the item and picks an action through
 * updateSelection, and a second tap runs that action. act re-syncs the checked state and icon
 * visibility every frame. refresh recomputes labels, bars, tint, stats and enablement from the
 * item state and its Dna.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.Events;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipSlot;
import fabrica.api.type.EquipType;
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
import fabrica.g2d.UIProgressBar;
import fabrica.game.FloodManager;
import fabrica.game.action.ItemAction;
import fabrica.game.action.TransferToBackpackItemAction;
import fabrica.game.action.TransferToStashItemAction;
import fabrica.i18n.Translate;
import fabrica.utils.QualityUtils;

public class ItemHud extends UIButton implements UICollectionViewItem<Object> {

    /**
     * The stat widgets and their group exist only in list mode, where createStats builds them. In
     * grid mode they stay null, which is why act and refresh test statsGroup first.
     */
    private ItemPointsHud damageStats, defenseStats, addLifeStats, addEnergyStats, rateStats;
    /**
     * The action run by a second tap on a selected tile. updateSelection sets it to the first
     * container action that offers an icon for this item, or to null when none does.
     */
    protected ItemAction currentAction;
    private UIGroup statsGroup;

    private final ContainerHud container;
    /**
     * Compared by reference with ContainerHud.selectedItem, so a tile counts as selected only
     * while this exact ItemState object is the shared selection.
     */
    private final ItemState itemState;
    private final Dna dna;
    private final UIIcon icon;
    private final UIIcon badge;
    private final UIImage slotIcon, actionIcon;
    private final UILabel amount, name;
    private final UIProgressBar healthProgressBar, energyProgressBar;

    public ItemHud(ContainerHud container, ItemState itemState, boolean asList) {
        super(Assets.hud.buttonItemBackpack,  Assets.hud.buttonItemBackpack,
                Assets.hud.buttonItemSelectedUp, Assets.hud.buttonItemSelectedDown);

        this.container = container;
        this.itemState = itemState;
        // The item definition looked up by dnaId. It supplies the equip type, the actions, the
        // maximum health and energy used as bar denominators, and the stat bases.
        this.dna = DnaMap.get(itemState.dnaId);

        // icon
        this.icon = new UIIcon();
        this.icon.width.set(100);
        this.icon.height.set(100f);
        this.icon.y.center();

        // quality badge
        this.badge = new UIIcon();
        this.badge.setBounds(5, 5, 25f, 25f);
        this.icon.add(this.badge);

        // List rows span the container width minus 10 at a fixed height of 100; grid cells take a
        // third of that width and are square. For example, a 310-wide container gives 300-wide
        // rows or 100 by 100 cells.
        if (asList) {
            this.width.set(container.width.value - 10f);
            this.height.set(100f);
            this.icon.x.set(5f, Position.LEFT);
        } else {
            this.width.set((container.width.value - 10f) / 3f);
            this.height.set(this.width.value);
            this.icon.x.center();
        }
        this.add(this.icon);

        // slot icon
        this.slotIcon = new UIImage();
        this.slotIcon.visible = false;
        this.slotIcon.width.set(100f);
        this.slotIcon.height.set(100f);
        this.slotIcon.y.set(0, Position.TOP);
        this.slotIcon.x.set(0, Position.RIGHT);
        this.add(this.slotIcon);

        // set slot icon based on the equip type
        final byte type = dna.equip;
        // Branch order decides which icon wins: the equipped slot is checked before the equip
        // type, so an equipped item shows its current slot. An unequipped item of equip type None
        // gets the hand icon only if its actions include Throw.
        if ((itemState.equippedAt == EquipSlot.None) && type == EquipType.None) {
            if (ActionType.match(dna.actions, ActionType.Throw)) {
                this.slotIcon.drawable = Assets.hud.iconSlotHand;
            }
        } else if (itemState.equippedAt == EquipSlot.RightHand) {
            this.slotIcon.drawable = Assets.hud.iconSlotHand;
        } else if (itemState.equippedAt == EquipSlot.LeftHand) {
            this.slotIcon.drawable = Assets.hud.iconSlotHand;
            // In grid mode only, the left-hand icon gets a negated width and is centered; the
            // right-hand branch leaves the width as set.
            if (!asList) {
                this.slotIcon.width.value *= -1;
                this.slotIcon.x.center();
            }
        } else if (type == EquipType.Hand) {
            this.slotIcon.drawable = Assets.hud.iconSlotHand;
        } else if ((itemState.equippedAt == EquipSlot.Head) || (type == EquipType.Head)) {
            this.slotIcon.drawable = Assets.hud.iconSlotHead;
        } else if ((itemState.equippedAt == EquipSlot.Body) || (type == EquipType.Body)) {
            this.slotIcon.drawable = Assets.hud.iconSlotBody;
        } else if ((itemState.equippedAt == EquipSlot.Legs) || (type == EquipType.Legs)) {
            this.slotIcon.drawable = Assets.hud.iconSlotLegs;
        } else if (itemState.equippedAt == EquipSlot.Backpack || type == EquipType.Backpack) {
            this.slotIcon.drawable = Assets.hud.iconSlotBackpack;
        }

        // action icon
        this.actionIcon = new UIImage();
        // Takes the same top-right spot and size as the slot icon, at half opacity. act shows the
        // two icons together only while this tile is selected and has an action.
        this.actionIcon.opacity = 0.5f;
        this.actionIcon.visible = false;
        this.actionIcon.width.set(100f);
        this.actionIcon.height.set(100f);
        this.actionIcon.y.set(0, Position.TOP);
        this.actionIcon.x.set(0, Position.RIGHT);
        this.add(this.actionIcon);

        // amount count
        final UIImage amountPanel = new UIImage(Assets.hud.smallPanel);
        amountPanel.color(new Color(0.1f, 0.1f, 0.1f, 0.9f));
        amountPanel.setSize(40f, 30f);
        amountPanel.y.set(5, Position.TOP);
        amountPanel.x.set(5, Position.LEFT);
        this.add(amountPanel);

        this.amount = new UILabel("", Assets.font.normal, true);
        amountPanel.add(this.amount);

        // A non-zero equippedAt swaps both unselected backgrounds to the equipped image and hides
        // the count. Unequipped tiles get an orange tint and show the count only for stacks above
        // 1, so a single item shows no number.
        if (itemState.equippedAt != 0) {
            this.regionUpDrawable = Assets.hud.buttonItemEquipped;
            this.regionDownDrawable = Assets.hud.buttonItemEquipped;
            amountPanel.visible = false;
        } else {
            this.color(250, 165, 0);
            if (itemState.amount > 1) {
                amountPanel.visible = true;
                this.amount.setText("" + itemState.amount);
            } else {
                amountPanel.visible = false;
            }
        }

        // label
        this.name = new UILabel("", Assets.font.normal);
        this.name.wrap = true;
        this.name.width.set(this.width.value - 120f);
        this.name.y.set(10f, Position.TOP);
        this.name.x.set(110f, Position.LEFT);
        if (asList) {
            this.add(this.name);
            createStats();
        }

        // health progress bar
        this.healthProgressBar = new UIProgressBar(Assets.hud.progressBarBackSmall,
                Assets.hud.progressBarFrontSmall);
        // Both bars are 85 by 5: health sits 20 above the bottom in red and energy 10 above it in
        // blue. refresh sets their fill from the current-to-maximum ratio.
        this.healthProgressBar.setSize(85f, 5f);
        this.healthProgressBar.y.set(20f, Position.BOTTOM);
        if (asList) {
            this.healthProgressBar.x.set(10f, Position.LEFT);
        } else {
            this.healthProgressBar.x.center();
        }
        this.healthProgressBar.foregroundColor.set(1f, 0f, 0f, 1f);
        this.add(this.healthProgressBar);

        // energy progress bar
        this.energyProgressBar = new UIProgressBar(Assets.hud.progressBarBackSmall,
                Assets.hud.progressBarFrontSmall);
        this.energyProgressBar.setSize(85f, 5f);
        this.energyProgressBar.y.set(10f, Position.BOTTOM);
        if (asList) {
            this.energyProgressBar.x.set(10f, Position.LEFT);
        } else {
            this.energyProgressBar.x.center();
        }
        this.energyProgressBar.foregroundColor.set(0.25f, 0.5f, 1f, 1f);
        this.add(this.energyProgressBar);

        // listener
        this.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                actionIcon.visible = false;
                if (ContainerHud.selectedItem == ItemHud.this.itemState) {
                    if (ItemHud.this.currentAction != null) {
                        // Backpack and stash transfers skip the flood throttle. Every other action
                        // must pass FloodManager for ContainerAction, and a refused check returns
                        // with the action icon still hidden.
                        if (!(ItemHud.this.currentAction instanceof TransferToBackpackItemAction) &&
                                !(ItemHud.this.currentAction instanceof TransferToStashItemAction)) {
                            if (!FloodManager.allowed(FloodManager.ContainerAction)) {
                                return;
                            }
                        } else {  // transfers skip the flood check but need something left to move
                            if (ItemHud.this.itemState.amount <= 0) {
                                C.audio.deny();
                                return;
                            }
                        }
                        actionIcon.visible = true;
                        // The action may change itemState.amount, so the count and enablement
                        // below are read after execute.
                        ItemHud.this.currentAction.execute(container.entity, ItemHud.this.itemState);
                        // Remaining stock re-enables the tile and shows the count only above 1. An
                        // emptied stack shows 0, is dimmed to 0.5 and is disabled.
                        if (ItemHud.this.itemState.amount > 0) {
                            ItemHud.this.amount.setText(ItemHud.this.itemState.amount + "");
                            amountPanel.visible = ItemHud.this.itemState.amount > 1;
                            ItemHud.this.enabled = true;
                            ItemHud.this.opacity = 1f;
                        } else {
                            ItemHud.this.amount.setText("0");
                            amountPanel.visible = true;
                            ItemHud.this.opacity = 0.5f;
                            ItemHud.this.enabled = false;
                        }
                    }
                } else {
                    ContainerHud.selectedItem = ItemHud.this.itemState;
                    updateSelection();
                }
            }
        };

        // set icon and label
        this.icon.drawable = Assets.icons.findByDna(dna);
        this.refresh();
    }

    /**
     * Builds the list-mode stat row beside the name, starting at the name's x and 10 from the top.
     * The group takes no hits, so taps reach the tile. refresh places the five widgets
     * horizontally later.
     */
    private void createStats() {
        this.statsGroup = new UIGroup();
        this.statsGroup.hitEnabled = false;
        this.statsGroup.setBounds(this.name.x.value, 10f, 100f, 30f);
        this.statsGroup.y.set(10, Position.TOP);
        this.add(this.statsGroup);

        this.damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
        this.defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
        this.addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);
        this.addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);
        this.rateStats = new ItemPointsHud(ItemPointsHud.SkillType.Rate);

        this.statsGroup.add(this.damageStats);
        this.statsGroup.add(this.defenseStats);
        this.statsGroup.add(this.addLifeStats);
        this.statsGroup.add(this.addEnergyStats);
        this.statsGroup.add(this.rateStats);
    }

    /**
     * Clears currentAction, then scans container.actions in order and keeps the first action whose
     * getIcon returns a drawable for the container entity and this item; that drawable becomes the
     * action icon. The order of container.actions therefore sets priority, and with no match the
     * tile has no action.
     */
    private void updateSelection() {
        currentAction = null;
        for (final ItemAction action : container.actions) {
            final Drawable actionDrawable = action.getIcon(container.entity, itemState);
            if (actionDrawable != null) {
                actionIcon.drawable = actionDrawable;
                actionIcon.visible = true;
                currentAction = action;
                break;
            }
        }
    }

    @Override
    protected void act(float delta) {
        super.act(delta);
        this.checked = (this.itemState == ContainerHud.selectedItem);
        if (!this.checked) {
            this.actionIcon.visible = false;
            this.slotIcon.visible = (this.itemState.equippedAt != 0);
        } else {
            this.actionIcon.visible = (this.currentAction != null);
            this.slotIcon.visible = this.actionIcon.visible;
        }
        if (this.statsGroup != null) {
            // Moves the stat row down by the name's rendered height, so a wrapped name pushes the
            // stats below it.
            this.statsGroup.offsetY = -this.name.getTextHeight();
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Starts one drag per gesture. When no drag is active and the pointer is on the tile, the
        // game's drag helper starts with the item's Dna, a Transfer event and this ItemState. The
        // event is consumed even when C.game is null, and later drag events go to the superclass.
        if ((dragging == null) && hit(screenX, screenY)) {
            if (C.game != null) {
                dragging = C.game.dragging;
                C.game.dragging.start(dna, Events.Transfer, itemState);
            }
            return true;
        } else {
            return super.touchDragged(screenX, screenY, pointer);
        }
    }

    @Override
    public void init(final UICollectionView<Object> owner, final Object item) {}

    @Override
    public Object getItem() {
        // Returns the same ItemState object used for selection comparisons.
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
    public void refresh() {
        this.name.setText(QualityUtils.getName(dna, Translate.translate(dna), itemState.quality));
        // Bars show current over maximum from the Dna; for example, 30 health of 120 fills a
        // quarter.
        this.healthProgressBar.position = (float) itemState.health / (float) dna.health;
        this.energyProgressBar.position = (float) itemState.energy / (float) dna.energy;
        this.badge.visible = false;
        float quality = itemState.quality;
        // Equippable items below quality 1 are greyed by quality at 100 + 155 * quality per
        // channel: 0.5 gives 177, and quality 0 or below gives 25. Items above MAX_QUALITY get the
        // eternal badge, and all others are drawn untinted.
        if (quality < 1f && dna.equip != 0) {
            int value = 100 + (int) (155 * quality);
            if (quality <= 0f) {
                value = 25;
            }
            this.icon.color(value, value, value);
        } else if (quality > Constants.MAX_QUALITY) {
            this.badge.drawable = Assets.icons.badgeEternal;
            this.badge.visible = true;
            this.icon.color(255, 255, 255);
        } else {
            this.icon.color(255, 255, 255);
        }

        if (this.statsGroup != null) {
            // Each stat is its Dna base scaled by quality; setValue rounds it up and hides a zero.
            // For example, defense 7 at quality 0.5 gives 3.5, shown as 4.
            this.addLifeStats.setValue(dna.healthHeal * quality, true);
            this.addEnergyStats.setValue(dna.energyHeal * quality, true);
            this.damageStats.setValue(dna.healthDamage * quality, true);
            this.defenseStats.setValue(dna.defense * quality, true);
            // Rate appears only for equippable items that deal damage, as 1 / rate with one
            // decimal (rate 0.5 shows 2.0). Otherwise it is hidden.
            if ((dna.healthDamage > 0) && (dna.equip != 0)) {
                this.rateStats.setDecimalValue(1f / dna.rate);
            } else {
                rateStats.visible = false;
            }

            // Lays the stats out left to right in 55-wide steps, advancing only past visible ones
            // so hidden stats leave no gap. With damage hidden, defense sits at 0 and add-life at
            // 55.
            float position = 0;
            float increase = 55;

            damageStats.x.set(position, Position.LEFT);
            if (damageStats.visible) {
                position += increase;
            }

            defenseStats.x.set(position, Position.LEFT);
            if (defenseStats.visible) {
                position += increase;
            }

            addLifeStats.x.set(position, Position.LEFT);
            if (addLifeStats.visible) {
                position += increase;
            }

            addEnergyStats.x.set(position, Position.LEFT);
            if (addEnergyStats.visible) {
                position += increase;
            }

            rateStats.x.set(position, Position.LEFT);
            if (rateStats.visible) {
                position += increase;
            }
        }
        // Set here as well as in act, so the state is right before the next frame.
        this.checked = (this.itemState == ContainerHud.selectedItem);
        // For a zombie player, only items with the Cure action stay usable. All others are faded
        // to 0.2 and disabled.
        if (container.entity.isPlayerZombie()) {
            if (ActionType.match(dna.actions, ActionType.Cure)) {
                this.opacity = 1;
                this.enabled = true;
            } else {
                this.opacity = 0.2f;
                this.enabled = false;
            }
        } else {
            this.opacity = 1;
            this.enabled = true;
        }
        // Re-chosen on every refresh so currentAction and its icon follow the current item state.
        updateSelection();
    }

}
