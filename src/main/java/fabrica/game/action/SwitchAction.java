/*
 * Ground action that switches a target into the DNA named by its switchDna field. canExecute
 * offers it with that DNA's icon whenever switchDna is positive. execute, rate-limited by
 * FloodManager, walks the player toward the target, sends a Switch act carrying the new DNA id and
 * hides the selection HUD.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class SwitchAction extends GroundAction {
	// Common:
	private final UIIcon icon;
	private final UIIcon badge;

	public SwitchAction() {
		icon = button.add(new UIIcon());
		badge = button.add(new UIIcon(Assets.icons.badgeSwitch));
		badge.setBounds(5, 5, 25, 25);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target) {
		// The checked flag blocks repeated sends until canExecute clears it on the next refresh.
		if (!button.checked) {
			if (FloodManager.allowed(FloodManager.GroundAction)) {
				button.checked = true;
				reach(player, target, player.dna);
				C.session.send(Events.Act, new Act(target.id, target.dna.switchDna, Act.Switch));
				C.game.selectionHud.visible = false;
			}
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean result = false;
		button.checked = false;

		if (target.dna.switchDna > 0) {
			Dna targetDna = DnaMap.get(target.dna.switchDna);
			icon.drawable = Assets.icons.findByDna(targetDna);
			result = true;
		}

		return result;
	}
}
