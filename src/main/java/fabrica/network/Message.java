package fabrica.network;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Generic message data object
 * all messages sent over the network must implement
 * this interface that declares the read/write methods
 */
public interface Message {

    /**
     * Read the object data from the {@link MessageInputStream}
     *
     * @param stream Stream to read the data
     */
    void read(MessageInputStream stream) throws IOException;

    /**
     * Write the object data to the {@link MessageOutputStream}
     *
     * @param stream Stream to write the data
     */
    void write(MessageOutputStream stream) throws IOException;

}
