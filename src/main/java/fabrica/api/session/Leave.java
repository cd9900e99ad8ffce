/*
 * Message naming a departing character by its int id, which is the whole payload in both
 * directions.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Leave implements Message {
    public int charId;

    public void read(MessageInputStream in) throws IOException {
        charId = in.readInt();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeInt(charId);
    }
}
