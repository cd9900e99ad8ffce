/*
 * Starts one server and a client connected to it, and drives sign-in, movement, refusals, a
 * sign-out sent by the server, and resume after pause. A Peer acts as a second player to observe
 * what others receive, waiting on the message types it registered, while the server's record in
 * server.characters confirms the server side. Tests that enter the game sign out or exit at the
 * end.
 */
package fabrica.session;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.IdentifiableList;
import fabrica.api.Failure;
import fabrica.api.message.EntityState;
import fabrica.api.session.PlayerList;
import fabrica.api.session.SignInRequest;
import fabrica.api.session.User;
import fabrica.game.GameScreen;
import fabrica.main.LoadingScreen;
import fabrica.main.MainScreen;
import fabrica.g2d.Resolution;
import fabrica.network.Peer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client's session against the game server stand-in, on this machine's loopback. */
public class GameServerSessionTest {

	/**
	 * Shared so that every Peer connects to the same server as the client.
	 */
	static int port;

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		port = startServer();
		start("localhost", port, false);
	}

	@Test
	public void signInBuildsTheGameFromTheServersMapAndDnasAndOthersSeeThePlayerComeAndGo() throws Exception {
		Peer other = new Peer(port, "other");
		// Waiting here makes the other player already signed in when the client enters, which the
		// entity check below depends on.
		other.await(22);
		enterAsNewCharacter("carol");
		// The game must be built from the server's map and dnas: its terrain size, map name and
		// the new character's dna.
		assertEquals(64, (int) onGl(() -> C.context.terrain.size));
		assertEquals("Map1", onGl(() -> C.context.channelState.mapName));
		assertEquals("Survivor", onGl(() -> C.context.player.dna.name));
		// The client's player id must match the server's record for this character.
		assertEquals(server.characters.get("carol").state.id, (int) onGl(() -> C.context.player.id));
		assertNotNull(onGl(() -> C.context.getEntity(server.characters.get("other").state.id)));

		// The id the other player sees is kept to match against the later removal.
		EntityState seen = other.await(5);
		assertEquals("carol", seen.name);
		PlayerList players = other.await(29);
		// Both players are on the list.
		assertEquals(2, players.players.length);

		// Options, then Exit: the player leaves and the main screen shows no connection error.
		tapInOptions("Exit");
		// Exiting must reach the other player as a removal of this player's entity.
		IdentifiableList removed = other.await(8);
		assertEquals(seen.id, removed.items[0]);
		// No session and no error message mean the exit was a clean sign-out, not a lost
		// connection.
		waitFor(() -> game.getScreen() instanceof MainScreen && C.session == null);
		assertNull(C.lastConnectionErrorMessage);
		other.close();
	}

	@Test
	public void aMoveComesBackAsThePlayersPosition() throws Exception {
		enterAsNewCharacter("mover");
		moveTo(30, 31);
		// The client's own position must reflect the move sent back by the server, and the
		// server's record must hold it too.
		waitFor(() -> C.context.player.state.x == 30 && C.context.player.state.y == 31);
		assertEquals(30, server.characters.get("mover").state.x, 0);
		// Signing out leaves no session for the next test.
		onGl(() -> C.session.signOut());
	}

	@Test
	public void aNameOnlineAndAWrongVersionAreRefused() throws Exception {
		Peer online = new Peer(port, "dave");
		online.await(22);
		// The test expects a name that differs only in case from the one online to be refused as
		// already signed in.
		signIn("Dave");
		waitFor(() -> C.connectionStatus == ConnectionStatus.AlreadySignedIn);
		online.close();

		onGl(() -> {
			// Cleared so the next refusal's message is not confused with this one.
			C.lastConnectionErrorMessage = null;
			SignInRequest request = new SignInRequest();
			request.username = "erin";
			request.password = "secret";
			// One below the client's own version.
			request.versionCode = Constants.VERSION_CODE - 1;
			// Building the session directly sends the old version without going through the main
			// screen.
			C.session = new ClientSession("localhost", port, request);
		});
		waitFor(() -> C.connectionStatus == ConnectionStatus.WrongVersion);
		// A raw Peer with version 1 must receive a failure whose code is WRONG_VERSION.
		assertEquals(Failure.WRONG_VERSION, ((Failure) new Peer(port, "frank", 1).await(0)).code);
	}

	@Test
	public void theServersSignOutOfThisUserStopsTheSession() throws Exception {
		enterAsNewCharacter("gina");
		User user = new User();
		user.username = "Gina";
		// The server sends a User message under type 3 on this character's own connection, with a
		// differently cased name, and the client must end its session.
		server.characters.get("gina").connection.send((byte) 3, user);
		waitFor(() -> game.getScreen() instanceof MainScreen && C.session == null);
	}

	@Test
	public void resumeAfterAPauseInTheGameBuildsTheGameAgain() throws Exception {
		enterAsNewCharacter("hugo");
		// The game screen from before the pause is kept so that a newly built one can be told
		// apart.
		final GameScreen before = C.game;
		onGl(() -> {
			C.resolution = Resolution.High;
			game.pause();
			C.resolution = Resolution.Desktop;
		});
		final LoadingScreen loading = (LoadingScreen) screen();
		waitFor(() -> button(stage(loading), "Resume").getActualWidth() > 0);
		onGl(() -> tap(stage(loading), "Resume"));
		waitFor(() -> game.getScreen() instanceof GameScreen && game.getScreen() != before);
		onGl(() -> C.session.signOut());
	}

}
