package fabrica.stubs;

import fabrica.Constants;
import fabrica.api.Events;
import fabrica.api.Failure;
import fabrica.api.action.Move;
import fabrica.api.message.CharState;
import fabrica.api.message.EntityDynamicState;
import fabrica.api.message.State;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.session.InitialState;
import fabrica.api.session.Pause;
import fabrica.api.session.SignInRequest;
import fabrica.api.session.User;
import fabrica.api.session.UserRole;
import fabrica.api.type.PlayerType;
import fabrica.api.type.Group;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.network.Event;
import fabrica.network.Message;
import fabrica.network.Messenger;
import fabrica.stubs.GameServerStandIn.ServerEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Part of the game server stand-in: one client's connection, read on its own thread. Each request
 * type the client sends is registered here and answered from the server's world.
 */
public class Connection extends Messenger {

	final GameServerStandIn server;
	private final Socket socket;
	private boolean running;
	/** The signed-in player's character, null before sign-in. */
	public ServerEntity player;
	public boolean paused;

	/** Registers a request type whose message is handed to the handler. */
	<T extends Message> void on(int type, T message, final Handler<T> handler) {
		register(new Event<Connection, T>((byte) type, message) {
			@Override
			public void onTriggered(Connection connection, T in) {
				synchronized (server) {
					try {
						handler.handle(in);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}

	interface Handler<T> {
		void handle(T message) throws IOException;
	}

	public Connection(GameServerStandIn server, Socket socket) {
		this.server = server;
		this.socket = socket;
		on(Events.SignIn, new SignInRequest(), this::signIn);
		// The client closes the connection after its sign-out.
		on(Events.SignedOut, new User(), in -> leave());
		on(Events.Move, new Move(), this::move);
		on(Events.CharChanged, new CharState(), this::charChanged);
		on(Events.Pause, new Pause(), in -> paused = in.paused);
		ItemRequests.register(this);
		TargetRequests.register(this);
	}

	public void start() {
		new Thread("Connection " + socket.getRemoteSocketAddress()) {
			@Override
			public void run() {
				running = open();
				while (running) read();
				onStop();
			}
		}.start();
	}

	void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	void signIn(SignInRequest in) throws IOException {
		String key = in.username.toLowerCase();
		if (in.versionCode != Constants.VERSION_CODE) {
			send(Failure.WRONG_VERSION, "Server runs version " + Constants.VERSION_CODE);
			stop();
			return;
		}
		if (server.online.containsKey(key)) {
			send(Failure.ALREADY_SIGNED_IN, in.username);
			stop();
			return;
		}
		player = server.characters.get(key);
		if (player == null) {
			// A name's first sign-in gets the new-character dna, so the client opens the
			// character chooser.
			GameServerStandIn.Channel start = server.firstChannel();
			player = server.create(server.dnas.get((short) 1), start.state.mapName, 0, start.state.initPosX, start.state.initPosY);
			player.state.setCharState(in.username, (byte) 0, (byte) 0, (byte) 0);
			player.state.playerType = server.moderators.contains(key) ? PlayerType.Moderator : PlayerType.Normal;
			for (int i = 0; i < server.objectives.items.length; i++) {
				ObjectiveState objective = new ObjectiveState();
				objective.id = server.objectives.items[i].id;
				player.objectiveStates.add(objective);
			}
			server.characters.put(key, player);
		}
		player.connection = this;
		player.away = false;
		server.online.put(key, this);
		server.updateEquipState(player);
		User user = new User();
		user.username = in.username;
		user.role = player.state.playerType == PlayerType.Moderator ? UserRole.MODERATOR : UserRole.PLAYER;
		send(Events.SignedIn, user);
		send(Events.DnaList, server.dnaList);
		send(Events.Objectives, server.objectives);
		enter();
		send(Events.PlayerList, server.playerList());
		server.broadcast(player.channel, Events.PlayerList, server.playerList(), this);
	}

	/** Puts the player into its channel's world: the world's state, then everyone else in it. */
	void enter() {
		InitialState initial = new InitialState();
		initial.mapState.copyFrom(server.channels.get(player.channel).state);
		// The player's own motion comes from its moves, not from the server.
		initial.character.copyFrom(State.All & ~State.Motion, player.state, true);
		initial.skillState.copyFrom(player.skills);
		initial.containerState = server.containerState(player);
		initial.objectives.copyFrom(player.objectiveStates);
		send(Events.Initialize, initial);
		send(Events.ContainerState, server.containerState(player));
		send(Events.EntityDynamicStateUpdate, new EntityDynamicState(player.state.id, player.dna));
		WorldTime time = new WorldTime();
		// The day starts at 8:00 when the server starts and runs a game minute a second.
		time.time = 8 * 60 + (System.currentTimeMillis() - server.startTime) / 1000;
		time.speed = 1;
		send(Events.WorldTime, time);
		send(Events.WorldUpdate, new WorldState());
		for (ServerEntity e : server.inWorld(player.channel))
			if (e != player) send(Events.EntityAdd, GameServerStandIn.full(e));
		server.broadcast(player.channel, Events.EntityAdd, GameServerStandIn.full(player), this);
		ItemRequests.entered(this);
	}

	void move(Move in) {
		if (player == null) return;
		float dx = in.x - player.state.x, dy = in.y - player.state.y;
		float time = player.dna.speed > 0 ? (float) Math.sqrt(dx * dx + dy * dy) / player.dna.speed : 0;
		player.state.setPositionState(in.x, in.y);
		player.state.setMotionState(in.x, in.y, time, player.dna.speed);
		send(Events.EntityUpdate, GameServerStandIn.only(player, State.Position));
		server.broadcast(player.channel, Events.EntityUpdate, GameServerStandIn.only(player, State.Motion), this);
	}

	void charChanged(CharState in) {
		if (player == null || !server.dnas.containsKey(in.dnaId) || !Group.hasGroup(server.dnas.get(in.dnaId).group, Group.Player)) return;
		boolean newCharacter = player.dna.id == 1;
		player.dna = server.dnas.get(in.dnaId);
		player.state.dnaId = in.dnaId;
		player.state.setCreationStateModified();
		player.state.setCharState(player.state.name, in.hairModel, in.bodyModel, in.legsModel);
		// A new character starts with the health, energy and credits of the dna it chose.
		if (newCharacter) player.state.setLifeState(player.dna.health, player.dna.energy, (byte) 0, (byte) 0, player.dna.credits);
		server.update(player, State.Creation | State.Char | State.Life);
	}

	void send(byte code, String message) {
		send(Events.Failure, new Failure(code, message));
	}

	/** The player leaves: the others see it go. */
	void leave() {
		synchronized (server) {
			if (player == null || player.connection != this) return;
			server.online.remove(player.state.name.toLowerCase());
			player.connection = null;
			player.away = true;
			server.removed(player, this);
			server.broadcast(player.channel, Events.PlayerList, server.playerList(), this);
		}
	}

	@Override
	protected InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	protected OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void onConnect() {
	}

	@Override
	public void onConnectionError(Throwable e) {
		e.printStackTrace();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		leave();
		stop();
	}

	@Override
	public void onReadError(Exception e) {
		if (running && !(e instanceof java.io.EOFException) && !socket.isClosed()) e.printStackTrace();
		stop();
	}

	@Override
	public void onWriteError(Exception e) {
		stop();
	}

}
