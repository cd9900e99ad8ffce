/*
 * Offers the ground action of applying an equipped item from the player's container to a target.
 * canExecute picks the first equipped item that is equippable, present in the container and usable
 * on the target, then sets the button's icon and badge and stores the item. execute sends
 * Act.Apply with that item, so it relies on an earlier canExecute that returned true.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class ApplyAction extends GroundAction
{
	/**
	 * Still points at the last item examined even when canExecute returns false.
	 */
	private ItemState modifierItem;
	private Dna itemDna;

	private final UIIcon icon = button.add(new UIIcon());
	private final UIIcon badge = button.add(new UIIcon(Assets.icons.badgeAddLife));

	public ApplyAction()
	{
		badge.setBounds(5, 5, 25, 25);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target)
	{
		// checked blocks a second send until canExecute clears it on its next pass.
		if (!button.checked && FloodManager.allowed(FloodManager.GroundAction))
		{
			button.checked = true;
			reach(player, target, player.dna);

			C.session.send(Events.Act, new Act(target.id.intValue(), modifierItem.firstEntityId, Act.Apply));

			C.game.selectionHud.visible = false;
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		boolean result = false;
		button.checked = false;

		if (player.canModify(target))
		{
			if (player.containerState == null)
				Log.e("ApplyAction: Player containerState was not initialized!");
			else
			{
				button.checked = false;

				int index;
				for (index = 0; index < player.state.equippedDnas.size; index++)
				{
					itemDna = DnaMap.get(player.state.equippedDnas.items[index].dnaId);
					if (itemDna.equip == 0)
						continue;

					modifierItem = player.containerState.findByDnaId(itemDna.id);
					if (modifierItem == null)
						continue;

					icon.drawable = Assets.icons.findByDna(itemDna);

					// Cure takes precedence over Infect, then Inject. An item with Cure and Inject
					// on a target with curedDna 0 gets the energy badge; with no match the loop
					// moves on to the next equipped item.
					if (!ActionType.match(itemDna.actions, ActionType.Cure) || target.dna.curedDna <= 0)
					{
						if (!ActionType.match(itemDna.actions, ActionType.Infect) || target.dna.infectedDna <= 0)
						{
							if (ActionType.match(itemDna.actions, ActionType.Inject))
							{
								badge.drawable = Assets.icons.badgeAddEnergy;
								refresh();
								return true;
							}
						} else
						{
							badge.drawable = Assets.icons.badgeInfect;
							refresh();
							return true;
						}
					} else
					{
						badge.drawable = Assets.icons.badgeAddLife;
						refresh();
						return true;
					}
				}
			}
		}
		return result;
	}
}
