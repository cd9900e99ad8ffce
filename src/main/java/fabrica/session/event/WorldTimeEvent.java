/*
 * Forwards the server's world time to the current context's environment, which does all the
 * handling; C.context must be set before this message arrives.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.world.WorldTime;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class WorldTimeEvent extends Event<ClientSession, WorldTime> {

	public WorldTimeEvent() {
		super(Events.WorldTime, new WorldTime());
	}

	@Override
	public void onTriggered(ClientSession session, WorldTime data) {
		C.context.environment.onWorldTimeUpdate(data);
	}

}
