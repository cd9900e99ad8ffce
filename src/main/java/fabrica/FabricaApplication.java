/*
 * Serves as the libGDX entry point. The constructor copies the host configuration into C. create
 * picks a texture Resolution from screen size and density, shows the splash screen and records an
 * install or restart event. render works as a state machine on C.connectionStatus: while
 * Initializing, it swaps to a new GameScreen once C.session exists and otherwise goes back to
 * MainScreen. Any throwable in a frame sets the Error status, returns to MainScreen and is
 * reported through AppEvents. pause covers mobile screens with a LoadingScreen, and dispose tracks
 * session length and releases shared resources.
 */
package fabrica;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.Resolution;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.i18n.Translate;
import fabrica.main.LoadingScreen;
import fabrica.main.MainScreen;
import fabrica.main.SplashScreen;
import fabrica.session.ConnectionStatus;
import fabrica.tracking.Tracker;
import fabrica.utils.GdxLogHandler;
import fabrica.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class FabricaApplication extends Game {

	private final String baseDir;

	public FabricaApplication(String gameTag, String baseDir, String serverHost, int serverPort, boolean debug, boolean isLowMemory, AppEvents appEvents, Tracker tracker) {
		this.baseDir = baseDir;
		C.gameTag = gameTag;
		C.debug = debug;
		C.defaultHost = serverHost;
		C.defaultPort = serverPort;
		C.appEvents = appEvents;
		C.tracker = tracker;
		C.isLowMemory = isLowMemory;
	}

	@Override
	public void create() {
		Log.init("Fabrica", new GdxLogHandler(), C.debug);
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		// Uses the longer side in pixels. For example, an 800x480 screen at 240 ppi without low
		// memory falls under 1024 with ppi below 250, giving Medium.
		float screenSize = Math.max(screenWidth, screenHeight);
		float screenPpi = Math.max(Gdx.graphics.getPpiX(), Gdx.graphics.getPpiY());
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			C.resolution = Resolution.Desktop;
		} else if (screenSize <= 320) {
			C.resolution = Resolution.VeryLow; // ~QVGA
		} else if (screenSize <= 500) {
			C.resolution = Resolution.Low; // <= HVGA
		} else if (screenSize < 1024) {
			// Low memory only affects the 500 to 1024 band; larger screens choose by density
			// alone.
			if (C.isLowMemory) {
				C.resolution = Resolution.MediumLow; // Low memory
			} else if (screenPpi < 250) {
				C.resolution = Resolution.Medium;
			} else if (screenPpi >= 400) {
				C.resolution = Resolution.VeryHigh;
			} else {
				C.resolution = Resolution.High;
			}
		} else { // >= 1024
			if (screenPpi >= 320) {
				C.resolution = Resolution.VeryHigh;
			} else {
				C.resolution = Resolution.High;
			}
		}
		Log.i("Resolution is " + C.resolution.name() + " size=" + screenSize + " ppi=" + screenPpi);
		C.startTime = System.currentTimeMillis();
		C.directory = Gdx.files.internal(baseDir);
		UIControl.resolution = C.resolution;
		setScreen(new SplashScreen());
		Preferences tracking = C.getPreferences("tracking");
		C.installTime = tracking.getLong("installTime", 0L);
		// On first launch the install time is stored and flushed so later launches find it. The
		// event is tagged with the date as yyyyMMdd.
		if (C.installTime == 0) {
			C.installTime = System.currentTimeMillis();
			tracking.putLong("installTime", C.installTime);
			tracking.flush();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			C.track("/installed/" + sdf.format(new Date()));
		} else {
			String diff;
			// Integer division floors the bucket. For example, 90 minutes (5,400,000 ms) is at
			// least an HOUR but under a DAY, giving "1h/".
			long elapsed = System.currentTimeMillis() - C.installTime;
			if (elapsed < C.HOUR)
				diff = elapsed / C.MINUTE + "m/";
			else if (elapsed < C.DAY)
				diff = elapsed / C.HOUR + "h/";
			else
				diff = elapsed / C.DAY + "d/";
			C.track("/restarted/" + diff);
		}
	}

	@Override
	public void render() {
		try {
			if (C.connectionStatus == ConnectionStatus.Initializing) {
				if (C.session != null) {
					// Moving to Initialized first makes this branch run once per new context.
					C.connectionStatus = ConnectionStatus.Initialized;
					if (C.game != null) {
						if (Log.verbose)
							Log.e("Warning: GameScreen disposing old game screen...");
						// The previous GameScreen is disposed before it is replaced so two game
						// screens are never alive at once.
						C.game.dispose();
						C.game = null;
					}
					C.disposeOldGameContext();
					C.game = new GameScreen(C.session);
					setScreen(C.game);
				} else {
					// Without a session the status stays Initializing, so this navigation repeats
					// every frame until a session appears or the status changes.
					C.navigate(new MainScreen());
				}
			} else {
				// This is the normal frame path. Audio is advanced by the frame delta after the
				// screen renders.
				super.render();
				if (C.audio != null)
					C.audio.update(Gdx.graphics.getDeltaTime());
			}
		} catch (Throwable e) {
			// Catching Throwable also covers Errors, so any failure in a frame ends in MainScreen
			// with the message kept for display.
			C.connectionStatus = ConnectionStatus.Error;
			C.lastConnectionErrorMessage = e.getMessage();
			C.navigate(new MainScreen());
			Log.e("Unhandled exception", e);
			C.appEvents.onUnhandledError(e);
		}
	}

	@Override
	public void pause() {
		super.pause();
		// Desktop is never wrapped. The instanceof check keeps a repeated pause from nesting one
		// LoadingScreen inside another.
		if (C.resolution != Resolution.Desktop && !(getScreen() instanceof LoadingScreen)) {
			setScreen(new LoadingScreen(getScreen()));
		}
	}

	@Override
	public void dispose() {
		long elapsed = System.currentTimeMillis() - C.startTime;
		String sessionTime;
		// Picks the largest unit that fits, so 45,000 ms gives "45s" and 3 hours gives "3h".
		if (elapsed < C.MINUTE)
			sessionTime = elapsed / C.SECOND + "s";
		else if (elapsed < C.HOUR)
			sessionTime = elapsed / C.MINUTE + "m";
		else if (elapsed < C.DAY)
			sessionTime = elapsed / C.HOUR + "h";
		else
			sessionTime = elapsed / C.DAY + "d";
		C.track("quit/sessiontime=" + sessionTime);
		if (Log.verbose)
			Log.v("dispose, sessiontime=" + sessionTime);
		if (Log.verbose && DnaMap.getDnaList() != null) {
			for (Dna dna : DnaMap.listAll()) {
				Translate.translate("dna." + dna.name, dna.name);
			}
		}
		Translate.dispose();
		if (C.context != null)
			C.context.dispose();
		if (C.session != null)
			C.session.signOut();
		Assets.dispose();
		if (C.audio != null)
			C.audio.dispose();
		super.dispose();
		// The tracker is disposed last, after the quit event above has been sent through it.
		C.tracker.dispose();
	}

}
