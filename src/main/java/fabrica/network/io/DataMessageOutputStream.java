/*
 * Implements MessageOutputStream through methods inherited from DataOutputStream, which write
 * big-endian primitives to the wrapped stream.
 */
package fabrica.network.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class DataMessageOutputStream extends DataOutputStream implements MessageOutputStream {

    public DataMessageOutputStream(OutputStream out) {
        super(out);
    }

}
