/*
 * Copies the player's objective progress into the current context, then asks the skills display
 * and the next-objective display to refresh if a game is running; without C.game only the data is
 * stored.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.quest.ObjectiveStateList;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ObjectiveStatesEvent extends Event<ClientSession, ObjectiveStateList> {

	public ObjectiveStatesEvent() {
		super(Events.ObjectiveStates, new ObjectiveStateList());
	}

	@Override
	public void onTriggered(ClientSession session, ObjectiveStateList data) {
		C.context.objectives.copyFrom(data);
		if (C.game != null) {
			C.game.playerHud.skillsHud.requestUpdate = true;
			C.game.nextObjectiveHud.requestNextObjective = true;
		}
	}
}
