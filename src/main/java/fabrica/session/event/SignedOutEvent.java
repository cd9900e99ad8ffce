package fabrica.session.event;

import fabrica.api.Events;
import fabrica.api.session.User;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class SignedOutEvent extends Event<ClientSession, User> {

	public SignedOutEvent() {
		super(Events.SignedOut, new User());
	}

	@Override
	public void onTriggered(ClientSession client, User in) {
		// The session holds a copy of its user, so the message is compared by id.
		if (in.equals(client.user)) {
			client.stop();
		}
		if (Log.verbose) {
			Log.v(in.username + " has left game");
		}
	}

}
