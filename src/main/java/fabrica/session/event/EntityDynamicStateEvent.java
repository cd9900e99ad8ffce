/*
 * Records the maximum health and energy the server sends for a known entity and marks that the
 * entity now has this data; updates for ids with no local entity are dropped without logging.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.EntityDynamicState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class EntityDynamicStateEvent extends Event<ClientSession, EntityDynamicState> {

	public EntityDynamicStateEvent() {
		super(Events.EntityDynamicStateUpdate, new EntityDynamicState());
	}

	@Override
	public void onTriggered(ClientSession client, EntityDynamicState in) {
		LocalEntity target = C.context.getEntity(in.id);
		if (target != null) {
			target.hasDynamicState = true;
			target.maxHealth = in.maxHealth;
			target.maxEnergy = in.maxEnergy;
		}
	}

}
