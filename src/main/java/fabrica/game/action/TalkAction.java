/*
 * Ground action for targets whose DNA actions include Talk: execute walks the player toward the
 * target, sends a Talk act with no DNA id, hides the selection HUD and opens the talk HUD on that
 * target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class TalkAction extends GroundAction {
	// Common:
	private final UIImage icon;

	public TalkAction() {
		icon = button.add(new UIImage());
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target) {
		if (!button.checked) {
			button.checked = true;
			reach(player, target, player.dna);
			C.session.send(Events.Act, new Act(target.id, 0, Act.Talk));
			C.game.selectionHud.visible = false;
			C.game.talkHud.open(target);
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean result = false;

		// Zombie players cannot talk, and the target must list the Talk action flag.
		if (!player.isPlayerZombie() && ActionType.match(target.dna.actions, ActionType.Talk)) {
			// The button is unchecked only when the action is offered, so a pressed button stays
			// checked while talking is unavailable.
			button.checked = false;
			icon.drawable = Assets.hud.iconTalk;
			result = true;
		}

		return result;
	}
}
