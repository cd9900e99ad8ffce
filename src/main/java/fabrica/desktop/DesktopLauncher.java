/*
 * Reads host, port and a debug flag from the command line, falling back to Constants, then opens
 * the client in a 1280x800 desktop window with desktop callbacks, billing and an HTTP tracker.
 */
package fabrica.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

import fabrica.Constants;
import fabrica.FabricaApplication;
import fabrica.stubs.BillingStandIn;
import fabrica.tracking.HttpTrackerRequestFactory;
import fabrica.tracking.Tracker;

/**
 * Starts the client in a desktop window. Usage: DesktopLauncher [host [port]] [debug]
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		String host = Constants.DEFAULT_HOST;
		int port = Constants.DEFAULT_PORT;
		boolean debug = false;
		int position = 0;
		// "debug" may appear anywhere; among the other arguments the first is the host and every
		// later one sets the port, so the last one wins.
		for (String arg : args) {
			if ("debug".equals(arg)) debug = true;
			else if (position++ == 0) host = arg;
			else port = Integer.parseInt(arg);
		}
		Tracker tracker = new Tracker("fabrica", "desktop", new HttpTrackerRequestFactory());
		new LwjglApplication(new FabricaApplication("fabrica", "game/Client", host, port, debug, false, new DesktopAppEvents(new BillingStandIn()), tracker), "Fabrica", 1280, 800, true);
	}

}
