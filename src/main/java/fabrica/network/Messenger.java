package fabrica.network;

import fabrica.network.io.DataMessageInputStream;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles the socket writing and reading,
 * messages are read one at a time by calling the
 * <code>read</code> method and the writing is handled
 * synchronously by calling the <code>send</code> method
 * <p>
 * register custom {@link Message} implementations
 * using the <code>register</code> method
 */
public abstract class Messenger {

    /**
     * Indexed by the event type byte, so registered types must be in the range 0 to 127.
     */
    public final Event[] events = new Event[128];
    protected MessageInputStream in;
    protected MessageOutputStream out;
    private byte lastValidDataType;
    private byte readingDataType;
    private short protocolErrorCount;

    /**
     * Register a protocol for a specific byte type.
     *
     * @param event Event instance for this type
     */
    protected <T extends Message> void register(Event event) {
        // Registering a second event with the same type replaces the first.
        events[event.type] = event;
    }

    /**
     * Opens the input/output streams
     * of the socket connection
     */
    protected boolean open() {
        // The stream getters run only after onConnect, since subclasses may need the connection it
        // opens. Any failure here goes to onConnectionError, and onStart is then never called.
        try {
            onConnect();
            in = new DataMessageInputStream(getInputStream());
            out = new DataMessageOutputStream(getOutputStream());
        } catch (Throwable e) {
            Log.e("Unable to open socket streams", e);
            onConnectionError(e);
            return false;
        }
        onStart();
        return true;
    }

    /**
     * Reads a message and return true if the IO operation was
     * successful.
     *
     * @return False if IOException happened while reading
     */
    protected boolean read() {
        boolean hasError = false;
        try {
            readingDataType = in.readByte();
            // onProtocolError always throws, so the lookup below never sees a negative index.
            if (readingDataType < 0) {
                onProtocolError();
            }
            Event event = events[readingDataType];
            if (event == null) {
                onProtocolError();
            } else {
                // Reads the payload into the shared message and dispatches it on the calling
                // thread.
                event.message.read(in);
                event.onTriggered(this, event.message);

                lastValidDataType = readingDataType;
                // A successful dispatch resets the consecutive protocol error count.
                protocolErrorCount = 0;
            }
        } catch (IOException e) {
            // An IOException, including the one raised after 20 protocol errors, makes read return
            // false. Other exceptions, such as MessageProtocolException, are reported, but read
            // still returns true.
            onReadError(e);
            hasError = true;
        } catch (Exception e) {
            onReadError(e);
        }
        return !hasError;
    }

    private void onProtocolError() throws MessageProtocolException, IOException {
        // From the 20th consecutive failure on, the error becomes an IOException so that read
        // reports failure.
        protocolErrorCount++;
        if (protocolErrorCount < 20) {
            throw new MessageProtocolException("Protocol not found for type "
                    + readingDataType + " last type was: " + lastValidDataType
                    + " - error count: " + protocolErrorCount);
        }
        throw new IOException("Protocol not found for type "
                + readingDataType + " last type was: " + lastValidDataType
                + " - error count: " + protocolErrorCount);
    }

    /**
     * Write a {@link Message} of a given type synchronously.
     *
     * @param event   Event type
     * @param message Message to be sent
     */
    public synchronized void send(byte event, Message message) {
        // Type byte and payload are written under the instance lock, so concurrent senders cannot
        // interleave their bytes. Failures go to onWriteError instead of propagating.
        try {
            out.writeByte(event);
            message.write(out);
        } catch (IOException e) {
            onWriteError(e);
        }
    }

    /**
     * Write a {@link Message} of a given type synchronously.
     * <p>
     * The exceptions are handled by the caller, who can optionally
     * dispose of this Messenger in case of error.
     * </p>
     *
     * @param event   Event type
     * @param message Message to be sent
     */
    public synchronized void sendUnhandled(byte event, Message message) throws IOException {
        // Same framing as send, but the IOException reaches the caller and onWriteError is not
        // called.
        try {
            out.writeByte(event);
            message.write(out);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Return a input stream
     *
     * @return input stream
     */
    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Return a output stream
     *
     * @return output stream
     */
    protected abstract OutputStream getOutputStream() throws IOException;

    /**
     * Called to establish the connection, errors should be thrown
     * so they are handled by onConnectionError.
     *
     * @throws Throwable
     */
    public abstract void onConnect() throws Throwable;

    /**
     * This method is called when opening the connection fails. Errors when
     * sending/reading messages are handled by onWriteError/onReadError.
     *
     * @param e Error that occurred when connecting
     */
    public abstract void onConnectionError(Throwable e);

    /**
     * Called when the connection session is about to start
     */
    public abstract void onStart();

    /**
     * Called when the connection session stops
     */
    public abstract void onStop();

    /**
     * Called when an error occurs during a read operation
     *
     * @param e Error which caused failure
     */
    public abstract void onReadError(Exception e);

    /**
     * Called when an error occurs during a write operation
     *
     * @param e Error which caused failure
     */
    public abstract void onWriteError(Exception e);

}
