/*
 * Merges a server state update into the matching local entity and flags it for a state refresh; an
 * update for an id not yet added is logged and dropped.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class EntityUpdateEvent extends Event<ClientSession, EntityState> {

	public EntityUpdateEvent() {
		super(Events.EntityUpdate, new EntityState());
	}

	@Override
	public void onTriggered(ClientSession client, EntityState in) {
		LocalEntity entity = C.context.getEntity(in.id);
		if (entity != null) {
			// The merge and the flag are set under the state's lock, so code holding the same lock
			// sees both together; false selects the merge mode, unlike the true used when a new
			// state is built.
			synchronized (entity.state) {
				entity.state.copyFrom(in.modifiedStates, in, false);
				entity.requestStateChange = true;
			}
		} else {
			Log.e("Warning: entity " + in.id + " being updated before added");
		}
	}

}
