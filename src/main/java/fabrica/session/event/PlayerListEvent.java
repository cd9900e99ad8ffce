/*
 * Replaces the online player list in the current context with the server's list and sets a changed
 * flag for code that redraws it.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.session.PlayerList;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class PlayerListEvent extends Event<ClientSession, PlayerList> {

	public PlayerListEvent() {
		super(Events.PlayerList, new PlayerList());
	}

	@Override
	public void onTriggered(ClientSession client, PlayerList in) {
		if (C.context != null) {
			// Clear, refill and flag happen under the list's lock, so a reader synchronizing on
			// onlinePlayers never sees a partial list.
			synchronized (C.context.onlinePlayers) {
				C.context.onlinePlayers.clear();
				for (int i = 0; i < in.players.length; ++i) {
					C.context.onlinePlayers.add(in.players[i]);
				}
				C.context.onlinePlayersChanged = true;
			}
		} else {
			// A list arriving before the context exists is logged and dropped.
			Log.e("Warning! Received player list before context initialization.");
		}
	}

}
