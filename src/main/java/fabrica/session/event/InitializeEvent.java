/*
 * Builds a new game context from the server's initial state, filling in the player's entity, its
 * container, skills and objectives, then hands it to C.startNewGameContext. The context is fully
 * filled before that last call, so it is complete when it becomes current.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.session.InitialState;
import fabrica.game.GameContext;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class InitializeEvent extends Event<ClientSession, InitialState> {

	public InitializeEvent() {
		super(Events.Initialize, new InitialState());
	}

	@Override
	public void onTriggered(ClientSession client, InitialState in) {
		if (Log.verbose) {
			Log.v("Initialize event: " + in.mapState.mapName);
		}
		C.userFlags = in.userFlags;
		GameContext newContext = new GameContext(in.character.name, in.mapState);

		EntityState state = new EntityState();
		state.copyFrom(in.character.modifiedStates, in.character, true);
		LocalEntity entity = new LocalEntity(state, DnaMap.get(state.dnaId));

		newContext.addEntity(entity);
		// The player entity is both registered among the context's entities and kept as its
		// player, so lookups by id and the player field reach the same object.
		newContext.player = entity;
		newContext.player.containerState = new ContainerState();
		newContext.player.containerState.copyFrom(in.containerState);

		newContext.skillState.copyFrom(in.skillState);
		newContext.objectives.copyFrom(in.objectives);

		// C.game can be null here, so the update request is set only when a game exists.
		if (C.game != null) {
			C.game.requestContextUpdate = true;
		}
		if (Log.verbose) {
			Log.v("Initializing " + newContext.getEntity(entity.id) + " quests:" + newContext.objectives.size
					+ " credits:" + newContext.player.state.credits);
		}
		C.startNewGameContext(newContext);
	}

}
