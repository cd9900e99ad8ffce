package fabrica.session;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.IdentifiableList;
import fabrica.api.Failure;
import fabrica.api.action.Move;
import fabrica.api.message.EntityState;
import fabrica.api.session.PlayerList;
import fabrica.api.session.SignInRequest;
import fabrica.g2d.UIControl;
import fabrica.main.MainScreen;
import fabrica.main.OptionsScreen;
import fabrica.network.Peer;

import com.badlogic.gdx.Screen;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client's session against the game server stand-in, on this machine's loopback. */
public class GameServerSessionTest {

	static int port;

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		port = startServer();
		start("localhost", port, false);
	}

	@Test
	public void signInBuildsTheGameFromTheServersMapAndDnasAndOthersSeeThePlayerComeAndGo() throws Exception {
		Peer other = new Peer(port, "other");
		other.await(22);
		enterAsNewCharacter("carol");
		assertEquals(64, (int) onGl(() -> C.context.terrain.size));
		assertEquals("Map1", onGl(() -> C.context.channelState.mapName));
		assertEquals("Survivor", onGl(() -> C.context.player.dna.name));
		assertEquals(server.characters.get("carol").state.id, (int) onGl(() -> C.context.player.id));
		assertNotNull(onGl(() -> C.context.getEntity(server.characters.get("other").state.id)));

		EntityState seen = other.await(5);
		assertEquals("carol", seen.name);
		PlayerList players = other.await(29);
		assertEquals(2, players.players.length);

		// Options, then Exit: the player leaves and the main screen shows no connection error.
		final Screen gameScreen = screen();
		onGl(() -> tap(stage(gameScreen), (UIControl) field(gameScreen, "pauseButton")));
		waitFor(() -> game.getScreen() instanceof OptionsScreen && button(stage(game.getScreen()), "Exit").getActualWidth() > 0);
		final Screen options = screen();
		onGl(() -> tap(stage(options), "Exit"));
		IdentifiableList removed = other.await(8);
		assertEquals(seen.id, removed.items[0]);
		waitFor(() -> game.getScreen() instanceof MainScreen && C.session == null);
		assertNull(C.lastConnectionErrorMessage);
		other.close();
	}

	@Test
	public void aMoveComesBackAsThePlayersPosition() throws Exception {
		enterAsNewCharacter("mover");
		onGl(() -> {
			Move move = new Move();
			move.id = C.context.player.id;
			move.x = 30;
			move.y = 31;
			C.session.send((byte) 12, move);
		});
		waitFor(() -> C.context.player.state.x == 30 && C.context.player.state.y == 31);
		assertEquals(30, server.characters.get("mover").state.x, 0);
		onGl(() -> C.session.signOut());
	}

	@Test
	public void aNameOnlineAndAWrongVersionAreRefused() throws Exception {
		Peer online = new Peer(port, "dave");
		online.await(22);
		signIn("Dave");
		waitFor(() -> C.connectionStatus == ConnectionStatus.AlreadySignedIn);
		online.close();

		onGl(() -> {
			C.lastConnectionErrorMessage = null;
			SignInRequest request = new SignInRequest();
			request.username = "erin";
			request.password = "secret";
			request.versionCode = Constants.VERSION_CODE - 1;
			C.session = new ClientSession("localhost", port, request);
		});
		waitFor(() -> C.connectionStatus == ConnectionStatus.WrongVersion);
		assertEquals(Failure.WRONG_VERSION, ((Failure) new Peer(port, "frank", 1).await(0)).code);
	}

}
