package fabrica.session;

/**
 * Possible connection states when
 * trying to connect to a server host
 */
public enum ConnectionStatus {

    /**
     * Idle state, set by signOut and by onStop when no connection error message has been recorded,
     * so an Error status stays visible until that message is cleared.
     */
    None,

    /**
     * We tried to connect to the host and it was ok
     */
    Online,

    /**
     * Device don't have a valid network connection
     */
    Offline,

    /**
     * Connection in progress
     */
    Connecting,

    /**
     * Fail trying to connect to host
     */
    Error,

    /**
     * Connected to host but failed to
     * login with present credentials
     */
    Unauthorized,

    /**
     * Logged in successfully on the host
     */
    Authorized,

    /**
     * User is already signed in within the service
     */
    AlreadySignedIn,

    /**
     * Server is running a different app version
     */
    WrongVersion,

    /**
     * Server and client are initializing
     */
    Initializing,

    /**
     * Initialization finished
     */
    Initialized,

    /**
     * User was banned from the server
     */
    Banned,

    /**
     * Sign in successful but user needs to register a DNA
     */
    Unregistered,

    /**
     * Server is being updated
     */
    UpdatingServer

}
