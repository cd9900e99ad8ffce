/*
 * Marks each listed entity for removal instead of removing it at once, leaving the removal to code
 * that reads markedToRemove; ids with no local entity are skipped.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.IdentifiableList;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class EntityRemoveEvent extends Event<ClientSession, IdentifiableList> {

	public EntityRemoveEvent() {
		super(Events.EntityRemove, new IdentifiableList());
	}

	@Override
	public void onTriggered(ClientSession client, IdentifiableList in) {
		// The loop is bounded by in.size, not by the length of items.
		for (int i = 0; i < in.size; ++i) {
			LocalEntity entity = C.context.getEntity(in.items[i]);
			if (entity != null) {
				entity.markedToRemove = true;
			}
		}
	}

}
