/*
 * Holds the client's global mutable state in static fields: session, current game screen,
 * settings, texture resolution, game context, clans and objectives. It also has helpers that
 * resolve asset paths and preference names and pass purchase results on to screens.
 * FabricaApplication fills the host-supplied fields in its constructor and sets directory in
 * create, so helpers that use them only work after those steps. startNewGameContext keeps the
 * replaced context alive until disposeOldGameContext releases it. FabricaApplication's render
 * makes that call once a session exists, just before it builds the new GameScreen.
 */
package fabrica;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;

import fabrica.api.message.Clan;
import fabrica.api.quest.Objective;
import fabrica.audio.Audio;
import fabrica.g2d.Resolution;
import fabrica.game.Console;
import fabrica.game.GameContext;
import fabrica.game.GameScreen;
import fabrica.game.MapContext;
import fabrica.game.TouchMonitor;
import fabrica.game.renderer.terrain.TerrainRendererInfo;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.tracking.Tracker;
import fabrica.utils.FileWrapper;
import fabrica.utils.GdxFile;
import fabrica.utils.Log;
import fabrica.utils.SkillUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class C {

	/**
	 * Durations in milliseconds, used to turn elapsed times into minute, hour and day buckets.
	 */
	static final long MINUTE = 60 * 1000;
	static final long HOUR = 60 * MINUTE;
	static final long DAY = 24 * HOUR;
	static final long SECOND = 1000;

	/**
	 * While connectionStatus is Initializing, FabricaApplication.render waits for this to become
	 * non-null before it builds a GameScreen from it.
	 */
	public static ClientSession session;
	public static Audio audio;
	public static Resolution resolution = Resolution.High;
	public static boolean isLowMemory;
	public static boolean debug;
	public static String gameTag = "fabrica";
	public static ConnectionStatus connectionStatus = ConnectionStatus.None;
	public static String lastConnectionErrorMessage;
	public static FileHandle directory;
	public static GameScreen game;
	public static Settings settings;

	public static MapContext mapContext = new MapContext();
	public static TouchMonitor touchMonitor = new TouchMonitor();

	public static final SkillUtils skillUtils = new SkillUtils();

	/**
	 * getClanById reads this map while locking on it, so other code touching it can coordinate
	 * through the same monitor.
	 */
	public static final Map<Short, Clan> clans = new HashMap<Short, Clan>();
	public static final Credit playerCredits = new Credit();

	public static final TerrainRendererInfo terrainInfo = new TerrainRendererInfo();

	/**
	 * LinkedHashMap keeps objectives in insertion order when iterated.
	 */
	public static final Map<Short, Objective> objectives = new LinkedHashMap<Short, Objective>();
	public static final Console console = new Console();

	/**
	 * Resolves filename against directory, which is null until FabricaApplication.create assigns
	 * it.
	 */
	public static FileWrapper internal(String filename) {
		return new GdxFile(directory, filename);
	}

	public static void navigate(Screen screen) {
		((Game) Gdx.app.getApplicationListener()).setScreen(screen);
	}

	public static FileHandle getResolutionDependentFile(String textureFilename) {
		// Low-memory mode overrides resolution, so "a.png" resolves to Textures/Low/a.png
		// regardless of the current resolution.
		return isLowMemory ? directory.child("Textures/Low/" + textureFilename) : directory.child("Textures/" + resolution.folder + "/" + textureFilename);
	}

	/**
	 * Same path rule with an explicit resolution, but isLowMemory still forces the Low folder.
	 */
	public static FileHandle getResolutionDependentFile(Resolution resolution, String textureFilename) {
		return isLowMemory ? directory.child("Textures/Low/" + textureFilename) : directory.child("Textures/" + resolution.folder + "/" + textureFilename);
	}

	// 3 = Mac, 2 = Windows, 1 = Android, 4 = Linux, 0 = other
	public static byte getClientType() {
		// Matching is by lowercase prefix. Android reports a Linux os.name, so java.runtime.name
		// separates it from desktop Linux.
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("mac"))
			return 3;
		if (os.startsWith("win"))
			return 2;
		if (os.startsWith("linux")) {
			os = System.getProperty("java.runtime.name").toLowerCase();
			if (os.startsWith("android"))
				return 1;
			else
				return 4;
		}
		return 0;
	}

	public static GameContext context;
	private static GameContext oldContext;
	
	/**
	 * The previous context is kept rather than disposed here. Setting Initializing makes the next
	 * render frame switch to a GameScreen, and mapContext starts empty for the new game.
	 */
	public static void startNewGameContext(GameContext newContext) {
		if (context != null)
			oldContext = context;
		context = newContext;
		connectionStatus = ConnectionStatus.Initializing;
		mapContext = new MapContext();
		if (Log.verbose) Log.v("Starting a new game context..");
	}

	/**
	 * Does nothing if there is no pending old context. Clearing the field afterwards prevents a
	 * second dispose.
	 */
	public static void disposeOldGameContext() {
		if (oldContext != null) {
			if (Log.verbose) Log.v("Disposing old context...");
			oldContext.dispose();
			oldContext = null;
		}
	}

	public static int userFlags = 0;
	public static long startTime;
	public static long installTime;
	public static Tracker tracker;
	public static AppEvents appEvents;
	public static String defaultHost;
	public static int defaultPort;

	public static void track(String targetId) {
		tracker.track(targetId);
	}
	
	public static Clan getClanById(Short clanId) {
		synchronized (clans) {
			return clans.get(clanId);
		}
	}

	public static int getPlayerCredits() {
		return playerCredits.getInt();
	}

	public static String getCurrentUsername() {
		// Blank names count as absent, so "  " gives null. Non-blank names come back untrimmed, so
		// " bob" stays " bob".
		return settings == null || settings.username.trim().length() == 0 ? null : settings.username;
	}

	public static void onPurchase(int amount) {
		// Zero is ignored and -1 means the ad-free product. Any other amount becomes its Credit
		// label, so 500 gives "㎠ 500".
		if (amount != 0) {
			final String productId;
			if (amount == -1)
				productId = "AdFree";
			else
				productId = new Credit(amount).toString();
			final Screen screen = ((Game)Gdx.app.getApplicationListener()).getScreen();
			// Only a screen implementing PurchaseListener gets notified, and game is notified only
			// in that case. Both run later on the render thread through postRunnable.
			if (screen instanceof PurchaseListener) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						((PurchaseListener)screen).onPurchased(productId);
						if (game != null)
							game.onPurchased(productId);
					}
				});
			}
		}
	}

	public static Preferences getPreferences(String prefsName) {
		// Names are prefixed with gameTag, so with the default tag "settings" becomes
		// "fabrica_settings".
		return Gdx.app.getPreferences(gameTag + "_" + prefsName);
	}

}
