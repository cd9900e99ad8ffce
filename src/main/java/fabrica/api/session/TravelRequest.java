/*
 * Request to travel, naming a target channel and a location as two UTF strings.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class TravelRequest implements Message {
    public String channel;
    public String location;

    public void read(MessageInputStream in) throws IOException {
        channel = in.readUTF();
        location = in.readUTF();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(channel);
        out.writeUTF(location);
    }
}
