/*
 * Item action for the player's own container: the icon shows Cure or Inject, and execute sends
 * Act.Consume for the item.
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

public class ApplyItemAction implements ItemAction
{
	@Override
	public Drawable getIcon(LocalEntity entity, ItemState itemState)
	{
		if (entity == C.context.player)
		{
			Dna dna = DnaMap.get(itemState.dnaId);

			// Cure wins when the item has both actions, but only while the player's curedDna is
			// positive; otherwise Inject is shown, else there is no icon (null), as for any other
			// entity.
			if (ActionType.match(dna.actions, ActionType.Cure) && entity.dna.curedDna > 0)
				return Assets.hud.iconCure;
			if (ActionType.match(dna.actions, ActionType.Inject))
				return Assets.hud.iconInject;
		}

		return null;
	}

	@Override
	public void execute(LocalEntity actor, ItemState itemState)
	{
		// Sends Act.Consume with the item's entity and owner ids, the same message
		// ConsumeItemAction sends.
		C.session.send(Events.Act, new Act(itemState.firstEntityId, itemState.ownerId, Act.Consume));
	}
}
