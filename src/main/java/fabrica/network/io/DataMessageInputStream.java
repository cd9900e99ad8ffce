/*
 * Implements MessageInputStream through methods inherited from DataInputStream, which read
 * big-endian primitives from the wrapped stream.
 */
package fabrica.network.io;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataMessageInputStream extends DataInputStream implements MessageInputStream {

    public DataMessageInputStream(InputStream in) {
        super(in);
    }

}
