/*
 * Hands the signed-in user to the session as a new User copied from the message, so the session
 * does not keep the message object.
 */
package fabrica.session.event;

import fabrica.api.Events;
import fabrica.api.session.User;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class SignedInEvent extends Event<ClientSession, User> {

	public SignedInEvent() {
		super(Events.SignedIn, new User());
	}

	@Override
	public void onTriggered(ClientSession client, User in) {
		client.signIn(new User().copyFrom(in));
	}

}
