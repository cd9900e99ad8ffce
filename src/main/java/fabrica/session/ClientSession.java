package fabrica.session;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.utils.GdxRuntimeException;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Move;
import fabrica.api.session.SignInRequest;
import fabrica.api.session.User;
import fabrica.i18n.Translate;
import fabrica.main.MainScreen;
import fabrica.network.Messenger;
import fabrica.session.event.ChatEvent;
import fabrica.session.event.ClanListEvent;
import fabrica.session.event.ContainerStateEvent;
import fabrica.session.event.DnaListEvent;
import fabrica.session.event.EntityAddEvent;
import fabrica.session.event.EntityDynamicStateEvent;
import fabrica.session.event.EntityRemoveEvent;
import fabrica.session.event.EntityUpdateEvent;
import fabrica.session.event.FailureEvent;
import fabrica.session.event.InitializeEvent;
import fabrica.session.event.ItemStateUpdateEvent;
import fabrica.session.event.MapMarkEvent;
import fabrica.session.event.MoveEvent;
import fabrica.session.event.ObjectiveStatesEvent;
import fabrica.session.event.ObjectivesEvent;
import fabrica.session.event.PlayerListEvent;
import fabrica.session.event.ReactionEvent;
import fabrica.session.event.SignedInEvent;
import fabrica.session.event.SignedOutEvent;
import fabrica.session.event.SkillsChangedEvent;
import fabrica.session.event.WorldTimeEvent;
import fabrica.session.event.WorldUpdateEvent;
import fabrica.utils.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;

public class ClientSession extends Messenger {

    /**
     * 64 KiB (65536 bytes), used for both the socket send buffer and the receive buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Server connection port
     */
    private final int port;

    /**
     * Server connection host
     */
    private final String host;

    /**
     * Running thread for the connection
     */
    private final Thread thread;

    /**
     * The connection thread keeps reading messages while this value is true
     */
    public volatile boolean running;

    /**
     * Signed-in User instance,
     * null if not connected
     */
    public User user;

    /**
     * Move request data
     * for current session
     */
    public Move move;

    /**
     * Player name for current session
     */
    public String username;

    /*
     * Socket connection for current session
     */
    private Socket socket;

    /*
     * Sign in request for current session
     */
    private final SignInRequest signInRequest;

    /**
     * Creates a connection session to the host/port
     * and starts reading messages on a separate thread
     *
     * @param host          Server address
     * @param port          Server called port
     * @param signInRequest Sign in request sent once connected
     */
    public ClientSession(String host, int port, SignInRequest signInRequest) {
        this.host = host;
        this.port = port;
        this.signInRequest = signInRequest;

        this.username = signInRequest.username;

        // Register all network-message events.
        // Those objects are instantiated only once
        // per session, every time the message
        // is received, the same object
        // is used and all the referenced objects inside
        // them need to be used carefully.
        register(new FailureEvent());
        register(new SignedInEvent());
        register(new SignedOutEvent());
        register(new DnaListEvent());
        register(new EntityAddEvent());
        register(new EntityUpdateEvent());
        register(new EntityRemoveEvent());
        register(new EntityDynamicStateEvent());
        register(new ContainerStateEvent());
        register(new ItemStateUpdateEvent());
        register(new MoveEvent());
        register(new WorldUpdateEvent());
        register(new WorldTimeEvent());
        register(new ChatEvent());
        register(new ReactionEvent());
        register(new SkillsChangedEvent());
        register(new InitializeEvent());
        register(new ObjectiveStatesEvent());
        register(new ObjectivesEvent());
        register(new PlayerListEvent());
        register(new ClanListEvent());
        register(new MapMarkEvent());

        // Set before the thread starts, so any status a callback writes later wins over
        // Connecting.
        C.connectionStatus = ConnectionStatus.Connecting;

        // open, the read loop and onStop all run on this thread. The return value of read is
        // ignored; the loop ends only when running is cleared, which onReadError does through
        // stop.
        thread = new Thread() {
            public void run() {
                // If open fails, running stays false, the loop is skipped and onStop still runs.
                running = open();
                while (running) {
                    read();
                }
                onStop();
            }
        };
        thread.start();
    }

    /**
     * Connect to the host/port registered
     * in this session
     */
    @Override
    public void onConnect() throws Throwable {
        SocketHints socketHints = new SocketHints();
        // Tuned for latency: tcpNoDelay turns off Nagle batching, and the preferences rank latency
        // 2, bandwidth 1 and connection time 0.
        socketHints.keepAlive = false;
        socketHints.sendBufferSize = BUFFER_SIZE;
        socketHints.receiveBufferSize = BUFFER_SIZE;
        socketHints.tcpNoDelay = true;
        socketHints.performancePrefConnectionTime = 0;
        socketHints.performancePrefBandwidth = 1;
        socketHints.performancePrefLatency = 2;
        // Any exception thrown while connecting reaches onConnectionError through open.
        socket = Gdx.net.newClientSocket(Net.Protocol.TCP, host, port, socketHints);
    }

    /**
     * Called when remote host connection fails to open
     */
    @Override
    public void onConnectionError(Throwable e) {
        // Only the first error message is kept. Later failures leave the status and the message
        // unchanged while a message is set.
        if (C.lastConnectionErrorMessage == null) {
            C.connectionStatus = ConnectionStatus.Error;

            String msg = e.getMessage();
            if (e instanceof GdxRuntimeException && e.getCause() instanceof ConnectException) {
                // Show only parsed exception as it's the most helpful info
                msg = e.getCause().getMessage();
            }

            // Translate may not be ready this early, so the raw exception message is the fallback.
            if (Translate.isInitialized()) {
                C.lastConnectionErrorMessage =
                        Translate.translateFormat("ConnectionStatus.ConnectionError", msg);
            } else {
                C.lastConnectionErrorMessage = msg;
            }
        }
        if (Log.verbose) {
            Log.e("Connection error " + C.connectionStatus
                            + " " + C.lastConnectionErrorMessage,
                    e
            );
        }
        // onStop runs here and again when the thread loop exits after a failed open, so it must
        // tolerate a second call.
        onStop();
    }

    /**
     * @see Messenger#getInputStream()
     */
    @Override
    protected InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * @see Messenger#getOutputStream()
     */
    @Override
    protected OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Stop the connection thread loop
     */
    public void stop() {
        // Only the first call acts. Closing the input stream makes the blocked readByte on the
        // reader thread fail, and the loop then sees running is false.
        if (running) {
            if (Log.verbose) {
                Log.v("Stopping session...");
            }
            running = false;
            try {
                getInputStream().close();
            } catch (Throwable e) {
                // ignore errors
            }
        }
    }

    /**
     * Called when connection is made
     */
    @Override
    public void onStart() {
        // Stays null until the server confirms through signIn. The sign-in request goes out as
        // SignIn right after the streams open.
        user = null;
        if (Log.verbose) {
            Log.v("Connected to " + host + ":" + port);
        }
        send(Events.SignIn, signInRequest);
    }

    /**
     * Called when connection stops
     */
    @Override
    public void onStop() {
        if (Log.verbose) {
            Log.v("ClientSession onStop " + C.connectionStatus + " "
                    + C.lastConnectionErrorMessage);
        }

        // A recorded error message keeps the Error status visible; otherwise the status returns to
        // None.
        if (C.lastConnectionErrorMessage == null) {
            C.connectionStatus = ConnectionStatus.None;
        }

        // Screen and context disposal are posted to the render thread, since onStop runs on the
        // connection thread.
        if (C.game != null) {
            // Also remove game screen
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // onStop may have run twice, and the first runnable already disposed it.
                    if (C.game == null) return;
                    C.game.dispose();
                    C.game = null;
                    C.navigate(new MainScreen());
                }
            });
        }

        if (socket != null) {
            // Sign-out is sent as SignedOut, and only while signed in and connected. It must be
            // written before dispose closes the socket.
            if (user != null && socket.isConnected()) {
                if (Log.verbose) {
                    Log.v("Sending sign out signal...");
                }
                send(Events.SignedOut, user);
            }
            socket.dispose();
            socket = null;
        }

        if (C.context != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (C.context == null) return;
                    C.context.dispose();
                    C.context = null;
                }
            });
        }

        user = null;
        C.session = null;

        if (Log.verbose) {
            Log.v("Disconnected from " + host + ":" + port);
        }
    }

    /**
     * Called when a socket reading error occurs
     */
    @Override
    public void onReadError(Exception e) {
        // Reports only while running. After stop has closed the stream on purpose, the resulting
        // read failure is not shown as an error.
        if (running) {
            String msg;
            // An EOFException means the server closed the stream.
            if (e instanceof EOFException) {
                msg = Translate.translate("ConnectionStatus.ServerDisconnected");
            } else {
                msg = Translate.translateFormat("ConnectionStatus.Disconnected", e.getMessage());
            }

            if (C.lastConnectionErrorMessage == null) {
                C.connectionStatus = ConnectionStatus.Error;
                C.lastConnectionErrorMessage = msg;
            }
            Log.e("Connection read error " + e.getClass() + " - " + msg);
        }
        if (C.debug) {
            e.printStackTrace();
        }
        // Ends the read loop, after which the thread calls onStop.
        stop();
    }

    /**
     * Called when a socket writing error occurs
     */
    @Override
    public void onWriteError(Exception e) {
        // Unlike a read error, this overwrites any earlier error message.
        if (running) {
            Log.e("Connection write error: ", e);
            C.connectionStatus = ConnectionStatus.Error;
            C.lastConnectionErrorMessage =
                    Translate.translateFormat("ConnectionStatus.Disconnected", e.getMessage());
        }
        // stop closes only the input stream; the socket is released in onStop when the reader
        // thread exits.
        stop();
    }

    /**
     * Sign in current session
     * to the server host
     */
    public void signIn(User user) {
        // onStop sends the sign-out signal only while user is set.
        this.user = user;
        C.connectionStatus = ConnectionStatus.Authorized;
        Log.i("Signed in as " + user.username);
    }

    /**
     * Sign out current session
     * from the server host
     */
    public void signOut() {
        C.connectionStatus = ConnectionStatus.None;
        // The sign-out goes out as SignedOut before stop closes the input stream.
        if (socket != null && user != null) {
            Log.i("Signed out as " + user.username);
            send(Events.SignedOut, user);
        }
        stop();
    }

}
