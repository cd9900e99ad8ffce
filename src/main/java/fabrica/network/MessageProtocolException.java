/*
 * Checked exception Messenger raises when an incoming type byte is negative or has no registered
 * event.
 */
package fabrica.network;

public class MessageProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageProtocolException(String message) {
        super(message);
    }

}
