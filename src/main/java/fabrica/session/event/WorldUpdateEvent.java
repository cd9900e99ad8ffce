/*
 * Forwards a world state update to the current context's environment, which applies it; this
 * handler adds no checks, so C.context must exist.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.world.WorldState;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class WorldUpdateEvent extends Event<ClientSession, WorldState> {

	public WorldUpdateEvent() {
		super(Events.WorldUpdate, new WorldState());
	}

	@Override
	public void onTriggered(ClientSession client, WorldState in) {
		C.context.environment.onWorldUpdated(in);
	}

}
