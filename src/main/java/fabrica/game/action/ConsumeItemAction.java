/*
 * Item action for consumable items in the player's own container: the icon shows whether the item
 * restores more life or energy, and execute sends Act.Consume.
 */
package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

public class ConsumeItemAction implements ItemAction
{
	@Override
	public Drawable getIcon(LocalEntity entity, ItemState itemState)
	{
		if (entity == C.context.player)
		{
			Dna dna = DnaMap.get(itemState.dnaId);
			if (ActionType.match(dna.actions, ActionType.Consume))
			{
				// Define an icon and a badge for this action (add life, add
				// energy, etc)
				if (dna.healthHeal > dna.energyHeal)
					return Assets.hud.iconAddLife;
				// Also reached on a tie, so healthHeal 10 with energyHeal 10 shows the energy
				// icon.
				return Assets.hud.iconAddEnergy;
			}
		}

		// There is no icon for other entities or for items without the Consume action.
		return null;
	}

	@Override
	public void execute(LocalEntity actor, ItemState itemState)
	{
		// Same Act.Consume message as ApplyItemAction.
		C.session.send(Events.Act, new Act(itemState.firstEntityId, itemState.ownerId, Act.Consume));
	}
}
