/*
 * Message that turns pause on or off, carried as a single boolean.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Pause implements Message {
    public boolean paused;

    public Pause(boolean paused) {
        this.paused = paused;
    }

    /**
     * No-argument form leaves paused false until read fills it from the stream.
     */
    public Pause() {
    }

    public void read(MessageInputStream in) throws IOException {
        paused = in.readBoolean();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeBoolean(paused);
    }
}
