/*
 * Creates a local entity for each entity the server announces, built from a new state copied from
 * the message and the dna found for its dnaId.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class EntityAddEvent extends Event<ClientSession, EntityState> {

	public EntityAddEvent() {
		super(Events.EntityAdd, new EntityState());
	}

	@Override
	public void onTriggered(ClientSession client, EntityState in) {
		// The player's entity is created by InitializeEvent, so an add message for that id is
		// ignored.
		if (C.context.player.id != in.id) {
			LocalEntity existing = C.context.getEntity(in.id);
			if (existing == null) {
				EntityState state = new EntityState();
				state.copyFrom(in.modifiedStates, in, true);
				LocalEntity entity = new LocalEntity(state, DnaMap.get(state.dnaId));
				C.context.addEntity(entity);
			} else {
				Log.e("Warning: entity " + in.id + " added more than once");
				synchronized (existing.state) {
					existing.state.copyFrom(in.modifiedStates, in, false);
					existing.requestStateChange = true;
				}
			}
		}
	}

}
