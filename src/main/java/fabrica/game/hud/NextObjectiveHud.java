/*
 * Shows a tappable banner for the first primary objective the player has not finished. Zombie
 * players only see the dead objective, and human players see every other one. Setting
 * requestNextObjective, or constructing the banner, runs refresh on the next act. refresh scans
 * objectives against the player's progress and calls select; update then fills in the icon and
 * text, or closes the banner when nothing qualifies. Tapping opens the quest tab through the
 * player HUD and hides the banner.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.Constants;
import fabrica.Credit;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveState;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;

public class NextObjectiveHud extends UIButton {
	public short currentDnaId;
	public Objective nextObjective;

	public boolean requestNextObjective;
	private boolean requestUpdate;
	
	private final UIIcon icon;
	private final UILabel name;
	
	public NextObjectiveHud() {
		super(null, Assets.hud.iconButtonUp);
		setBounds(0, 0, 400, 70);

		enabled = false;
		visible = false;
		
		icon = add(new UIIcon());
		icon.setBounds(5, 45, 50, 50);
		icon.y.set(10, Position.TOP);
		
		name = add(new UILabel("", Assets.font.normal));
		name.wrap = true;
		name.x.set(65, Position.LEFT);
		name.y.set(10, Position.TOP);

		listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.game.playerHud.openQuests();
				NextObjectiveHud.this.close();
			}
		};
		
		refresh();
	}
	
	private void refresh() {
		requestNextObjective = false;
		nextObjective = null;
		requestUpdate = true;
		
		// When context, objective states or the helper setting is missing, nextObjective stays
		// null while requestUpdate is true, so the next update closes the banner.
		if (C.context == null || C.context.objectives == null || !C.settings.showHelpers) return;
		
		boolean isPlayerZombie = C.context.player.isPlayerZombie();
		
		for (Objective objective : C.objectives.values()) {
			// Filter: objective 0 is only for zombies, all others only for humans
			if (isPlayerZombie ? objective.id != Constants.DEAD_OBJECTIVE_ID : objective.id == Constants.DEAD_OBJECTIVE_ID) continue;
			if (!objective.primary) continue;

			// Check if it is done
			boolean completed = false;
			for (int i = 0; i < C.context.objectives.size; i++) {
				ObjectiveState os = C.context.objectives.items[i];
				// An objective with no matching state counts as unfinished; amountCompleted 3
				// against amountRequired 5 also keeps it selectable.
				if (os.id == objective.id && os.amountCompleted >= objective.amountRequired) {
					completed = true;
					break;
				}
			}
			
			if (!completed) {
				select(objective);
				return;
			}
		}
	}
	
	@Override
	protected void act(float dt) {
		if (requestNextObjective) refresh();
		if (requestUpdate) update();
		
		super.act(dt);
	}

	public void select(Objective objective) {
		nextObjective = objective;

		requestUpdate = true;
		
		visible = true;
		enabled = true;
	}
	
	private void update() {
		requestUpdate = false;
		
		currentDnaId = 0;

		if (nextObjective != null) {
			enabled = true;
			visible = true;
			
			// Objectives without DNA ids fall back to the player's own DNA icon, and currentDnaId
			// stays 0.
			if (nextObjective.dnaIds.length == 0) {
				icon.drawable = Assets.icons.findByDna(C.context.player.dna);
			} else {
				currentDnaId = nextObjective.dnaIds[0];
				icon.drawable = Assets.icons.findByDna(DnaMap.get(currentDnaId));
			}
			
			String text = Translate.translate("Objective." + nextObjective.getKey());
			if (nextObjective.credits > 0) text += "\n+ " + new Credit(nextObjective.credits);
			name.setText(text);
			// Grows the button to fit wrapped text, so a 90-pixel text height gives height 100;
			// text of 70 or less leaves the height unchanged.
			if (name.getTextHeight() > 70) height.set(10 + name.getTextHeight());
			
			invalidate();
		} else {
			close();
		}
	}

	public void close() {
		visible = false;
		enabled = false;
		nextObjective = null;
	}
}
