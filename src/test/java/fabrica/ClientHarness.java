package fabrica;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.sun.net.httpserver.HttpServer;

import static fabrica.g2d.UIDriver.*;

import fabrica.desktop.DesktopAppEvents;
import fabrica.api.action.Move;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.hud.CharChooserScreen;
import fabrica.main.MainScreen;
import fabrica.main.OptionsScreen;
import fabrica.session.ConnectionStatus;
import fabrica.api.message.State;
import fabrica.stubs.GameServerStandIn;
import fabrica.stubs.GameServerStandIn.ServerEntity;
import fabrica.stubs.BillingStandIn;
import fabrica.stubs.WebSiteStandIn;
import fabrica.tracking.HttpTrackerRequestFactory;
import fabrica.tracking.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the real client once per test JVM in a window (under Xvfb), its tracker going through
 * the web stand-in, and runs code on its render thread.
 */
public class ClientHarness {

	/**
	 * Addresses the client asked to open, in order; the list is synchronized, so tests can read it
	 * while the game adds to it.
	 */
	public static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
	public static final BillingStandIn billing = new BillingStandIn();
	public static FabricaApplication game;
	public static GameServerStandIn server;

	public static synchronized void start(String host, int port, boolean debug) throws Exception {
		// Later calls return at once even with different arguments, so the first caller's host,
		// port and debug flag hold for the whole JVM.
		if (game != null) return;
		// Deletes stored preference files named after the "fabricatest" application name passed
		// below, so each JVM starts with fresh settings.
		File[] prefs = new File(System.getProperty("user.home"), ".prefs").listFiles((d, n) -> n.startsWith("fabricatest_"));
		if (prefs != null) for (File f : prefs) f.delete();
		HttpServer web = WebSiteStandIn.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
		// open is overridden to record the address, so the help, forums, site and signup callbacks
		// never start a browser in tests.
		DesktopAppEvents events = new DesktopAppEvents(billing) {
			@Override
			protected void open(String address) {
				opened.add(address);
			}
		};
		game = new FabricaApplication("fabricatest", "game/Client", host, port, debug, false, events, new Tracker("fabrica", "test", new HttpTrackerRequestFactory()));
		new LwjglApplication(game, "Fabrica test", 1280, 800, true);
		// Returns only once the main screen is showing, so callers can navigate straight away.
		waitFor(() -> game.getScreen() instanceof MainScreen);
	}

	/** Starts the game server stand-in on the data the build compiled, and returns its port. */
	public static int startServer() throws Exception {
		server = new GameServerStandIn(new File("game/Server"));
		// Port 0 lets the system choose a free port; the socket is bound to loopback with a
		// backlog of 50, so only this machine can connect.
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try {
				server.serve(socket);
			} catch (IOException e) {
				// the test JVM ends
			}
		});
		// A daemon thread, so serving does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		// The socket is already bound here, so its port is known before the thread accepts
		// anything.
		return socket.getLocalPort();
	}

	/** Signs in from the main screen as a user would, and waits for the game's context. */
	public static void signIn(final String name) throws Exception {
		// A session that an earlier test signed out may still be ending: its stop goes back to a
		// main screen of its own, which must come before this one.
		waitFor(() -> C.session == null && C.game == null);
		// The settings are reset and saved on the render thread before a fresh main screen is
		// shown, so the screen starts with these credentials and with no earlier connection error.
		final MainScreen main = onGl(() -> {
			C.connectionStatus = ConnectionStatus.None;
			C.lastConnectionErrorMessage = null;
			C.settings.username = name;
			C.settings.password = "secret";
			C.settings.save();
			MainScreen screen = new MainScreen();
			C.navigate(screen);
			return screen;
		});
		// Both conditions must hold before the tap: the button is enabled and has a non-zero width
		// from layout.
		waitFor(() -> ((UIButton) field(main, "playButton")).enabled && ((UIButton) field(main, "playButton")).getActualWidth() > 0);
		onGl(() -> tap(stage(main), (UIButton) field(main, "playButton")));
	}

	/** Signs in a new name and chooses the first character the chooser offers. */
	public static void enterAsNewCharacter(String name) throws Exception {
		signIn(name);
		waitFor(() -> game.getScreen() instanceof CharChooserScreen && button(stage(game.getScreen()), "Done").getActualWidth() > 0);
		onGl(() -> tap(stage(game.getScreen()), "Done"));
		// Waits for the game screen and for the player's dna id to be other than 1.
		waitFor(() -> game.getScreen() instanceof GameScreen && C.context.player.dna.id != 1);
	}

	/** The player asks to move to this spot, as a tap on the ground does. */
	public static void moveTo(float x, float y) throws Exception {
		onGl(() -> {
			Move move = new Move();
			move.id = C.context.player.id;
			move.x = x;
			move.y = y;
			// Runs on the render thread, where C.session and the player are read, and sends the
			// Move with message code 12.
			C.session.send((byte) 12, move);
		});
	}

	/** Opens the options from the game with its pause button, taps the options' button with this text, and returns the options. */
	public static Screen tapInOptions(String text) throws Exception {
		final Screen gameScreen = screen();
		onGl(() -> tap(stage(gameScreen), (UIControl) field(gameScreen, "pauseButton")));
		waitFor(() -> game.getScreen() instanceof OptionsScreen && button(stage(game.getScreen()), text).getActualWidth() > 0);
		final Screen options = screen();
		onGl(() -> tap(stage(options), text));
		return options;
	}

	/** The named player gets an item of this dna, in its backpack (slot 0) or worn at the slot, and is told so as the server tells it. */
	public static void give(String name, String dnaName, int amount, int slot) {
		// Holds the server's monitor while the item is created and the player is updated, so other
		// code synchronized on the server never sees the change half done.
		synchronized (server) {
			ServerEntity p = server.characters.get(name);
			// Slot 0 places the item in the player's backpack; any other slot puts it under the
			// player itself, worn at that slot.
			ServerEntity item = server.create(server.findDna(dnaName), p.channel, slot == 0 ? server.backpack(p).state.id : p.state.id, 0, 0);
			item.amount = (short) amount;
			item.equippedAt = (byte) slot;
			server.updateEquipState(p);
			// The container state (code 9) is sent before the equip state (code 7).
			p.connection.send((byte) 9, server.containerState(p));
			p.connection.send((byte) 7, GameServerStandIn.only(p, State.Equip));
		}
	}

	/** A port on this machine where nothing listens. */
	public static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		// The port was free when bound and is returned after close, so connecting there is refused
		// unless another process takes it in the meantime.
		socket.close();
		return socket.getLocalPort();
	}

	public static <T> T onGl(final Callable<T> call) throws Exception {
		// result[0] holds the value and result[1] any throwable; the latch makes both visible to
		// the waiting thread.
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				// Every Throwable, assertion errors included, is caught, so the latch is always
				// counted down.
				result[1] = e;
			}
			done.countDown();
		});
		// Waits at most 20 seconds for the render thread to run the task.
		if (!done.await(20, TimeUnit.SECONDS)) throw new IllegalStateException("The render thread did not answer");
		// A failure on the render thread is rethrown here, wrapped, with the original as its
		// cause.
		if (result[1] != null) throw new IllegalStateException((Throwable) result[1]);
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	public static void onGl(final Runnable run) throws Exception {
		onGl(() -> {
			run.run();
			return null;
		});
	}

	public static Screen screen() throws Exception {
		return onGl(() -> game.getScreen());
	}

	/** Waits on the render thread's frames until the condition holds, at most 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Gdx.app is null until the application has been created, so until then the condition
			// is not evaluated and the loop just waits.
			if (Gdx.app != null && Boolean.TRUE.equals(onGl(condition))) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("Condition not met in time");
			// Polls every 50 ms; a single check can itself block for up to 20 seconds in onGl, so
			// the 30-second limit can be passed before the error is thrown.
			Thread.sleep(50);
		}
	}

}
