/*
 * Builds the right-edge player panel: an inventory button showing the player's icon with damage
 * and defense stats, health, energy and weight bars, a column of tab buttons, and map and skills
 * panels. One ContainerHud serves both the inventory and crafting views. Every tab button routes
 * through openTab, which leaves at most one panel visible and closes it again when the same tab is
 * tapped twice. setPlayer must run before the HUD reflects anything. After that, act polls the
 * entity each frame to refresh the bars, button visibility and checked states, and it drops out of
 * crafting when the terrain stops being modifiable.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.message.Chat;
import fabrica.api.message.ItemState;
import fabrica.api.model.HairModel;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.game.FloodManager;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;

public class PlayerHud extends UIGroup {
	enum Tab {
		None,
		Inventory,
		Craft,
		Map,
		Skills,
	}
	
	/**
	 * Records the tab last chosen through openTab; None means every panel is hidden.
	 */
	private Tab tab = Tab.None;
	
	private final GameScreen game;

	public LocalEntity entity;

	public MapHud mapHud;
	public SkillsHud skillsHud;

	private final UIButton inventoryButton;
	private UIButton craftButton;
	private UIButton mapButton;
	private UIButton linkedButton;
	private UIButton skillsButton;

	private UIButton suicideButton;
	
	private UIIcon linkedIcon;
	public UIIcon icon;
	private UIIcon hairIcon;
	private final UIProgressBar healthBar;
	private UILabel healthLabel;
	private final UIProgressBar energyBar;
	private final UIProgressBar weightBar;
	
	private final ItemPointsHud damageStats;
	private final ItemPointsHud defenseStats;
	public final CreditHud creditHud;
	
	/**
	 * Cache of the values last written to the health label, so its text is rebuilt only when
	 * health or max health changes.
	 */
	private float lastHealth;
	private short lastMaxHealth;
	
	public final ContainerHud container;

	private void createSuicideButton() {
		UIImage innerIcon = new UIImage(Assets.hud.iconTabSuicide);
		innerIcon.setSize(50, 50);
		innerIcon.x.center();
		innerIcon.y.center();

		suicideButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		suicideButton.add(innerIcon);
		suicideButton.setSize(75, 75);
		suicideButton.x.set(0, Position.RIGHT);
		// Shares the craft button's slot 100 pixels from the bottom; act shows only one of the
		// two, depending on zombie state.
		suicideButton.y.set(100, Position.BOTTOM);

		suicideButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// The suicide request is sent only when FloodManager allows another ground action
				// within its medium timeout, so rapid taps are dropped.
				if (FloodManager.allowed(FloodManager.GroundAction, FloodManager.MediumTimeout)) C.session.send(Events.Act, new Act(0, 0, Act.Suicide));
			}
		};
		
		add(suicideButton);
	}
	
	private void createCraftPanel() {
		UIImage innerIcon = new UIImage(Assets.hud.iconTabCraft);
		innerIcon.setSize(50, 50);
		innerIcon.x.center();
		innerIcon.y.center();

		craftButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		craftButton.add(innerIcon);
		craftButton.setSize(75, 75);
		craftButton.x.set(0, Position.RIGHT);
		craftButton.y.set(100, Position.BOTTOM);

		craftButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				PlayerHud.this.openTab(Tab.Craft);
			}
		};
		add(craftButton);
	}
	
	private void createMapPanel() {
		mapHud = new MapHud();
		mapHud.visible = false;
		// Reads width.value at call time, so the constructor must set the width to 375 before this
		// runs; the panel gets 300 pixels, leaving 75 for the button column.
		mapHud.width.set(width.value - 75);
		// The bottom 100 pixels hold the three bars, so panels start above them.
		mapHud.marginBottom = 100;

		UIImage icon = new UIImage(Assets.hud.iconCharOptions);
		icon.setSize(50, 50);
		icon.x.center();
		icon.y.center();

		mapButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		mapButton.add(icon);
		mapButton.setSize(75, 75);
		mapButton.x.set(0, Position.RIGHT);
		mapButton.y.set(175, Position.BOTTOM);

		mapButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				PlayerHud.this.openTab(Tab.Map);
			}
		};
		add(mapButton);
		add(mapHud);
	}
	
	private void createSkillsPanel() {
		skillsHud = new SkillsHud();
		skillsHud.visible = false;
		skillsHud.width.set(width.value - 75);
		skillsHud.marginBottom = 100;

		skillsButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		skillsButton.add(new UIImage(Assets.hud.iconTabSkills, 50, true));
		skillsButton.setSize(75, 75);
		skillsButton.x.set(0, Position.RIGHT);
		skillsButton.y.set(250, Position.BOTTOM);

		skillsButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				PlayerHud.this.openTab(Tab.Skills);
			}
		};
		add(skillsButton);
		add(skillsHud);
	}
	
	private void createLinkedPanel() {
		this.linkedIcon = new UIIcon();

		this.linkedButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		// Stays hidden until setLinked receives a non-null DNA.
		this.linkedButton.visible = false;
		this.linkedButton.add(linkedIcon);
		this.linkedButton.setSize(75, 75);
		this.linkedButton.x.set(0, Position.RIGHT);
		this.linkedButton.y.set(325, Position.BOTTOM);

		add(this.linkedButton);
	}
	
	public PlayerHud(GameScreen game) {
		this.game = game;
		
		hitEnabled = false;
		width.set(375);
		x.set(0, Position.RIGHT);
		
		this.inventoryButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		this.inventoryButton.setSize(100, 100);
		this.inventoryButton.x.set(0, Position.RIGHT);
		this.inventoryButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				PlayerHud.this.openTab(Tab.Inventory);
			}
		};
		add(this.inventoryButton);
		
		// Craft, map, skills, linked and suicide buttons
		createCraftPanel();
		createMapPanel();
		createSkillsPanel();
		createLinkedPanel();
		createSuicideButton();

		icon = new UIIcon();
		hairIcon = new UIIcon();
		icon.add(hairIcon);
		this.inventoryButton.add(icon);
		
		healthBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
		healthBar.foregroundColor.set(1, 0, 0, 1);
		// Each bar spans the HUD width minus the 100-pixel inventory button, which is 275 pixels.
		// Health fills 50 to 100 from the bottom, energy 25 to 50, and weight 0 to 25.
		healthBar.width.set(width.value - inventoryButton.width.value);
		healthBar.height.set(50);
		healthBar.y.set(50, Position.BOTTOM);
		healthLabel = new UILabel("", Assets.font.normal);
		healthLabel.opacity = .75f;
		healthLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		healthLabel.height.set(50);
		healthBar.add(healthLabel);

		energyBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
		energyBar.foregroundColor.set(.25f, .5f, 1, 1);
		energyBar.width.set(width.value - inventoryButton.width.value);
		energyBar.height.set(25);
		energyBar.y.set(25, Position.BOTTOM);
		
		weightBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
		weightBar.width.set(width.value - inventoryButton.width.value);
		weightBar.height.set(25);
		weightBar.y.set(0, Position.BOTTOM);

		damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
		damageStats.x.set(0, Position.LEFT);
		damageStats.y.set(0, Position.BOTTOM);
		
		defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
		defenseStats.x.set(50, Position.LEFT);
		defenseStats.y.set(0, Position.BOTTOM);
		
		icon.add(damageStats);
		icon.add(defenseStats);
		
		// Shows the grid icon while list view is on and the list icon otherwise, the style a tap
		// switches to.
		final TabButton viewStyleButton = new TabButton(50, 50, C.settings.inventoryListView ? Assets.hud.iconTabGrid : Assets.hud.iconTabList);
		viewStyleButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// The toggle is saved to settings, then applied to the container and its items
				// rebuilt at once, without reopening the tab.
				C.settings.inventoryListView = !C.settings.inventoryListView;
				C.settings.save();

				viewStyleButton.setIcon(C.settings.inventoryListView ? Assets.hud.iconTabGrid : Assets.hud.iconTabList);
				container.showAsList = C.settings.inventoryListView;
				container.updateItems();
			}
		};
		
		// Credit
		creditHud = new CreditHud();
		creditHud.marginRight = 50;

		UIGroup filtersGroup = new UIGroup();
		filtersGroup.margin(5, 0, 5, 0);
		filtersGroup.height.set(50);
		filtersGroup.add(creditHud);
		filtersGroup.add(viewStyleButton).x.set(0, Position.RIGHT);
		
		// Same 300-pixel width as the map and skills panels; the filters group with credits and
		// the view toggle is handed to the container.
		container = new ContainerHud(width.value - 75, filtersGroup);
		container.isPlayerContainer = true;
		container.showEquipped = true;
		container.showPacked = true;
		container.showRecipes = false;
		container.showAsList = C.settings.inventoryListView;
		container.marginBottom = 100;
		container.listener = new UIListener() {
			@Override
			public void onDrop(UIControl draggable, float x, float y) {
				if (draggable instanceof Dragging) {
					Dragging dragging = (Dragging)draggable;
					Object content = dragging.content;
					
					// Drops are ignored unless the content is an item state and the player has a
					// backpack.
					if (content instanceof ItemState && entity.backpack != null) {
						ItemState item = (ItemState)content;
						
						// If the item is not in my inventory or backpack, I am taking it from a container
						if (item.ownerId != entity.id && item.ownerId != entity.backpack.firstEntityId) {
							Transfer transfer = new Transfer();
							transfer.itemId = item.firstEntityId;
							transfer.fromId = item.ownerId;
							transfer.toId = entity.id;
							transfer.toItemId = entity.backpack.firstEntityId;
							C.session.send(Events.Transfer, transfer);
						}
					}
				}
			}
		};

		add(healthBar);
		add(energyBar);
		add(weightBar);
		
		add(container);
	}

	protected void openTab(Tab newTab) {
		// Close everything first
		container.visible = false;
		mapHud.visible = false;
		skillsHud.visible = false;
		
		// Tapping the active tab closes it. Passing None while another tab is open falls to the
		// else branch, matches no panel and also ends at None.
		if (newTab == tab) {
			// Toggle
			tab = Tab.None;
		} else {
			if (newTab == Tab.Inventory) {
				container.visible = true;
				container.showPacked = true;
				container.showEquipped = true;
				container.showRecipes = false;
				container.updateItems();
			} else if (newTab == Tab.Craft) {
				// Check if we can craft right now
				if (entity.terrainIsModifiable) {
					container.visible = true;
					container.showPacked = false;
					container.showEquipped = false;
					container.showRecipes = true;
					container.updateItems();
				} else {
					C.console.add(new Chat("DeniedCraftArea", null));
					C.audio.deny();
				}
			} else if (newTab == Tab.Map) {
				mapHud.visible = true;
			} else if (newTab == Tab.Skills) {
				skillsHud.visible = true;
				// The skills panel's listener is notified each time the tab opens, if one is set.
				if (skillsHud.listener != null) skillsHud.listener.onShow(this);
			}
			
			tab = newTab;
		}
		
		// Any tab change, including closing, also dismisses the recipe view if it is showing.
		if (game.recipeHud.visible) game.recipeHud.close();
	}

	/**
	 * Opens the same Skills tab as openSkills; because openTab toggles, calling it while Skills is
	 * open closes it.
	 */
	public void openQuests() {
		openTab(Tab.Skills);
	}
	
	public void openSkills() {
		openTab(Tab.Skills);
	}

	public void openInventory() {
		openTab(Tab.Inventory);
	}
	
	/**
	 * newPlayer must be non-null, since its state and DNA are read immediately for the icons and
	 * the container.
	 */
	public void setPlayer(LocalEntity newPlayer) {
		entity = newPlayer;
		
		hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(entity.state.hairModel));
		icon.drawable = Assets.icons.findByDna(entity.dna);
		container.setEntity(entity);
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		
		// Nothing is refreshed until setPlayer has supplied an entity.
		if (entity == null) return;

		if (lastHealth != entity.state.health || lastMaxHealth != entity.maxHealth) {
			lastHealth = entity.state.health;
			lastMaxHealth = entity.maxHealth;
			healthLabel.setText((int) lastHealth + "/" + entity.maxHealth);
			// Health is a float, so this divides as floats, and 30 health of 120 gives a bar
			// position of 0.25.
			healthBar.position = entity.state.health / entity.maxHealth;
		}
		
		energyBar.position = entity.state.energy / entity.maxEnergy;
		weightBar.position = entity.state.weight / entity.maxWeight;
		
		damageStats.setValue(entity.strength);
		defenseStats.setValue(entity.state.defense);
		
		// A zombie player gets the suicide button instead of the craft and skills buttons.
		suicideButton.visible = entity.isPlayerZombie(); 
		craftButton.visible = !suicideButton.visible;
		skillsButton.visible = !suicideButton.visible;
		craftButton.checked = tab == Tab.Craft;
		skillsButton.checked = tab == Tab.Skills;
		mapButton.checked = tab == Tab.Map;
		inventoryButton.checked = tab == Tab.Inventory;
		
		// Check that we can still craft where we are standing
		if (!entity.terrainIsModifiable && tab == Tab.Craft) closeAll();
	}

	public void closeAll() {
		openTab(Tab.None);
	}

	/**
	 * A null DNA hides the linked button; any other DNA shows it with that DNA's icon.
	 */
	public void setLinked(Dna linkedDna) {
		if (linkedDna == null) {
			linkedButton.visible = false;
		} else {
			linkedButton.visible = true;
			linkedIcon.drawable = Assets.icons.findByDna(linkedDna);
		}
	}
}
