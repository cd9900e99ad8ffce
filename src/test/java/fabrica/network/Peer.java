/*
 * Connects to the server on localhost, registers a handler for every message type the client
 * reads, signs in under the given name with a fixed password and version, and starts a thread that
 * reads until read returns false. Each handler writes the received message to bytes and reads it
 * back into a new instance of the same class, keeping that copy with its type. Tests poll the
 * copies through all and await on their own thread while the reader thread adds to the list, so
 * every access to it is synchronized on the list.
 */
package fabrica.network;

import fabrica.Constants;
import fabrica.api.session.SignInRequest;
import fabrica.network.io.DataMessageInputStream;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.session.event.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the tests: a bare connection to the server that reads what the client
 * reads and keeps a copy of every message it gets.
 */
public class Peer extends Messenger {

	/**
	 * One received message: the type it arrived under and the copy rebuilt from its bytes.
	 */
	public static class Received {
		public final byte type;
		public final Message message;

		Received(byte type, Message message) {
			this.type = type;
			this.message = message;
		}
	}

	/**
	 * Appended to by the reader thread; always accessed under its own lock.
	 */
	public final List<Received> received = new ArrayList<Received>();
	private final Socket socket;

	public Peer(int port, String name) throws IOException {
		// Signs in with the client's own version code.
		this(port, name, Constants.VERSION_CODE);
	}

	public Peer(int port, String name, int versionCode) throws IOException {
		socket = new Socket("localhost", port);
		// The types the client reads, with the client's own message classes.
		Event<?, ?>[] clientEvents = { new FailureEvent(), new SignedInEvent(), new SignedOutEvent(), new DnaListEvent(), new EntityAddEvent(),
				new EntityUpdateEvent(), new EntityRemoveEvent(), new EntityDynamicStateEvent(), new ContainerStateEvent(), new ItemStateUpdateEvent(),
				new MoveEvent(), new WorldUpdateEvent(), new WorldTimeEvent(), new ChatEvent(), new ReactionEvent(), new SkillsChangedEvent(),
				new InitializeEvent(), new ObjectiveStatesEvent(), new ObjectivesEvent(), new PlayerListEvent(), new ClanListEvent(), new MapMarkEvent() };
		for (Event<?, ?> e : clientEvents) {
			// The class is captured so each handler can build an empty copy through its
			// no-argument constructor.
			final Class<? extends Message> messageClass = e.message.getClass();
			// Every handler uses the same type and message object as the client's event, so the
			// Peer reads the stream just as the client does.
			register(new Event<Peer, Message>(e.type, e.message) {
				@Override
				public void onTriggered(Peer peer, Message in) {
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						// Writing and reading back makes the stored copy a separate object built
						// only from the serialized fields.
						in.write(new DataMessageOutputStream(bytes));
						Message copy = messageClass.newInstance();
						copy.read(new DataMessageInputStream(new ByteArrayInputStream(bytes.toByteArray())));
						synchronized (received) {
							received.add(new Received(this.type, copy));
						}
					} catch (Exception ex) {
						// onTriggered declares no checked exceptions, so any failure is rethrown
						// unchecked.
						throw new IllegalStateException(ex);
					}
				}
			});
		}
		// Handlers are all registered before opening and signing in, so the first replies already
		// have one.
		open();
		SignInRequest request = new SignInRequest();
		request.username = name;
		request.password = "secret";
		request.versionCode = versionCode;
		send((byte) 1, request);
		// The reader thread is named after the player to tell Peers apart.
		new Thread("Peer " + name) {
			@Override
			public void run() {
				while (read()) {
					// keeps reading until the connection closes
				}
			}
		}.start();
	}

	/** The messages of this type received so far. */
	@SuppressWarnings("unchecked")
	public <T extends Message> List<T> all(int type) {
		List<T> list = new ArrayList<T>();
		synchronized (received) {
			// The cast is unchecked: the caller's T must match the class registered for this type.
			for (Received r : received) if (r.type == type) list.add((T) r.message);
		}
		return list;
	}

	/** Waits up to 10 seconds for a message of this type and returns the latest one. */
	public <T extends Message> T await(int type) throws InterruptedException {
		// 200 polls of 50 ms give the 10 seconds; the list is not consumed, so earlier messages of
		// the type stay and a later call can return a newer one.
		for (int i = 0; i < 200; i++) {
			List<T> list = all(type);
			if (!list.isEmpty()) return list.get(list.size() - 1);
			Thread.sleep(50);
		}
		throw new AssertionError("No message of type " + type);
	}

	public void close() throws IOException {
		// Closing the socket is the only way this class offers to disconnect.
		socket.close();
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
		// A connection error is rethrown unchecked.
		throw new IllegalStateException(e);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onReadError(Exception e) {
	}

	@Override
	public void onWriteError(Exception e) {
	}

}
