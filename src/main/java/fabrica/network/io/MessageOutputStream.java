package fabrica.network.io;

import java.io.IOException;

/**
 * Write primitive data to the
 * session socket output stream
 *
 */
public interface MessageOutputStream {

    /**
     * @see java.io.DataOutputStream#writeByte(int)
     */
    void writeByte(int v) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeShort(int)
     */
    void writeShort(int v) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeInt(int)
     */
    void writeInt(int v) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeLong(long)
     */
    void writeLong(long v) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeFloat(float)
     */
    void writeFloat(float v) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeUTF(String)
     */
    void writeUTF(String s) throws IOException;

    /**
     * @see java.io.DataOutputStream#writeBoolean(boolean)
     */
    void writeBoolean(boolean v) throws IOException;

    /**
     * @see java.io.DataOutputStream#flush()
     */
    void flush() throws IOException;

    /**
     * @see java.io.DataOutputStream#close()
     */
    void close() throws IOException;

}
