package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class ChatEvent extends Event<ClientSession, Chat> {

	public ChatEvent() {
		super(Events.Chat, new Chat());
	}

	@Override
	public void onTriggered(ClientSession client, Chat in) {
		LocalEntity entity = C.context.getEntity(in.id);
		if (C.context.ignoreList.contains(in.sender)) {
			if (Log.verbose) {
				Log.v("Ignored: " + in.sender + " " + in.message);
			}
		} else {
			// The system channel skips the speech bubble but still reaches the console; messages from
			// ignored senders reach neither.
			if (entity != null && in.channel != ChatChannel.SYSTEM) {
				entity.talk(in.channel, in.message);
			}
			C.console.add(in);
		}
	}

}
