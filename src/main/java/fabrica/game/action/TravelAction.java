/*
 * Ground action offered, when the main action is available, for targets whose DNA lists travel
 * destinations. execute toggles the travel HUD, opening it on the target or closing it.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;

public class TravelAction extends GroundAction {
	// Common:
	private final UIIcon icon;
	private final UIIcon badge;

	public TravelAction() {
		icon = button.add(new UIIcon());
		badge = button.add(new UIIcon(Assets.icons.badgeSwitch));
		badge.setBounds(5, 5, 25, 25);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target) {
		if (C.game.travelHud.visible) {
			C.game.travelHud.close();
		} else {
			C.game.travelHud.open(target);
		}

		// The button never stays checked, because the action only toggles a HUD and sends nothing.
		button.checked = false;
		C.game.selectionHud.visible = false;
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean result = false;

		if (!player.isPlayerZombie()) {
  		button.checked = false;
  
  		if (mainActionAvailable) {
  			if (target.dna.travel.length > 0) {
  				icon.drawable = Assets.icons.findByDna(target.dna);
  				result = true;
  			}
  		}
		}

		return result;
	}
}
