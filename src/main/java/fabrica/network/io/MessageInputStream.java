package fabrica.network.io;

import java.io.IOException;

/**
 * Read primitive data from the
 * session socket input stream
 *
 */
public interface MessageInputStream {

    /**
     * @see java.io.DataInputStream#readByte()
     */
    byte readByte() throws IOException;

    /**
     * @see java.io.DataInputStream#readShort()
     */
    short readShort() throws IOException;

    /**
     * @see java.io.DataInputStream#readInt()
     */
    int readInt() throws IOException;

    /**
     * @see java.io.DataInputStream#readLong()
     */
    long readLong() throws IOException;

    /**
     * @see java.io.DataInputStream#readFloat()
     */
    float readFloat() throws IOException;

    /**
     * @see java.io.DataInputStream#readUTF()
     */
    String readUTF() throws IOException;

    /**
     * @see java.io.DataInputStream#readBoolean()
     */
    boolean readBoolean() throws IOException;

}
