/*
 * Turns a failure code from the server into a connection status and a translated message, both
 * stored in C for display elsewhere. Each known code maps to a status and a translation key; a ban
 * also carries its remaining time in the message text, and any unknown code becomes Error with the
 * server's own message shown as is.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.Failure;
import fabrica.i18n.Translate;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.utils.Log;

public class FailureEvent extends Event<ClientSession, Failure> {

	public FailureEvent() {
		super(Events.Failure, new Failure());
	}

	@Override
	public void onTriggered(ClientSession client, Failure in) {
		if (Log.verbose) {
			Log.v("FailureEvent " + in.code + " " + in.message);
		}
		if (in.code == Failure.INVALID_USER) {
			C.connectionStatus = ConnectionStatus.Unauthorized;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.Unauthorized");
		} else if (in.code == Failure.ALREADY_SIGNED_IN) {
			C.connectionStatus = ConnectionStatus.AlreadySignedIn;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.AlreadySignedIn");
		} else if (in.code == Failure.RECONNECT_TOO_FAST) {
			// Reconnecting too soon reuses the AlreadySignedIn status but shows the
			// wait-to-reconnect message.
			C.connectionStatus = ConnectionStatus.AlreadySignedIn;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.WaitReconnect");
		} else if (in.code == Failure.UNREGISTERED) {
			C.connectionStatus = ConnectionStatus.Unregistered;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.Unregistered");
		} else if (in.code == Failure.WRONG_VERSION) {
			C.connectionStatus = ConnectionStatus.WrongVersion;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.WrongVersion");
		} else if (in.code == Failure.UPDATING_SERVER) {
			C.connectionStatus = ConnectionStatus.UpdatingServer;
			C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus.UpdatingServer");
		} else if (in.code == Failure.SERVER_FULL) {
			// A full server has no status of its own and is reported as Error.
			C.connectionStatus = ConnectionStatus.Error;
			C.lastConnectionErrorMessage = Translate.translate("Hud.ServerFull");
			if (Log.verbose) {
				Log.v("Server is full");
			}
		} else if (in.code == Failure.BANNED) {
			C.connectionStatus = ConnectionStatus.Banned;

			try {
				// The message holds either perm for a permanent ban or the number of minutes left.
				if ("perm".equals(in.message)) {
					C.lastConnectionErrorMessage = Translate.translate("Hud.Banned");
				} else {
					int minutes = Integer.parseInt(in.message);

					// Minutes are shown in the largest unit reached, rounded down: 45 gives 45
					// minutes, 150 gives 2 hours, 3000 gives 2 days.
					if (minutes < 60) {
						C.lastConnectionErrorMessage = Translate.translateFormat("Hud.BanMinutesLeft", minutes);
					} else if (minutes < 1440) {
						C.lastConnectionErrorMessage = Translate.translateFormat("Hud.BanHoursLeft",
								minutes / 60);
					} else {
						C.lastConnectionErrorMessage = Translate.translateFormat("Hud.BanDaysLeft",
								minutes / 1440);
					}
				}
			} catch (Throwable err) {
				// A null or non-numeric message makes parseInt throw, which falls back to the
				// plain banned text.
				C.lastConnectionErrorMessage = Translate.translate("Hud.Banned");
			}

		} else {
			C.connectionStatus = ConnectionStatus.Error;
			C.lastConnectionErrorMessage = in.message;
		}
	}

}
