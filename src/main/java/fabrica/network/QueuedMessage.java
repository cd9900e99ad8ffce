package fabrica.network;

/**
 * Helper class to hold event and message
 * to be used when synchronizing threads
 */
public class QueuedMessage {

    public byte event;
    public Message message;

    /**
     * Keeps a type byte together with its message for later sending.
     */
    public QueuedMessage(byte event, Message message) {
        this.event = event;
        this.message = message;
    }

}
