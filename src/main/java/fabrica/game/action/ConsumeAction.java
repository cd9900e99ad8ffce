/*
 * Offers consuming a target on the ground, or using it as a cure. canExecute decides whether
 * either applies, then shows the target's icon with a life or energy badge when the main action is
 * available, or a plain hud icon otherwise. execute sends Act.Consume for the target.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class ConsumeAction extends GroundAction
{
	private final UIImage hudIcon = button.add(new UIImage());
	private final UIIcon icon = button.add(new UIIcon());
	private final UIIcon badge = button.add(new UIIcon());

	public ConsumeAction()
	{
		badge.setBounds(5, 5, 25, 25);
		badge.visible = false;
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target)
	{
		if (!button.checked && FloodManager.allowed(FloodManager.GroundAction))
		{
			// checked blocks a repeat send until canExecute resets it on its next pass.
			button.checked = true;
			// Act.Consume with modifier 0 acts on the target itself.
			C.session.send(Events.Act, new Act(target.id.intValue(), 0, Act.Consume));
			C.game.selectionHud.visible = false;

			reach(player, target, player.dna);
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		boolean result = false;
		button.checked = false;

		if (ActionType.match(target.dna.actions, ActionType.Consume))
		{
			boolean canConsume;
			// A positive consumedBy limits consuming to matching player groups; with 0, any player
			// that is not a zombie may consume.
			if (target.dna.consumedBy > 0)
				canConsume = Group.match(player.dna.group, target.dna.consumedBy);
			else
				canConsume = !player.isPlayerZombie();

			if (canConsume)
			{
				if (mainActionAvailable)
				{
					// Define an icon and a badge for this action (add life, add energy, etc).
					if (target.dna.healthHeal > target.dna.energyHeal)
						badge.drawable = Assets.icons.badgeAddLife;
					else
						badge.drawable = Assets.icons.badgeAddEnergy;

					icon.drawable = Assets.icons.findByDna(target.dna);

					hudIcon.visible = false;
					icon.visible = true;
					badge.visible = true;
				} else
				{
					// Ties go to energy: healthHeal 20 and energyHeal 20 pick the energy icon,
					// here and in the badge above.
					if (target.dna.healthHeal > target.dna.energyHeal)
						hudIcon.drawable = Assets.hud.iconAddLife;
					else
						hudIcon.drawable = Assets.hud.iconAddEnergy;

					hudIcon.visible = true;
					icon.visible = false;
					badge.visible = false;
				}

				result = true;
			}
		} else if (ActionType.match(target.dna.actions, ActionType.Cure) && player.dna.curedDna > 0)
		{
			// The cure branch needs a positive curedDna on the player and shows the life icon or
			// badge in both forms.
			if (mainActionAvailable)
			{
				// Define an icon and a badge for this action (add life, add energy, etc).
				badge.drawable = Assets.icons.badgeAddLife;
				icon.drawable = Assets.icons.findByDna(target.dna);

				hudIcon.visible = false;
				icon.visible = true;
				badge.visible = true;
			} else
			{
				hudIcon.drawable = Assets.hud.iconAddLife;

				hudIcon.visible = true;
				icon.visible = false;
				badge.visible = false;
			}

			result = true;
		}

		return result;
	}
}
