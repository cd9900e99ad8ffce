/*
 * Side panel for the selected entity: its icon, its health, energy and weight bars, stat badges,
 * the actions the player may perform on it, and a container view of its items. setEntity rebuilds
 * all of this whenever the selection changes and returns how many actions matched. After that, act
 * refreshes the bars each frame from the entity's state. setContainerVisible switches the
 * container and, on closing, sends a close-container act and closes the recipe HUD. Items dropped
 * onto the container are sent as a transfer or an equip request.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.action.Equip;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.model.HairModel;
import fabrica.api.type.ActionType;
import fabrica.api.type.SecurityType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;
import fabrica.game.action.ApplyAction;
import fabrica.game.action.AttackAction;
import fabrica.game.action.AttackEquippedAction;
import fabrica.game.action.ConsumeAction;
import fabrica.game.action.EquipAction;
import fabrica.game.action.EquipSuggestionAction;
import fabrica.game.action.GroundAction;
import fabrica.game.action.HealAction;
import fabrica.game.action.HoldAction;
import fabrica.game.action.LabelAction;
import fabrica.game.action.LinkAction;
import fabrica.game.action.OpenAction;
import fabrica.game.action.PackAction;
import fabrica.game.action.RemoveAction;
import fabrica.game.action.RotateAction;
import fabrica.game.action.SellAction;
import fabrica.game.action.SwitchAction;
import fabrica.game.action.TalkAction;
import fabrica.game.action.ThrowAction;
import fabrica.game.action.TravelAction;
import fabrica.i18n.Translate;
import fabrica.utils.QualityUtils;

import java.util.ArrayList;

public class TargetHud extends UIGroup {
    public LocalEntity entity;
    /**
     * The last health value shown; setEntity sets -1 so that act refreshes the bar and the health
     * stat on the next frame.
     */
    private float lastHealth;
    /**
     * The action triggered from the icon: the first matching primary action, or else the first
     * matching secondary one; null when nothing matches.
     */
    public GroundAction mainAction;

    private final GameScreen game;
    /**
     * Order matters: only the first primary action to match becomes the main action, and the rest
     * become ordinary buttons.
     */
    private final ArrayList<GroundAction> primaryActions;
    /**
     * Secondary actions become main only when no primary action matched; their list order is the
     * order in which their buttons stack up from the bottom.
     */
    private final ArrayList<GroundAction> secondaryActions;
    public UIIcon icon;
    public UIIcon hairIcon;
    private final UIProgressBar healthBar;
    private final UIProgressBar energyBar;
    private final UIProgressBar weightBar;
    private UIGroup statsGroup;
    private final ItemPointsHud healthStats;
    private final ItemPointsHud damageStats;
    private final ItemPointsHud defenseStats;
    private final ItemPointsHud addLifeStats;
    private final ItemPointsHud addEnergyStats;
    private UILabel nameLabel;

    private final UIGroup actionGroup;

    private UILabel titleLabel;
    public final ContainerHud container;

    public TargetHud(GameScreen game) {
        this.game = game;

        primaryActions = new ArrayList<GroundAction>();
        primaryActions.add(new SwitchAction());
        primaryActions.add(new OpenAction());
        primaryActions.add(new ConsumeAction());
        primaryActions.add(new AttackAction());
        primaryActions.add(new TravelAction());

        secondaryActions = new ArrayList<GroundAction>();
        secondaryActions.add(new HealAction());
        secondaryActions.add(new ApplyAction());
        secondaryActions.add(new SellAction());
        secondaryActions.add(new TalkAction());
        secondaryActions.add(new RotateAction());
        secondaryActions.add(new PackAction());
        secondaryActions.add(new EquipAction());
        secondaryActions.add(new HoldAction());
        secondaryActions.add(new LabelAction());
        secondaryActions.add(new LinkAction());
        secondaryActions.add(new AttackEquippedAction(true));
        secondaryActions.add(new AttackEquippedAction(false));
        secondaryActions.add(new ThrowAction(true));
        secondaryActions.add(new ThrowAction(false));
        secondaryActions.add(new EquipSuggestionAction());
        secondaryActions.add(new RemoveAction());

        hitEnabled = false;
        visible = false;

        final UIGroup iconGroup = new UIGroup();
        iconGroup.touchabled = true;
        iconGroup.add(new UIImage(Assets.hud.panel));
        iconGroup.height.set(100);
        add(iconGroup);

        this.width.set(375);
        this.x.set(0, Position.LEFT);

        this.icon = new UIIcon();
        this.icon.x.set(0, Position.LEFT);
        this.icon.width.set(100);
        this.icon.height.set(100);
        add(this.icon);

        this.hairIcon = new UIIcon();
        this.hairIcon.x.set(0, Position.LEFT);
        this.hairIcon.width.set(100);
        this.hairIcon.height.set(100);
        add(this.hairIcon);

        // 375 - 100 - 2 = 273 pixels of bar to the right of the 100-wide icon.
        final float progressWidth = this.width.value - icon.width.value - 2;

        this.healthBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
        this.healthBar.foregroundColor.set(1.f, 0.f, 0.f, 1.f);
        this.healthBar.width.set(progressWidth);
        this.healthBar.height.set(50);
        this.healthBar.x.set(icon.width.value, Position.LEFT);
        // The bars stack up from the bottom: weight at 2 (25 high), energy at 25 (25 high), health
        // at 47 (50 high).
        this.healthBar.y.set(47, Position.BOTTOM);

        this.energyBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
        this.energyBar.foregroundColor.set(0.25f, 0.5f, 1.f, 1f);
        this.energyBar.width.set(progressWidth);
        this.energyBar.height.set(25);
        this.energyBar.x.set(icon.width.value, Position.LEFT);
        this.energyBar.y.set(25, Position.BOTTOM);

        this.weightBar = new UIProgressBar(Assets.hud.progressBarBack, Assets.hud.progressBarFront);
        this.weightBar.width.set(progressWidth);
        this.weightBar.height.set(25);
        this.weightBar.x.set(icon.width.value, Position.LEFT);
        this.weightBar.y.set(2, Position.BOTTOM);

        this.add(healthBar);
        this.add(energyBar);
        this.add(weightBar);

        statsGroup = new UIGroup();
        statsGroup.hitEnabled = false;
        statsGroup.x.set(icon.width.value, Position.LEFT);
        statsGroup.y.set(2, Position.BOTTOM);
        add(statsGroup);

        healthStats = new ItemPointsHud(ItemPointsHud.SkillType.Health);

        damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);

        defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);

        addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);

        addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);

        statsGroup.add(healthStats);
        statsGroup.add(damageStats);
        statsGroup.add(defenseStats);
        statsGroup.add(addLifeStats);
        statsGroup.add(addEnergyStats);

        nameLabel = new UILabel("", Assets.font.normal, true);
        healthBar.add(nameLabel);

        // ACTION GROUP
        actionGroup = new UIGroup();
        actionGroup.hitEnabled = false;
        // Action buttons stack above the 100-high icon row.
        actionGroup.y.set(icon.height.value, Position.BOTTOM);
        actionGroup.width.set(100);
        actionGroup.height.set(100);
        this.add(actionGroup);

        // CONTAINER
        final TabButton viewStyleButton = new TabButton(50, 50,
                Assets.hud.iconTabGrid);
        viewStyleButton.x.set(5, Position.RIGHT);
        viewStyleButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y,
                    int pointer) {
                // The button shows the icon of the mode a tap would switch to: grid while in list
                // mode, list while in grid mode.
                container.showAsList = !container.showAsList;
                viewStyleButton
                        .setIcon(container.showAsList ? Assets.hud.iconTabGrid
                                : Assets.hud.iconTabList);
                container.updateItems();
            }

        };

        final UIGroup header = new UIGroup();
        header.height.set(50);

        titleLabel = header.add(new UILabel("", Assets.font.normal, true));
        titleLabel.marginRight = 5;
        titleLabel.marginLeft = 5;
        header.add(viewStyleButton);

        // The container spans the full 375 width, and its header carries the title and the view
        // toggle; it stays hidden until setContainerVisible(true).
        container = new ContainerHud(width.value, header);
        container.marginBottom = 100;
        container.visible = false;
        container.showInventoryIcon = false;
        container.showEquipped = false;
        container.listener = new UIListener() {
            @Override
            public void onDrop(UIControl draggable, float x, float y) {
                // Drops are ignored when there is no selected entity, when the drag carries no
                // ItemState, or when the entity already owns the item.
                if (entity == null || !(draggable instanceof Dragging))
                    return;

                final Dragging dragging = (Dragging) draggable;
                final Object content = dragging.content;

                if (!(content instanceof ItemState))
                    return;

                final ItemState item = (ItemState) content;
                if (item.ownerId == entity.id.intValue())
                    return;

                final Dna itemDna = DnaMap.get(item.dnaId);

                // A stash container receives the item by transfer; otherwise an equippable item is
                // equipped onto the entity with carry false, and anything else is ignored.
                if (TargetHud.this.entity.dna.container != null
                        && TargetHud.this.entity.dna.container.stash) {
                    final Transfer transfer = new Transfer();
                    transfer.itemId = item.firstEntityId;
                    transfer.fromId = item.ownerId;
                    transfer.toId = entity.id;
                    transfer.toItemId = entity.id;
                    C.session.send(Events.Transfer,
                            transfer);
                } else if (itemDna.equip != 0) {
                    final Equip equip = new Equip();
                    equip.parentId = item.ownerId;
                    equip.itemId = item.firstEntityId;
                    equip.toId = entity.id;
                    equip.carry = false;
                    C.session.send(Events.Equip, equip);
                }
            }
        };

        this.add(container);
    }

    /**
     * Returns the number of matched actions. Per-entity extras are hidden first and shown again
     * only if the new target needs them.
     */
    public int setEntity(LocalEntity target) {
        weightBar.visible = false;
        energyBar.visible = false;
        hairIcon.visible = false;
        // A new target resets the attack action, closes the container and rebinds it; the same
        // entity with a changed DNA is reset and closed but keeps the binding.
        if (entity != target) {
            AttackAction.currentAttackAction = null;
            setContainerVisible(false);
            container.setEntity(target);
        } else if (entity != null && target != null
                && entity.dna != target.dna) {
            AttackAction.currentAttackAction = null;
            setContainerVisible(false);
        }

        entity = target;
        int actionCount = 0;
        float y = 0;
        // The HUD and main action are reset before the null check, so a null target leaves the HUD
        // hidden with no buttons and returns 0.
        visible = false;
        mainAction = null;
        actionGroup.clear();

        if (target == null)
            return actionCount;

        // The container lists equipped items only for modifiable DNAs.
        container.showEquipped = target.dna.modifiable;

        visible = true;

        // Caches the translated DNA name on the entity itself when it has none.
        if (target.name == null)
            target.name = Translate.translate(target.dna);

        // Quality 1 shows the plain name; any other quality goes through QualityUtils, and the
        // container title copies the result.
        if (target.state.quality == 1)
            nameLabel.setText(entity.name);
        else
            nameLabel.setText(QualityUtils.getName(entity.dna, entity.name,
                    entity.state.quality));
        titleLabel.setText(nameLabel.getText());

        lastHealth = -1;
        // The energy bar is shown only for DNAs with energy, and the weight bar only for DNAs with
        // a container.
        energyBar.visible = entity.dna.energy > 0;
        weightBar.visible = entity.dna.container != null;

        final float qualityFactor = entity.state.quality;

        healthStats.setValue(target.dna.health, false);
        // Heal stats scale with quality, e.g. healthHeal 10 at quality 2 shows 20; the health stat
        // starts at the DNA's health until act replaces it with the current health.
        addLifeStats.setValue(entity.dna.healthHeal * qualityFactor, true);
        addEnergyStats.setValue(entity.dna.energyHeal * qualityFactor, true);
        damageStats.setValue(entity.state.damage, true);
        defenseStats.setValue(entity.state.defense, true);

        // Stats are packed left in steps of 55, skipping hidden ones: with health and defense
        // visible but damage hidden, they sit at 0 and 55, and the hidden damage stat also sits at
        // 55.
        float statX = 0;
        final float step = 55;
        healthStats.x.set(statX, Position.LEFT);
        if (healthStats.visible)
            statX += step;

        damageStats.x.set(statX, Position.LEFT);
        if (damageStats.visible)
            statX += step;

        defenseStats.x.set(statX, Position.LEFT);
        if (defenseStats.visible)
            statX += step;

        addLifeStats.x.set(statX, Position.LEFT);
        if (addLifeStats.visible)
            statX += step;

        addEnergyStats.x.set(statX, Position.LEFT);
        if (addEnergyStats.visible)
            statX += step;

        statsGroup.invalidate();

        // Removes the previous main-action button from the icon before the DNA icon is set.
        icon.clear();
        icon.drawable = Assets.icons.findByDna(target.dna);
        // Hair is shown only for character-icon DNAs; hairIcon was hidden at the top of the
        // method.
        if (target.dna.iconIsChar) {
            hairIcon.drawable = Assets.icons.findByHairType(HairModel
                    .getFromId(target.state.hairModel));
            hairIcon.visible = true;
        }

        // Moderators and modifiable DNAs always have access. Clan security requires a matching
        // clan or a negative clanId on the target. Player security requires creatorId 0 or the
        // player's own id. Any other value allows access.
        boolean hasAccess = true;
        // Access defaults to true, so security types other than Clan and Player never block
        // actions.
        final LocalEntity player = C.context.player;
        if (player.isModerator())
            hasAccess = true;
        else if (!target.dna.modifiable) {
            if (target.dna.security == SecurityType.Clan) {
                if (target.state.clanId < 0
                        || target.state.clanId == player.state.clanId)
                    hasAccess = true;
                else
                    hasAccess = false;
            } else if (target.dna.security == SecurityType.Player) {
                if (target.state.creatorId == 0
                        || target.state.creatorId == player.state.id)
                    hasAccess = true;
                else
                    hasAccess = false;
            }
        }

        if (hasAccess) {

            // Passed to match and cleared after the first primary match, so only that action is
            // offered the main slot.
            boolean mainActionAvailable = true;

            for (final GroundAction action : primaryActions) {
                if (action.match(player, target, mainActionAvailable)) {
                    // Each matched button is positioned at the running y before it is known
                    // whether it goes into the icon or the action group.
                    action.button.y.set(y, Position.BOTTOM);

                    if (mainActionAvailable) {
                        mainAction = action;
                        icon.drawable = null;
                        // The main action's button replaces the entity icon inside the icon
                        // control and does not advance y.
                        icon.add(mainAction.button);
                    } else {
                        actionGroup.add(action.button);
                        y += action.button.height.value;

                    }

                    actionCount++;
                    mainActionAvailable = false;
                }
            }

            for (final GroundAction action : secondaryActions) {
                // Every matching secondary action gets a stacked button; e.g. with no primary
                // match and Talk then Rotate matching, Talk becomes main, the buttons sit at y 0
                // and at Talk's height, and 2 is returned.
                if (action.match(player, target, false)) {
                    action.button.y.set(y, Position.BOTTOM);
                    y += action.button.height.value;
                    actionGroup.add(action.button);

                    actionCount++;

                    if (mainAction == null)
                        mainAction = action;
                }
            }
        }

        return actionCount;
    }

    /**
     * Only entities whose DNA lists the Craft or View action get a CloseContainer act with their
     * id.
     */
    private void sendCloseContainer() {
        // close container.
        if (entity != null
                && (ActionType.match(entity.dna.actions,
                        ActionType.Craft) || ActionType.match(
                        entity.dna.actions, ActionType.View))) {
            C.session.send(Events.Act, new Act(
                    entity.id.intValue(), 0, Act.CloseContainer));
        }
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        if (entity != null) {
            // Health is updated only when the value changes, while the energy and weight bars are
            // recomputed every frame. Each bar position is the current value over the maximum,
            // e.g. 30 health of 120 gives 0.25.
            if (lastHealth != entity.state.health) {
                lastHealth = entity.state.health;
                healthBar.position = entity.state.health / entity.maxHealth;
                healthStats.setValue(entity.state.health, true);
            }
            if (energyBar.visible)
                energyBar.position = entity.state.energy / entity.maxEnergy;
            if (weightBar.visible)
                weightBar.position = entity.state.weight / entity.maxWeight;
            actionGroup.visible = !container.visible;
        }
    }

    /**
     * Every call clears the selected container item. Only an open-to-closed change sends the close
     * act and closes a visible recipe HUD; every other call, including closing a container that is
     * already closed, marks the container as changed.
     */
    public void setContainerVisible(boolean open) {
        ContainerHud.selectedItem = null;
        final boolean isClosing = container.visible && !open;
        container.visible = open;

        if (isClosing)
            sendCloseContainer();
        else
            container.containerChanged = true;

        if (isClosing && game.recipeHud.visible)
            game.recipeHud.close();
    }

    /**
     * The container counts as visible only while this HUD is visible too.
     */
    public boolean isContainerVisible() {
        return visible && container.visible;
    }
}
