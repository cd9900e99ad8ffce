/*
 * Applies a reaction code from the server to the named entity and, for a respawn, fades in the
 * game screen with a notification even when no local entity matches.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Reaction;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ReactionEvent extends Event<ClientSession, Reaction> {

	public ReactionEvent() {
		super(Events.Reaction, new Reaction());
	}

	@Override
	public void onTriggered(ClientSession client, Reaction in) {
		LocalEntity entity = C.context.getEntity(in.id);
		if (entity != null) {
			// Spawn, Panic and Explode set dedicated fields, and any other code goes to nextReaction.
			if (in.reaction == Reaction.Spawn) {
				entity.reactionState = in.reaction;
			} else if (in.reaction == Reaction.Panic) {
				// A panic starts a fixed timer of 10.0 instead of storing the code.
				entity.panicTimer = 10.0f;
			} else if (in.reaction == Reaction.Explode) {
				entity.explode = true;
			} else {
				entity.nextReaction = in.reaction;
			}
		}
		// Respawn is checked outside the entity branch, so the fade runs whenever a game exists;
		// with a matching entity, a respawn also reaches nextReaction through the last branch.
		if (in.reaction == Reaction.Respawn && C.game != null) {
			C.game.fadeIn(50, 0, 0, Translate.translate("Notification.Respawned"));
		}
	}

}
