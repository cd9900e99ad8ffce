/*
 * Replaces the client's clan table with the clan list the server sends, keyed by clan id, so clans
 * missing from the message are dropped.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.Clan;
import fabrica.api.message.ClanList;
import fabrica.network.Event;
import fabrica.session.ClientSession;

public class ClanListEvent extends Event<ClientSession, ClanList> {

	public ClanListEvent() {
		super(Events.ClanList, new ClanList());
	}

	@Override
	public void onTriggered(ClientSession session, ClanList data) {
		// Clearing and refilling happen under the table's lock, so a reader synchronized on
		// C.clans never sees it half filled.
		synchronized (C.clans) {
			C.clans.clear();
			for (int i = 0; i < data.items.length; ++i) {
				Clan clan = data.items[i];
				C.clans.put(clan.id, clan);
			}
		}
	}
}
