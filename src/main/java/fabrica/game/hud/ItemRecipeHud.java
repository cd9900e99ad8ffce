/*
 * A craftable or purchasable item tile for the container HUD, laid out either as a square grid
 * cell or as a full-width list row with the item's name, price, ingredient icons and stats.
 * Selection lives in the static ContainerHud.selectedItem, so tiles coordinate through it: act
 * re-reads it every frame and taps write it. Taps open or close the recipe HUD, or craft through
 * CraftItemAction on a second tap. Dragging starts a Craft drag, and refresh rebuilds icon,
 * amount, dimming and stats from the RecipeItem.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.Events;
import fabrica.Credit;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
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
import fabrica.game.action.CraftItemAction;
import fabrica.i18n.Translate;

public class ItemRecipeHud extends UIButton implements UICollectionViewItem<Object> {
  /**
   * Used both to run a craft and, in refresh, to choose the icon shown in actionIcon.
   */
  private final CraftItemAction craftAction = new CraftItemAction();
  private final RecipeItem itemState;
  private final Dna dna;
  private final UIIcon icon;
  private final UIImage actionIcon;
  private UIIcon amountPanel;
  private final UILabel amount;
  private final UILabel name;
  private UIGroup statsGroup;
  private UIGroup ingredientsGroup;
  private ItemPointsHud damageStats;
  private ItemPointsHud defenseStats;
  private ItemPointsHud addLifeStats;
  private ItemPointsHud addEnergyStats;
  private ItemPointsHud rateStats;

  public ItemRecipeHud(final ContainerHud container, final RecipeItem state, boolean asList) {
    super(Assets.hud.buttonItemCraft, Assets.hud.buttonItemCraft, Assets.hud.buttonItemSelectedUp, Assets.hud.buttonItemSelectedDown);
    itemState = state;
    dna = DnaMap.get(state.dnaId);

    color(0, 220, 250);
    // icon
    icon = new UIIcon();
    icon.width.set(100);
    icon.height.set(100);
    icon.y.center();
    // As a list row the tile spans the container minus 10 with the icon at the left. In grid mode
    // three tiles fit per row, e.g. container width 310 gives 100x100 tiles with a centred icon.
    if (asList) {
      width.set(container.width.value - 10);
      height.set(100);
      icon.x.set(5, Position.LEFT);
    } else {
      width.set((container.width.value - 10) / 3);
      height.set(width.value);
      icon.x.center();
    }
    add(icon);

    // action
    actionIcon = new UIImage();
    actionIcon.opacity = .5f;
    actionIcon.visible = false;
    actionIcon.width.set(100);
    actionIcon.height.set(100);
    actionIcon.y.set(0, Position.TOP);
    actionIcon.x.set(0, Position.RIGHT);
    add(actionIcon);

    // panel
    amountPanel = new UIIcon(Assets.icons.smallPanel);
    amountPanel.color(new Color(.1f, .1f, .1f, .9f));
    amountPanel.setSize(40, 30);
    amountPanel.y.set(5, Position.TOP);
    amountPanel.x.set(5, Position.LEFT);
    add(amountPanel);
    amount = new UILabel("", Assets.font.normal, true);
    amountPanel.add(amount);

    // name
    name = new UILabel("", Assets.font.normal);
    name.y.set(10, Position.TOP);
    name.x.set(105, Position.LEFT);
    // The name label is only attached in list mode but is still created, because createStats and
    // createIngredients take their x from name.x.
    if (asList) add(name);

    if (asList) {
      createIngredients();
    }

    listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // An item that cannot be purchased, or has none left, only toggles the recipe HUD: a
        // repeat tap on the selected item closes it, any other tap opens it for this item. Either
        // way the item becomes selected.
        if (!itemState.canPurchase) {
          if (C.game.recipeHud.visible && ContainerHud.selectedItem == itemState) {
            C.game.recipeHud.close();
          } else {
            C.game.recipeHud.open(dna, itemState.recipe);
          }
          ContainerHud.selectedItem = itemState;
        } else if (itemState.amount == 0) {
          if (C.game.recipeHud.visible && ContainerHud.selectedItem == itemState) {
            C.game.recipeHud.close();
          } else {
            C.game.recipeHud.open(dna, itemState.recipe);
          }
          ContainerHud.selectedItem = itemState;
        } else {
          // For an item the player has, the first tap only selects it. A second tap on the already
          // selected tile crafts it, unless its mode is Drop, and then refreshes the tile to show
          // the new amount.
          if (C.game.recipeHud.visible) C.game.recipeHud.close();
          if (ContainerHud.selectedItem == itemState) {
            if (itemState.craftingMode != RecipeItem.CraftingMode.Drop) {
              craftAction.execute(C.context.player, itemState);
              refresh();
            }
          } else {
            ContainerHud.selectedItem = itemState;
          }
        }
      }
    };

    if (container.showAsList) {
      createStats();
    }

    refresh();
  }

  private void createStats() {
    statsGroup = new UIGroup();
    statsGroup.hitEnabled = false;
    statsGroup.setBounds(name.x.value, 10, 100, 30);
    statsGroup.y.set(10, Position.BOTTOM);
    add(statsGroup);

    damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
    defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
    addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);
    addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);
    rateStats = new ItemPointsHud(ItemPointsHud.SkillType.Rate);

    statsGroup.add(damageStats);
    statsGroup.add(defenseStats);
    statsGroup.add(addLifeStats);
    statsGroup.add(addEnergyStats);
    statsGroup.add(rateStats);
  }

  private void updateStats() {
    if (statsGroup == null) return;
    // Every shown stat is the DNA base value scaled by the item quality, e.g. damage 10 at quality
    // 1.5 shows 15.
    float qualityFactor = itemState.quality;
    addLifeStats.setValue(dna.healthHeal * qualityFactor, true);
    addEnergyStats.setValue(dna.energyHeal * qualityFactor, true);
    damageStats.setValue(dna.healthDamage * qualityFactor, true);
    defenseStats.setValue(dna.defense * qualityFactor, true);
    // The rate stat is only shown for equippable damaging items, as uses per time unit, e.g. rate
    // 0.5 shows 2.0.
    if (dna.healthDamage > 0 && dna.equip != 0) {
      rateStats.setDecimalValue(1f / dna.rate);
    } else {
      rateStats.visible = false;
    }

    // Stats are packed left to right 55 apart, and x only advances past visible ones, so hidden
    // stats leave no gap. With only damage and rate visible, damage sits at 0 and rate at 55.
    float statX = 0;
    float step = 55;
    damageStats.x.set(statX, Position.LEFT);
    if (damageStats.visible) statX += step;
    defenseStats.x.set(statX, Position.LEFT);
    if (defenseStats.visible) statX += step;
    addLifeStats.x.set(statX, Position.LEFT);
    if (addLifeStats.visible) statX += step;
    addEnergyStats.x.set(statX, Position.LEFT);
    if (addEnergyStats.visible) statX += step;
    rateStats.x.set(statX, Position.LEFT);
    if (rateStats.visible) statX += step;
  }

  @Override
  protected void act(float dt) {
    super.act(dt);
    // Recomputed each frame because another tile may have taken the shared selection since the
    // last tap.
    checked = itemState == ContainerHud.selectedItem;
    actionIcon.visible = checked && itemState.canPurchase && itemState.amount > 0;
  }

  private void createIngredients() {
    ingredientsGroup = new UIGroup();
    ingredientsGroup.hitEnabled = false;
    ingredientsGroup.setBounds(name.x.value, 3, 100, 64);
    add(ingredientsGroup);

    if (itemState.price > 0) {
      UILabel item = new UILabel(new Credit(itemState.price).toString(), Assets.font.normal);
      item.height.set(32);
      item.y.set(32, Position.BOTTOM);
      ingredientsGroup.add(item);
    }

    // When a price label is shown, the ingredient icons start at 80 to clear it. Otherwise they
    // start at 0.
    float statX = (itemState.price > 0 && itemState.recipe.ingredients.length > 0) ? 80 : 0;
    float step = 33;

    short[] ingredients = itemState.recipe.ingredients;
    // The ingredients array holds pairs and only the second of each pair, the DNA id, is read.
    // Stopping at length - 1 keeps i + 1 in range. Length 4 gives two icons, 33 apart at x 0 and
    // 33, or 80 and 113 after a price.
    for (int i = 0; i < ingredients.length - 1; i += 2) {
      int ingredientDnaId = ingredients[i + 1];
      Dna ingredientDna = DnaMap.get(ingredientDnaId);
      UIIcon ingIcon = new UIIcon(Assets.icons.findByDna(ingredientDna));
      ingIcon.setBounds(statX, 32, 32, 32);
      ingredientsGroup.add(ingIcon);
      statX += step;
    }
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    boolean handled;
    // A drag only starts for a purchasable item the player holds, not in Morph mode, when no drag
    // is already running and the touch lands on this tile. Anything else falls back to normal
    // button handling.
    if (itemState.amount > 0 && itemState.canPurchase && itemState.craftingMode != RecipeItem.CraftingMode.Morph && dragging == null && hit(screenX, screenY)) {
      dragging = C.game.dragging;
      C.game.dragging.start(dna, Events.Craft, itemState);
      handled = true;
    } else {
      handled = super.touchDragged(screenX, screenY, pointer);
    }
    return handled;
  }

  /**
   * The tile is bound to its RecipeItem at construction, so the collection view hooks ignore their
   * arguments and never report a group header.
   */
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
  public void setGroupHeader(boolean groupHeader) {
  }

  @Override
  public boolean isGroupHeader() {
    return false;
  }

  @Override
  public void refresh() {
    icon.drawable = Assets.icons.findByDna(dna);

    // An item with none left is dimmed to 30% and hides its count.
    if (itemState.amount == 0) {
      amountPanel.visible = false;
      opacity = .3f;
    } else {
      // Items with ingredients show their held amount only above 1. Items with no ingredients show
      // the pending crafting amount instead.
      if (itemState.recipe.ingredients.length > 0) {
        amountPanel.visible = itemState.amount > 1;
        amount.setText("" + itemState.amount);
      } else {
        amountPanel.visible = itemState.craftingAmount > 0;
        amount.setText("" + itemState.craftingAmount);
      }
      opacity = 1;
    }
    name.setText(Translate.translate(dna));
    checked = (itemState == ContainerHud.selectedItem);
    actionIcon.drawable = craftAction.getIcon(C.context.player, itemState);
    updateStats();
  }
}
