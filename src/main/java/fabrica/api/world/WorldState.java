/*
 * Sends the world's weather, temperature and danger level as three single bytes, read and written
 * in the same order; copyFrom copies the same three fields from another instance.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Holds the world state data
 */
@SuppressWarnings("all")
public class WorldState implements Message {
    public byte weather;
    public byte temperature; // World hotness
    public byte dangerLevel;

    @Override
    public void read(MessageInputStream in) throws IOException {
        weather = in.readByte();
        temperature = in.readByte();
        dangerLevel = in.readByte();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(weather);
        out.writeByte(temperature);
        out.writeByte(dangerLevel);
    }

    /**
     * Copies field by field into this instance, so references held to it stay valid.
     */
    public void copyFrom(WorldState src) {
        weather = src.weather;
        temperature = src.temperature;
        dangerLevel = src.dangerLevel;
    }
}
