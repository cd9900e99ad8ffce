/*
 * Tracks world time in whole minutes and counts nights. update accumulates scaled frame time into
 * worldTimer and advances time one minute each time the total reaches 1; only time and speed
 * travel over the network.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

@SuppressWarnings("all")
public class WorldTime implements Message {

    private static final long MINUTES_IN_DAY = 24 * 60;
    private static final float SIX_HOURS = 60 * 6;

    /**
     * Time in minutes since the world was created.
     */
    public long time;

    /**
     * Speed multiplier at which world time advances.
     */
    public float speed;


    public transient long nights;
    private transient boolean isNight = false;

    public transient float worldTimer;

    @Override
    public void read(MessageInputStream in) throws IOException {
        time = in.readLong();
        speed = in.readFloat();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeLong(time);
        out.writeFloat(speed);
    }

    public void copyFrom(WorldTime src) {
        time = src.time;
        speed = src.speed;
    }

    /**
     * With dt 0.5 and worldSpeed 1, two calls bring worldTimer to 1 and time gains one minute; any
     * excess above 1 is dropped on reset.
     */
    public void update(float dt, float worldSpeed) {
        worldTimer += dt * worldSpeed;
        if (worldTimer >= 1) {

            speed = worldSpeed;
            time++;
            worldTimer = 0;

            // 3.75 six-hour blocks is minute 1350; nights is set once on entering night, e.g. time
            // 2790 gives minute 1350 and nights 1, and night ends when the minute wraps to 0.
            long minuteOfTheDay = (time % MINUTES_IN_DAY);

            // Night begins at 22:30
            if ((minuteOfTheDay / SIX_HOURS) >= 3.75) {
                if (!isNight) {
                    isNight = true;
                    nights = (int) (time / MINUTES_IN_DAY);
                }
            } else {
                isNight = false;
            }
        }
    }

    /**
     * Recomputes nights straight from time, e.g. time 3000 gives 2, whatever update last saw.
     */
    public long calculateNights() {
        nights = (int) (time / MINUTES_IN_DAY);
        return nights;
    }


}
