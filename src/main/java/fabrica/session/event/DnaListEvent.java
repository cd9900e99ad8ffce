/*
 * Loads the server's dna definitions into the shared DnaMap, which entity creation looks up by
 * dnaId, and reports how many were loaded when logging is verbose.
 */
package fabrica.session.event;

import fabrica.api.Events;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class DnaListEvent extends Event<ClientSession, DnaList> {

	public DnaListEvent() {
		super(Events.DnaList, new DnaList());
	}

	@Override
	public void onTriggered(ClientSession client, DnaList in) {
		DnaMap.init(in);
		if (Log.verbose) {
			Log.v("Loaded " + DnaMap.listAll().size() + " dnas from server.");
		}
	}

}
