/*
 * Serializes an array of PlayerInfo entries preceded by their count.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerList implements Message {
    public PlayerInfo[] players;

    public void read(MessageInputStream in) throws IOException {
        // The count comes first as a short, then each slot gets a fresh PlayerInfo filled from the
        // stream.
        players = new PlayerInfo[in.readShort()];
        for(int i = 0; i < players.length; i++) {
            players[i] = new PlayerInfo();
            players[i].read(in);
        }
    }

    public void write(MessageOutputStream out) throws IOException {
        // Expects players to be set; its length goes out as a short ahead of the entries.
        out.writeShort(players.length);
        for(int i = 0; i < players.length; i++) {
            players[i].write(out);
        }
    }
}
