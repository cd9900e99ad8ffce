/*
 * Copies a container snapshot from the server onto the entity it names and flags that entity so
 * its container view is refreshed later; unknown ids are only logged, and only in verbose mode.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.ContainerState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class ContainerStateEvent extends Event<ClientSession, ContainerState> {

	public ContainerStateEvent() {
		super(Events.ContainerState, new ContainerState());
	}

	@Override
	public void onTriggered(ClientSession client, ContainerState in) {
		LocalEntity viewing = C.context.getEntity(in.id);
		if (viewing != null) {
			// The container object is created once per entity and then reused, so later snapshots
			// are copied into the same object instead of replacing it.
			if (viewing.containerState == null) {
				viewing.containerState = new ContainerState();
			}
			viewing.containerState.copyFrom(in);
			viewing.requestContainerStateChange = true;
		} else {
			if (Log.verbose) {
				Log.e("ContainerStateEvent entity with id " + in.id + " not found!");
			}
		}
	}

}
