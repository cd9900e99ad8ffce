package fabrica.session.event;

import fabrica.api.session.User;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class SignedOutEvent extends Event<ClientSession, User> {

	public SignedOutEvent() {
		super((byte) 3, new User());
	}

	@Override
	public void onTriggered(ClientSession client, User in) {
		// Reference comparison: the session stops only when the message is its own user object.
		if (client.user == in) {
			client.stop();
		}
		if (Log.verbose) {
			Log.v(in.username + " has left game");
		}
	}

}
