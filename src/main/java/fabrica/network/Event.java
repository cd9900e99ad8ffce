package fabrica.network;

/**
 * Protocol message definition
 */
public abstract class Event<C extends Messenger, T extends Message> {

    /**
     * Message instance
     */
    protected final T message;

    /**
     * Event type id
     */
    protected final byte type;

    /**
     * Create a event instance
     *
     * @param type    Event type id
     * @param message Message instance
     */
    public Event(byte type, T message) {
        // The same message instance is refilled for every received message of this type, so its
        // contents are overwritten on each read.
        this.message = message;
        this.type = type;
    }

    /**
     * @param session Client session that owns the event
     * @param message Message for this event
     */
    public abstract void onTriggered(C session, T message);

}
