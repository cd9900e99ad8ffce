/*
 * Carries a channel's type, ad and wave flags and its map and channel names as a network message,
 * and answers whether the channel is private. read and write walk the same five fields in the same
 * order, so a change to one needs the same change to the other.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Holds the channel state data
 */
@SuppressWarnings("all")
public class ChannelState implements Message {

    /**
     * Values for type; isPrivate compares against Private only.
     */
    public static final byte None = 0;
    public static final byte Private = 1;
    public static final byte PvE = 2;
    public static final byte PvP = 3;

    public byte type;

    public boolean displayAds;
    public boolean spawnWaves; // Whether waves should spawn here

    public String mapName;
    public String channelName;

    /**
     * These tuning fields are left out of read, write and copyFrom, so they keep whatever the
     * local side set; waveAbundance starts at 100.
     */
    public transient float waveAbundance = 100;
    public transient float minDifficulty; // Difficulty range for this channel
    public transient float maxDifficulty;

    public transient float initPosX; // Initial player X position in this channel
    public transient float initPosY; // Initial player Y position in this channel

    @Override
    public void read(MessageInputStream in) throws IOException {
        type = in.readByte();
        displayAds = in.readBoolean();
        spawnWaves = in.readBoolean();
        mapName = in.readUTF();
        channelName = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(type);
        out.writeBoolean(displayAds);
        out.writeBoolean(spawnWaves);
        out.writeUTF(mapName);
        out.writeUTF(channelName);
    }

    public void copyFrom(ChannelState src) {
        type = src.type;
        displayAds = src.displayAds;
        spawnWaves = src.spawnWaves;
        mapName = src.mapName;
        channelName = src.channelName;
    }

    public boolean isPrivate() {
        return type == Private;
    }

}
