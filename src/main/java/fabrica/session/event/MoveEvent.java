/*
 * Stores a server-ordered position as a teleport target on the named entity, leaving the jump
 * itself to code that reads entity.teleport; unknown ids are ignored.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Move;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class MoveEvent extends Event<ClientSession, Move> {

	public MoveEvent() {
		super(Events.Move, new Move());
	}

	@Override
	public void onTriggered(ClientSession client, Move in) {
		LocalEntity entity = C.context.getEntity(in.id);
		if (entity == null) {
			return;
		}
		// A new Move is made each time, so the stored target holds only x and y and is not the
		// message object passed in.
		entity.teleport = new Move();
		entity.teleport.x = in.x;
		entity.teleport.y = in.y;
	}

}
