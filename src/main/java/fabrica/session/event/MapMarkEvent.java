/*
 * Passes map marks from the server to the map context for registration.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.MapMark;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class MapMarkEvent extends Event<ClientSession, MapMark> {

	public MapMarkEvent() {
		super(Events.MapMark, new MapMark());
	}

	@Override
	public void onTriggered(ClientSession client, MapMark in) {
		// Marks arriving before C.mapContext exists are logged and dropped, not kept for later.
		if (C.mapContext == null) {
			Log.e("Warning: Received map marks with uninitialized game");
		} else {
			C.mapContext.register(in);
		}
	}

}
