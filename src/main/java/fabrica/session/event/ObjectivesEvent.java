/*
 * Rebuilds the global objective table from the server's full list, keyed by objective id, so
 * objectives absent from the message are dropped and the latest list always replaces the previous
 * one.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveList;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ObjectivesEvent extends Event<ClientSession, ObjectiveList> {

	public ObjectivesEvent() {
		super(Events.Objectives, new ObjectiveList());
	}

	@Override
	public void onTriggered(ClientSession client, ObjectiveList in) {
		C.objectives.clear();
		for (int i = 0; i < in.items.length; ++i) {
			Objective o = in.items[i];
			C.objectives.put(o.id, o);
		}
	}

}
