/*
 * Builds the scrollable panel that lists an entity's contents as one flat list: category headers
 * followed by equipped items, packed items, items to improve, recipes and items to sell. Callers
 * set the entity and raise containerChanged or itemChanged. act then either rebuilds everything
 * through updateItems or only refreshes the existing view. updateItems clears the shared items
 * list and lets each enabled add method append a header and its entries. It then wraps the list in
 * a new list or grid view, whose createViewItem picks a cell class from each entry's type. The
 * show flags take effect on the next rebuild.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.message.ContainerState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipSlot;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.game.action.ApplyItemAction;
import fabrica.game.action.ConsumeItemAction;
import fabrica.game.action.EquipItemAction;
import fabrica.game.action.ItemAction;
import fabrica.game.action.TransferToBackpackItemAction;
import fabrica.game.action.TransferToStashItemAction;
import fabrica.game.hud.ItemCategoryHud.CategoryItem;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContainerHud extends UIGroup {

	/**
	 * Holds one instance of each item action, added in the constructor in a fixed order.
	 */
	public final ArrayList<ItemAction> actions = new ArrayList<ItemAction>();

	public LocalEntity entity;

	/**
	 * Starts true so the first act after an entity is set builds the list; act lowers each flag
	 * once it has handled it.
	 */
	public boolean containerChanged = true;
	public boolean itemChanged = false;

	public boolean showEquipped = true;
	public boolean showPacked = true;
	public boolean showRecipes = true;
	public boolean showSelling = false;
	public boolean showImprove = false;

	public boolean showAsList = true;
	public boolean showInventoryIcon = true;
	public boolean isPlayerContainer = false;

	/**
	 * Static, so every ContainerHud instance sees the same selected item.
	 */
	public static ItemState selectedItem;

	/**
	 * When set, addEquipped lists no equipped items; a player container still keeps its Equipped
	 * header.
	 */
	protected boolean equippedCollapsed;

	/**
	 * Mixed-type list handed to the view: CategoryItem headers interleaved with ItemState,
	 * RecipeItem, SellingItem and ImprovingItem entries, emptied and refilled by every updateItems
	 * call.
	 */
	private final ArrayList<Object> items;
	private UICollectionView<Object> view;

	private final UIGroup itemsGroup;

	private final UIScrollView scrollView;

	public ContainerHud(float w, UIControl header) {
		touchabled = true;

		actions.add(new TransferToBackpackItemAction());
		actions.add(new TransferToStashItemAction());
		actions.add(new ConsumeItemAction());
		actions.add(new ApplyItemAction());
		actions.add(new EquipItemAction());

		width.set(w);
		add(new UIImage(Assets.hud.panel));

		items = new ArrayList<Object>();

		itemsGroup = new UIGroup();
		// Matches the 5-unit margin that the scroll view gets on each side just below.
		itemsGroup.width.set(width.value - 10);

		scrollView = add(new UIScrollView(itemsGroup));
		scrollView.margin(5);

		// The panel starts hidden.
		visible = false;

		if (header != null) {
			header.y.set(5, Position.TOP);

			add(header);

			// The scroll area starts 10 units below the header's height, e.g. a 40-high header
			// gives a top margin of 50.
			scrollView.marginTop = header.height.value + 10;
		}
	}

	/**
	 * The scroll position is reset only when the entity really changes, so setting the same entity
	 * again keeps the place. This does not raise containerChanged; callers must raise it to
	 * rebuild the list.
	 */
	public void setEntity(LocalEntity entity) {
		if (this.entity != entity) {
			scrollView.scrollToVertically(0);
		}

		this.entity = entity;
	}

	@Override
	protected void act(float dt) {
		super.act(dt);

		// Nothing is built until an entity is set; the change flags stay raised in the meantime.
		if (entity == null) {
			return;
		}

		// The full rebuild runs before the refresh, so a frame with both flags raised refreshes
		// the freshly built view.
		if (containerChanged) {
			containerChanged = false;

			updateItems();
		}

		if (itemChanged) {
			itemChanged = false;

			view.refreshContent();
		}
	}

	/**
	 * The order of the add calls fixes the section order: equipped, inventory, improve, recipes,
	 * selling. A new view is created on every call, and the group takes its height from it.
	 */
	public void updateItems() {
		itemsGroup.clear();
		itemsGroup.height.value = 0;

		items.clear();

		if (showEquipped) {
			addEquipped();
		}

		if (showPacked) {
			addInventory();
		}

		// Improve is offered only by entities whose dna.improve is non-zero; addImprovableItems
		// matches that value against item categories.
		if (showImprove && entity.dna.improve != 0) {
			addImprovableItems();
		}

		// Recipes are skipped when the shown entity is the player and the player's terrain is not
		// modifiable. For other entities, addRecipes also requires the Craft action.
		if (showRecipes && (C.context.player != entity || entity.terrainIsModifiable)) {
			addRecipes();
		}

		if (showSelling) {
			addSellingItems();
		}

		// Both branches map entries the same way, and only the view class differs. An ItemState
		// with dnaId 0 becomes an empty ItemSlotHud, which is how findEquipAt placeholders appear.
		// An entry of any other unmatched type yields a null cell.
		if (showAsList) {
			view = new UIListView<Object>() {
				@Override
				protected UICollectionViewItem<Object> createViewItem(Object item) {
					UICollectionViewItem v = null;
					if (item instanceof CategoryItem) {
						v = new ItemCategoryHud(ContainerHud.this);
					} else if (item instanceof RecipeItem) {
						v = new ItemRecipeHud(ContainerHud.this, (RecipeItem) item, showAsList);
					} else if (item instanceof SellingItem) {
						v = new ItemBuyHud(ContainerHud.this, (SellingItem) item, showAsList);
					} else if (item instanceof ImprovingItem) {
						v = new ItemImproveHud(ContainerHud.this, (ImprovingItem) item, showAsList);
					} else if (item instanceof ItemState) {
						ItemState itemState = (ItemState) item;

						if (itemState.dnaId == 0) {
							v = new ItemSlotHud(ContainerHud.this);
						} else {
							v = new ItemHud(ContainerHud.this, itemState, showAsList);
						}

					}

					return v;
				}
			};
		} else {
			view = new UIGridView<Object>() {
				@Override
				protected UICollectionViewItem<Object> createViewItem(Object item) {
					UICollectionViewItem v = null;

					if (item instanceof CategoryItem) {
						v = new ItemCategoryHud(ContainerHud.this);
					} else if (item instanceof RecipeItem) {
						v = new ItemRecipeHud(ContainerHud.this, (RecipeItem) item, showAsList);
					} else if (item instanceof SellingItem) {
						v = new ItemBuyHud(ContainerHud.this, (SellingItem) item, showAsList);
					} else if (item instanceof ImprovingItem) {
						v = new ItemImproveHud(ContainerHud.this, (ImprovingItem) item, showAsList);
					} else if (item instanceof ItemState) {
						ItemState itemState = (ItemState) item;
						if (itemState.dnaId == 0) {
							v = new ItemSlotHud(ContainerHud.this);
						} else {
							v = new ItemHud(ContainerHud.this, (ItemState) item, showAsList);
						}
					}

					return v;
				}
			};
		}

		view.setItems(items);

		itemsGroup.add(view);

		itemsGroup.height.set(view.height.value);
	}

	/**
	 * A player container always gets the Equipped header, even when collapsed or empty; other
	 * containers get it only when something is equipped. The grid form lays out nine cells in a
	 * fixed slot order, with EquipSlot.None in the first, seventh and ninth places.
	 */
	private void addEquipped() {
		if (entity.containerState == null) {
			return;
		}

		if (isPlayerContainer) {
			CategoryItem cat = new CategoryItem();
			// index records the header's position in items before the header is appended.
			cat.index = items.size();
			cat.text = Translate.translate("Hud.Equipped");
			cat.type = CategoryItem.Equipped;

			items.add(cat);
		}

		if (equippedCollapsed) {
			return;
		}

		final ArrayList<ItemState> equipped = new ArrayList<ItemState>();

		for (int i = 0; i < entity.containerState.size; i++) {
			ItemState item = entity.containerState.items[i];

			if (item.equippedAt != 0) {
				equipped.add(item);
			}
		}

		if (equipped.size() > 0) {
			if (!isPlayerContainer) {
				CategoryItem cat = new CategoryItem();
				cat.index = items.size();
				cat.text = Translate.translate("Hud.Equipped");
				cat.type = CategoryItem.Equipped;

				items.add(cat);
			}

			if (showAsList) {
				items.addAll(equipped);
			} else {
				items.add(findEquipAt(equipped, EquipSlot.None));
				items.add(findEquipAt(equipped, EquipSlot.Head));
				items.add(findEquipAt(equipped, EquipSlot.Backpack));
				items.add(findEquipAt(equipped, EquipSlot.RightHand));
				items.add(findEquipAt(equipped, EquipSlot.Body));
				items.add(findEquipAt(equipped, EquipSlot.LeftHand));
				items.add(findEquipAt(equipped, EquipSlot.None));
				items.add(findEquipAt(equipped, EquipSlot.Legs));
				items.add(findEquipAt(equipped, EquipSlot.None));
			}
		}
	}

	/**
	 * Returns the first item in the slot, so a second item in the same slot is not shown. With no
	 * match it returns a new ItemState with only equippedAt set, so its dnaId is whatever
	 * ItemState starts with.
	 */
	private ItemState findEquipAt(ArrayList<ItemState> list, byte slot) {
		for (ItemState i : list) {
			if (i.equippedAt == slot) {
				return i;
			}
		}

		ItemState dummy = new ItemState();
		dummy.equippedAt = slot;
		return dummy;
	}

	/**
	 * Items with equippedAt 0 count as packed and keep their container order; the Inventory header
	 * is added only when at least one exists.
	 */
	private void addInventory() {
		if (entity.containerState == null) {
			return;
		}

		final ArrayList<ItemState> packed = new ArrayList<ItemState>();

		// add packed items
		for (int i = 0; i < entity.containerState.size; i++) {
			ItemState item = entity.containerState.items[i];

			if (item.equippedAt == 0) {
				packed.add(item);
			}
		}

		if (packed.size() > 0) {
			CategoryItem cat = new CategoryItem();
			cat.text = Translate.translate("Hud.Inventory");
			cat.type = CategoryItem.Backpack;
			cat.index = items.size();

			items.add(cat);
			items.addAll(packed);
		}
	}

	private void addRecipes() {
		// Credits are read once and used both for the affordable count and for canPurchase.
		int playerCredits = C.getPlayerCredits();

		LocalEntity player = C.context.player;
		Dna dna = entity.dna;

		// check if entity has crafting ability
		if (entity != player) {
			// Other entities need the Craft action to offer recipes; the player always can.
			if (!ActionType.match(dna.actions, ActionType.Craft)) {
				return;
			}
		}

		ArrayList<RecipeItem> craftables = new ArrayList<RecipeItem>();
		ArrayList<RecipeItem> others = new ArrayList<RecipeItem>();
		// Sums the player's stock per Dna, even when another entity is shown, so that stacks of 3
		// and 4 of one item count as 7. Copies are made, so the summing leaves the player's own
		// item states untouched.
		HashMap<Dna, ItemState> itemsMap = new HashMap<Dna, ItemState>();

		if (player.containerState != null) {
			for (int i = 0; i < player.containerState.size; i++) {
				ItemState item = player.containerState.items[i];
				Dna itemDna = DnaMap.get(item.dnaId);

				if (itemsMap.containsKey(itemDna)) {
					ItemState previous = itemsMap.get(itemDna);
					previous.amount += item.amount;
				} else {
					ItemState itemToAdd = new ItemState();
					itemToAdd.copyFrom(item);
					itemsMap.put(itemDna, itemToAdd);
				}
			}
		}

		for (Dna recipeDna : DnaMap.getRecipes()) {
			for (int x = 0; x < recipeDna.recipes.length; x++) {
				int amount = 0;
				Recipe recipe = recipeDna.recipes[x];

				// A recipe with crafterDnaId 0 appears only when the shown entity is the player;
				// any other recipe appears only on an entity whose Dna id matches.
				if (recipe.crafterDnaId == 0 ? player != entity : recipe.crafterDnaId != dna.id) {
					continue;
				}

				int maxBuyable = 0;

				if (recipe.price > 0) {
					// Number of items the player can afford, e.g. 250 credits at price 100 gives
					// 2.
					maxBuyable = (int) (playerCredits / recipe.price);
				}

				short[] components = recipe.ingredients;

				// ingredients is read as pairs of (amount, dnaId), and an odd trailing value is
				// ignored. amount ends as the smallest stock/needed ratio, e.g. needing 2 of an
				// item held 7 times and 1 of an item held 5 times gives min(3, 5) = 3.
				for (int i = 0; i < components.length - 1; i += 2) {
					int ingredientAmount = components[i];

					int ingredientId = components[i + 1];
					Dna ingredientDna = DnaMap.get(ingredientId);

					ItemState existingItem = itemsMap.get(ingredientDna);
					// One missing ingredient makes the recipe uncraftable, however much of the
					// others is held.
					if (existingItem == null) {
						amount = 0;
						break;
					}

					// A pair with amount 0 ends the scan with amount at least 1, and the pairs
					// after it are not checked.
					if (ingredientAmount == 0) {
						if (amount == 0) {
							amount = 1;
						}

						break;
					} else {
						if (existingItem.amount < ingredientAmount) {
							amount = 0;
							break;
						} else {
							// Negative amounts pass the stock check above and are skipped here, so
							// they leave amount unchanged.
							if (ingredientAmount > 0) {
								int canCraftAmount = existingItem.amount / ingredientAmount;

								if (amount > 0) {
									if (canCraftAmount < amount) {
										amount = canCraftAmount;
									}
								} else {
									amount = canCraftAmount;
								}
							}
						}
					}
				}

				// A priced recipe with no ingredients is limited only by credits. Otherwise
				// credits cap the ingredient count, e.g. 3 from ingredients with 2 affordable
				// gives 2.
				if (recipe.price > 0) {
					if (components.length == 0) {
						amount = maxBuyable;
					} else if (maxBuyable < amount) {
						amount = maxBuyable;
					}
				}

				RecipeItem ri = new RecipeItem();
				ri.amount = (short) amount;
				ri.ownerId = entity.id;
				ri.dna = recipeDna;
				ri.dnaId = recipeDna.id;
				ri.firstEntityId = 0;
				ri.recipe = recipe;
				ri.recipeIndex = (byte) x;
				ri.quality = entity.dna.spawnQuality;
				ri.rotation = C.context.player.state.rotation;
				ri.price = recipe.price;
				// True when the recipe is free or the credits read above cover its price.
				ri.canPurchase = ri.price <= playerCredits;

				// Precedence: morph first, then pick if the Pack or Carry action is set, else drop.
				if (recipe.morphCrafter) {
					ri.craftingMode = RecipeItem.CraftingMode.Morph;
				} else if (ActionType.match(recipeDna.actions, ActionType.Pack)
						|| ActionType.match(recipeDna.actions, ActionType.Carry)) {
					ri.craftingMode = RecipeItem.CraftingMode.Pick;
				} else {
					ri.craftingMode = RecipeItem.CraftingMode.Drop;
				}

				// Recipes that can be made now go first. Each group is sorted on its own by
				// RecipeItem's ordering before both are appended.
				if (ri.amount > 0) {
					craftables.add(ri);
				} else {
					others.add(ri);
				}
			}
		}

		// The Crafts header is added only when at least one recipe matched this entity.
		if (craftables.size() <= 0 && others.size() <= 0) {
			return;
		}

		CategoryItem cat = new CategoryItem();
		cat.text = Translate.translate("Hud.Crafts");
		cat.type = CategoryItem.Craft;
		cat.index = items.size();

		items.add(cat);

		Collections.sort(craftables);
		Collections.sort(others);

		items.addAll(craftables);
		items.addAll(others);
	}

	private void addSellingItems() {
		// Lists the player's items whatever entity is shown. Items in the Backpack slot and those
		// without a sell price are left out.
		ContainerState packed = C.context.player.containerState;

		ArrayList<SellingItem> sellingItems = new ArrayList<SellingItem>();

		for (int i = 0; i < packed.size; i++) {
			// add packed items
			ItemState item = packed.items[i];

			if (item.equippedAt == EquipSlot.Backpack) {
				continue;
			}

			Dna itemDna = DnaMap.get(item.dnaId);

			if (itemDna.sellPrice > 0) {
				SellingItem copy = new SellingItem();
				// Copies are listed, so the view holds SellingItem entries rather than the
				// player's own states; equipped items in any slot but Backpack are included.
				copy.copyFrom(item);

				sellingItems.add(copy);
			}
		}

		if (sellingItems.size() > 0) {
			CategoryItem cat = new CategoryItem();
			cat.index = items.size();
			cat.text = Translate.translate("Hud.Sell");
			cat.type = CategoryItem.Buy;

			items.add(cat);

			Collections.sort(sellingItems);

			items.addAll(sellingItems);
		}
	}

	/**
	 * Takes the player's items, not the shown entity's. An item qualifies when it is equippable,
	 * has an improve price, and its Dna category equals the entity's improve value. Its quality
	 * must also be below MAX_QUALITY, or exactly at it with an eternal price; quality above the
	 * maximum never qualifies.
	 */
	private void addImprovableItems() {
		ContainerState packed = C.context.player.containerState;

		ArrayList<ImprovingItem> imp = new ArrayList<ImprovingItem>();

		for (int i = 0; i < packed.size; i++) {
			// add packed items
			ItemState item = packed.items[i];
			Dna itemDna = DnaMap.get(item.dnaId);

			boolean canImprove = false;

			if (item.quality < Constants.MAX_QUALITY) {
				canImprove = true;
			} else if (item.quality == Constants.MAX_QUALITY) {
				if (itemDna.eternalPrice > 0) {
					canImprove = true;
				}
			}

			if (itemDna.equip != 0 && itemDna.improvePrice > 0 && canImprove
					&& entity.dna.improve == itemDna.category) {
				ImprovingItem copy = new ImprovingItem();
				copy.copyFrom(item);

				imp.add(copy);
			}
		}

		if (imp.size() > 0) {
			CategoryItem cat = new CategoryItem();
			cat.index = items.size();
			cat.text = Translate.translate("Hud.Improve");
			cat.type = CategoryItem.Improve;

			items.add(cat);

			Collections.sort(imp);

			items.addAll(imp);
		}
	}

	/**
	 * Rebuilds at once rather than raising containerChanged, so the change shows without waiting
	 * for act.
	 */
	public void setEquippedCollapsed(boolean b) {
		equippedCollapsed = b;

		updateItems();
	}
}
