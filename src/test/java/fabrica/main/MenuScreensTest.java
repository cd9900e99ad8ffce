/*
 * Starts one client against a port with no server, and before every test resets the shared
 * connection status, error message and stored credentials, then shows a fresh MainScreen and waits
 * for its play button to be laid out. Each test drives that screen through its stage as a user
 * would: filling fields, tapping buttons and typing keys. Results are read back from labels,
 * button state, saved preferences and the recorded page openings.
 */
package fabrica.main;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;

import fabrica.C;
import fabrica.g2d.Resolution;
import fabrica.g2d.UIButton;
import fabrica.g2d.UILabel;
import fabrica.g2d.UITextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu screens driven as a user would, in the real client with no game server running. */
public class MenuScreensTest {

	MainScreen main;

	@BeforeClass
	public static void startClient() throws Exception {
		// With nothing listening on this port, every full sign-in ends in a connection error.
		start("localhost", closedPort(), false);
	}

	@Before
	public void showMainScreen() throws Exception {
		main = onGl(() -> {
			// The client's state is static and shared by all tests, so status and error from an
			// earlier test are cleared here.
			C.connectionStatus = fabrica.session.ConnectionStatus.None;
			C.lastConnectionErrorMessage = null;
			// Blank credentials are saved so the stored preferences start empty, and a later test
			// can show that a sign-in wrote its own.
			C.settings.username = C.settings.password = "";
			C.settings.save();
			MainScreen screen = new MainScreen();
			C.navigate(screen);
			return screen;
		});
		waitFor(() -> ((UIButton) field(main, "playButton")).getActualWidth() > 0);
	}

	/**
	 * Both fields are set and the sign-and-play button is tapped in one task, so the screen never
	 * sees half-filled fields.
	 */
	void signIn(final String user, final String password) throws Exception {
		onGl(() -> {
			((UITextField) field(main, "usernameField")).setText(user);
			((UITextField) field(main, "passwordField")).setText(password);
			tap(stage(main), (UIButton) field(main, "signAndPlayButton"));
		});
	}


	@Test
	public void playWithAnEmptyFieldAsksForUserAndPassword() throws Exception {
		// The session is captured to prove that a sign-in with an empty field never replaces it.
		final Object session = onGl(() -> C.session);
		signIn("alice", "");
		waitFor(() -> "Please fill in user and password".equals(((UILabel) field(main, "statusLabel")).getText()));
		assertSame(session, C.session);
	}

	@Test
	public void typingIntoAnEmptyFieldWithAPlaceholderWiderThanTheFieldKeepsTheCharacter() throws Exception {
		final UITextField username = (UITextField) field(main, "usernameField");
		onGl(() -> {
			// The placeholder is longer than the field is wide, the case this test covers.
			username.setPlaceholder("Your user name, as you chose it when you signed up on the web site");
			tap(stage(main), username);
		});
		// The tap above focuses the field, so the typed key goes to it.
		onGl(() -> stage(main).keyTyped('a'));
		assertEquals("a", onGl(() -> username.getText()));
	}

	@Test
	public void playWithNoServerShowsTheConnectionErrorThenPlayComesBack() throws Exception {
		signIn("alice", "secret");
		waitFor(() -> ((UILabel) field(main, "statusLabel")).getText().startsWith("Unable to connect to the server"));
		// Play stays disabled while the error shows, and the wait below expects it to come back on
		// its own.
		assertFalse(onGl(() -> ((UIButton) field(main, "playButton")).enabled));
		waitFor(() -> ((UIButton) field(main, "playButton")).enabled);
		// The credentials must reach the stored preferences even though the connection failed.
		assertEquals("alice", onGl(() -> C.getPreferences("settings").getString("username")));
		assertEquals("secret", onGl(() -> C.getPreferences("settings").getString("password")));
	}

	@Test
	public void signUpForumsAndSupportOpenTheSitesPages() throws Exception {
		// The password is empty so no connection is tried, while the username stays in its field
		// for the Sign up page address to carry.
		signIn("bob", "");
		// Clearing the record leaves only these three taps, in the order they were made.
		opened.clear();
		onGl(() -> {
			tap(stage(main), "Sign up");
			tap(stage(main), "Forums");
			tap(stage(main), "Support");
		});
		assertEquals("[http://localhost:9082/signup?username=bob, http://localhost:9082/forums, http://localhost:9082/help]", opened.toString());
	}

	@Test
	public void anOptionFlipsAndIsSavedThenBackReturns() throws Exception {
		// Escape on the main screen opens the options.
		onGl(() -> stage(main).keyDown(Keys.ESCAPE));
		waitFor(() -> game.getScreen() instanceof OptionsScreen && button(stage(game.getScreen()), "Sound").getActualWidth() > 0);
		final boolean before = onGl(() -> C.settings.soundEnabled);
		onGl(() -> tap(stage(game.getScreen()), "Sound"));
		// The value is read from stored preferences, proving the flip was saved and not only
		// changed in memory.
		assertEquals(!before, onGl(() -> C.getPreferences("settings").getBoolean("soundEnabled")));
		onGl(() -> tap(stage(game.getScreen()), "Back"));
		waitFor(() -> game.getScreen() instanceof MainScreen);
	}

	@Test
	public void pauseWrapsTheScreenOnceAndResumeReturnsToIt() throws Exception {
		onGl(() -> {
			// Pause is called twice with the resolution at High, then the resolution is set back
			// to Desktop; the previousScreen check shows the second pause did not wrap the loading
			// screen again.
			C.resolution = Resolution.High;
			game.pause();
			game.pause();
			C.resolution = Resolution.Desktop;
		});
		LoadingScreen loading = (LoadingScreen) screen();
		assertSame(main, field(loading, "previousScreen"));
		waitFor(() -> button(stage(loading), "Resume").getActualWidth() > 0);
		onGl(() -> tap(stage(loading), "Resume"));
		assertSame(main, screen());
	}

}
