/*
 * Applies an item update to the matching item in the player's container, found by its first entity
 * id, then flags the container display and refreshes any current attack action; items not in the
 * container are ignored.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.ItemState;
import fabrica.game.action.AttackAction;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ItemStateUpdateEvent extends Event<ClientSession, ItemState> {

	public ItemStateUpdateEvent() {
		super(Events.ItemStateUpdate, new ItemState());
	}

	@Override
	public void onTriggered(ClientSession client, ItemState in) {
		ItemState myItem = C.context.player.containerState.findByFirstEntityId(in.firstEntityId);
		if (myItem != null) {
			myItem.copyFrom(in);
			C.game.playerHud.container.itemChanged = true;
			if (AttackAction.currentAttackAction != null) {
				AttackAction.currentAttackAction.refresh();
			}
		}
	}

}
