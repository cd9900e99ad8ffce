/*
 * Shows a scrollable list of the player's five skills followed by the objectives not yet
 * completed, each drawn by a row type chosen from the item's class. act rebuilds the list whenever
 * requestUpdate is set, which happens at construction and each time the hud is shown.
 * creditChanged only refreshes the existing rows, so prices and completion are evaluated again.
 * Skill rows send a SkillUpgrade event to the session, and objective rows pass taps to the
 * next-objective hud.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.Events;
import fabrica.Credit;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.quest.ObjectiveStateList;
import fabrica.api.skill.Skill;
import fabrica.api.skill.SkillState;
import fabrica.api.skill.SkillUpgrade;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.FloodManager;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class SkillsHud extends UIGroup {

    private UIListView<Object> listView;
    /**
     * Starts true so the first act fills the list; refresh clears it.
     */
    public boolean requestUpdate = true;
    /**
     * A public flag; act resets it and refreshes the rows' contents without rebuilding the item
     * list.
     */
    public boolean creditChanged;

    public SkillsHud() {
        hitEnabled = true;
        touchabled = true;
        // panel
        add(new UIImage(Assets.hud.panel));
        // listener
        listener = new UIListener() {
            @Override
            public void onShow(UIControl sender) {
                requestUpdate = true;
            }
        };
        // skills and objectives list
        listView = new UIListView<Object>() {
            @Override
            protected UICollectionViewItem<Object> createViewItem(Object item) {
                if (item instanceof Skill) {
                    return new SkillViewItem();
                } else if (item instanceof ObjectiveItem) {
                    return new ObjectiveViewItem();
                }
                return null;
            }
        };
        UIScrollView scrollView = new UIScrollView(listView);
        scrollView.margin(2);
        scrollView.y.set(0, Position.BOTTOM);
        add(scrollView);
    }

    /**
     * The rebuild runs before the credit refresh, so when both flags are set the credit refresh
     * applies to the newly built rows.
     */
    @Override
    protected void act(float dt) {
        if (requestUpdate) {
            refresh(C.context.skillState, C.context.objectives);
        }
        if (creditChanged) {
            creditChanged = false;
            listView.refreshContent();
        }
        super.act(dt);
    }

    /**
     * The five skills always come first in fixed order, then objectives in the iteration order of
     * C.objectives.
     */
    private void refresh(SkillState skillState, ObjectiveStateList objectiveStateList) {
        requestUpdate = false;

        ArrayList<Object> items = new ArrayList<Object>();
        items.add(skillState.strength);
        items.add(skillState.defense);
        items.add(skillState.aim);
        items.add(skillState.maxHealth);
        items.add(skillState.maxEnergy);

        boolean isPlayerZombie = C.context.player.isPlayerZombie();
        ArrayList<ObjectiveItem> completedObjectives = new ArrayList<ObjectiveItem>();
        for (Objective objective : C.objectives.values()) {
            // A zombie player sees only the dead objective; a living player sees every objective
            // except that one.
            if (isPlayerZombie ? (objective.id != Constants.DEAD_OBJECTIVE_ID) : (objective.id == Constants.DEAD_OBJECTIVE_ID)) {
                continue;
            }
            ObjectiveItem objectiveItem = new ObjectiveItem();
            objectiveItem.objective = objective;
            objectiveItem.completed = false;
            // Linear search for the state with the same id; an objective with no state stays
            // incomplete with a null state, which ObjectiveViewItem handles.
            for (int i = 0; i < objectiveStateList.size; i++) {
                ObjectiveState objectiveState = objectiveStateList.items[i];
                if (objectiveState.id == objective.id) {
                    objectiveItem.state = objectiveState;
                    // Complete once amountCompleted reaches amountRequired, e.g. 10 of 10.
                    objectiveItem.completed = objectiveState.amountCompleted >= objective.amountRequired;
                    break;
                }
            }
            // Only incomplete objectives go into the list shown to the player.
            if (objectiveItem.completed) {
                completedObjectives.add(objectiveItem);
            } else {
                items.add(objectiveItem);
            }
        }
        listView.setItems(items);
    }

    /**
     * Pairs an objective definition with the player's progress state, which may be null.
     */
    private class ObjectiveItem {
        Objective objective;
        ObjectiveState state;
        boolean completed;
    }

    /**
     * Row for one ObjectiveItem showing an icon, wrapped text with any credit reward, and a check
     * badge; a tap selects its objective in the next-objective hud.
     */
    private class ObjectiveViewItem extends UICollectionViewItemButton<Object> {

        private final UIIcon icon;
        private final UILabel name;
        private final UIIcon checkBox;

        public ObjectiveViewItem() {
            super(Assets.hud.panel, Assets.hud.iconButtonDown);
            setSize(290, 105);
            marginLeft = 5;
            marginBottom = 5;
            // background
            add(new UIImage(Assets.hud.panel));
            // icon
            icon = add(new UIIcon());
            icon.setBounds(5, 45, 50, 50);
            icon.y.set(10, Position.TOP);
            // name
            name = add(new UILabel("", Assets.font.normal));
            name.wrap = true;
            name.x.set(65, Position.LEFT);
            name.y.set(10, Position.TOP);
            name.width.set(200);
            // check box
            checkBox = add(new UIIcon(Assets.icons.badgeCheckOff));
            checkBox.setBounds(10, 5, 25, 25);
            checkBox.y.set(60, Position.TOP);
            // configure
            setGroupHeader(false);
            listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    C.game.nextObjectiveHud.select(((ObjectiveItem) item).objective);
                }
            };
        }

        /**
         * The row fills itself from the item as soon as it is bound.
         */
        @Override
        public void init(UICollectionView<Object> owner, Object item) {
            super.init(owner, item);
            refresh();
        }

        /**
         * Objectives without Dna ids use the player's own icon; otherwise the first listed Dna's
         * icon is used.
         */
        @Override
        public void refresh() {
            ObjectiveItem oi = (ObjectiveItem) item;
            if (oi.objective.dnaIds.length == 0) {
                icon.drawable = Assets.icons.findByDna(C.context.player.dna);
            } else {
                icon.drawable = Assets.icons.findByDna(DnaMap.get(oi.objective.dnaIds[0]));
            }
            // Finished objectives show full opacity and the checked badge and are disabled;
            // unfinished ones are dimmed and stay tappable.
            if (oi.state != null && oi.state.amountCompleted >= oi.objective.amountRequired) {
                icon.opacity = 1F;
                checkBox.drawable = Assets.icons.badgeCheckOn;
                enabled = false;
            } else {
                icon.opacity = 0.5F;
                enabled = true;
            }
            String text = Translate.translate("Objective." + oi.objective.getKey());
            // A positive reward appends a second line of "+ " followed by the formatted credit
            // amount.
            if (oi.objective.credits > 0)
                text += "\n+ " + new Credit(oi.objective.credits);

            name.setText(text);
            // Text longer than 30 characters grows the row from 105 to 150 pixels to fit the
            // wrapped lines.
            if (text.length() > 30)
                height.set(150);
        }
    }

    /**
     * Row for one Skill showing an icon, the name with its level, the current value, the
     * next-level description and a priced upgrade button.
     */
    private class SkillViewItem extends UICollectionViewItemGroup<Object> {

        private final UIImage icon;
        private final UILabel name;
        private final UILabel description;
        private final UIButton upgradeButton;
        private final UILabel upgradeButtonLabel;
        private final UILabel currentLevelLabel;

        public SkillViewItem() {
            setSize(290, 150);
            marginBottom = 5;
            // background
            add(new UIImage(Assets.hud.progressBarBack));
            // icon
            icon = add(new UIImage());
            icon.setBounds(5, 45, 50, 50);
            icon.y.set(5, Position.TOP);
            // name
            name = add(new UILabel("", Assets.font.normal));
            name.x.set(65, Position.LEFT);
            name.y.set(15, Position.TOP);
            // description
            description = add(new UILabel("", Assets.font.light));
            description.wrap = true;
            description.x.set(65, Position.LEFT);
            description.y.set(40, Position.TOP);
            description.setSize(210, 30);
            description.color(150, 160, 170);
            // upgrade button
            upgradeButton = add(new UIButton(Assets.hud.buttonItemSelectedUp, Assets.hud.buttonItemSelectedDown));
            upgradeButton.setBounds(140, 10, 130, 55);
            upgradeButton.x.set(5, Position.RIGHT);
            upgradeButton.color(0, 200, 0);
            upgradeButton.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    // When FloodManager refuses, the tap does nothing.
                    if (FloodManager.allowed(FloodManager.ContainerAction)) {
                        // Disables and dims the button at once so another tap cannot send again
                        // before the rows refresh; the event carries only the skill's name.
                        upgradeButton.enabled = false;
                        upgradeButton.opacity = 0.5F;
                        C.session.send(Events.SkillUpgrade, new SkillUpgrade(((Skill) item).name));
                    }
                }
            };
            upgradeButtonLabel = upgradeButton.add(new UILabel("", Assets.font.normal, true));
            // current level panel
            UIImage levelPanel = add(new UIImage(Assets.hud.panel));
            levelPanel.setBounds(5, 5, 140, 60);
            currentLevelLabel = levelPanel.add(new UILabel("", Assets.font.normal, true));
            currentLevelLabel.color(150, 160, 170);
        }

        @Override
        public void init(UICollectionView<Object> owner, Object item) {
            super.init(owner, item);
            refresh();
        }

        /**
         * Values come from the skill applied to the player's Dna: getValue for the current-level
         * label and getUpgradedValue for the next-level description.
         */
        @Override
        public void refresh() {
            Skill skill = (Skill) item;
            // icon
            icon.drawable = Assets.hud.findBySkillType(skill);
            // name
            String skillName = Translate.translate("Skill." + skill.name);
            String level = Translate.translateFormat("Skill.Level", skill.level);
            name.setText(String.format("%s %s", skillName, level));
            // current level
            currentLevelLabel.setText(Translate.translateFormat("Skill." + skill.name + ".Value", skill.getValue(C.context.player.dna)));
            // description
            if (skill.canUpgrade()) {
                // For an upgradable skill, the description shows the value after upgrading.
                description.setText(Translate.translateFormat("Skill." + skill.name + ".Description", skill.getUpgradedValue(C.context.player.dna)));
                // upgrade button
                upgradeButtonLabel.setText(skill.getUpgradePrice().toString());
                // Enabled only when the player holds at least the upgrade price, e.g. a price of
                // 200 against 150 credits leaves it dimmed and disabled.
                if (skill.getUpgradePrice().getInt() > C.getPlayerCredits()) {
                    upgradeButton.enabled = false;
                    upgradeButton.opacity = 0.5F;
                } else {
                    upgradeButton.enabled = true;
                    upgradeButton.opacity = 1F;
                }
            } else {
                // At max level the button is hidden and the description shows the max-level text
                // instead of a next value.
                upgradeButton.visible = false;
                // max level
                description.setText(Translate.translateFormat("Skill.Max"));
            }
            invalidate();
        }
    }
}
