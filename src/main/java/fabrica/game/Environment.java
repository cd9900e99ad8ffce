/*
 * Advances a local world clock between server time updates, blends the ambient light color toward
 * the time of day, and picks music. Death and danger music take priority; otherwise the clock's
 * quarter of the day chooses day, night or ambient tracks, started only when that choice changes.
 * Server messages feed worldTime and worldState, which update then reads on each call.
 */
package fabrica.game;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.game.light.LightMap;
import fabrica.utils.DayColor;
import fabrica.utils.Log;

public class Environment {
    private static final long MINUTES_IN_DAY = 24 * 60;
    static final float SIX_HOURS = 6 * 60;

    static final byte NoneState = 0;
    static final byte AmbientState = 1;
    static final byte DayState = 2;
    static final byte NightState = 3;
    public long minuteOfTheDay;
    public float waterTimer;

    private float timer;
    private final WorldTime worldTime = new WorldTime();
    private final WorldState worldState = new WorldState();
    /**
     * -1 means not yet set; the next update snaps to the current minute instead of blending.
     */
    private float smoothMinuteOfTheDay = -1;
    private int lastState = NoneState;

    private byte localDangerLevel = -1;

    public MusicState musicState = MusicState.Normal;

    public final LightMap lights = new LightMap();
    public final Vector3 lightPosition = new Vector3(6, 8, 4);
    private boolean firstUpdate;

    public Environment() {
        lightPosition.nor();
        firstUpdate = true;
    }

    public void onWorldUpdated(WorldState newState) {
        worldState.copyFrom(newState);
        localDangerLevel = worldState.dangerLevel;
        if (Log.verbose)
            Log.v("WorldState changed. " +
                    "localDangerLevel=" + localDangerLevel +
                    " localDangerLevel=" + localDangerLevel);
    }

    public void onWorldTimeUpdate(WorldTime data) {
        worldTime.copyFrom(data);
        if (firstUpdate) {
            firstUpdate = false;
            smoothMinuteOfTheDay = -1;
            if (Log.verbose)
                Log.v("World time initialized: " + worldTime.time);
        }
    }

    public void update(LocalEntity player, float dt) {
        waterTimer += 0.01f * dt;

        if (player.isPlayerZombie()) {
            if (musicState != MusicState.Death) {
                C.audio.playMusic(true, "Death1");
                musicState = MusicState.Death;
            }
        } else if (localDangerLevel > 0) {
            if (musicState != MusicState.Danger) {
                C.audio.playMusic(true, "Danger1", "Danger2", "Danger3", "Danger4", "Danger5");
                musicState = MusicState.Danger;
            }
        } else if (musicState != MusicState.Normal) {
            C.audio.stopMusic(false);
            musicState = MusicState.Normal;
        }

        // At most one minute is added per call and any excess is dropped: with speed 2, dt 0.3
        // gives 0.6, then 1.2, adding one minute and resetting to 0.
        timer += worldTime.speed * dt;
        if (timer >= 1) {
            worldTime.time++;
            timer = 0;
        }

        minuteOfTheDay = worldTime.time % MINUTES_IN_DAY;
        if (smoothMinuteOfTheDay == -1) {
            smoothMinuteOfTheDay = minuteOfTheDay;
        } else {
            // A smaller minute means the day wrapped, so the smoothed value jumps down; otherwise
            // it moves a dt fraction of the gap, e.g. 600 toward 610 with dt 0.1 gives 601.
            if (minuteOfTheDay < smoothMinuteOfTheDay) {
                smoothMinuteOfTheDay = minuteOfTheDay;
            }
            smoothMinuteOfTheDay = smoothMinuteOfTheDay + (minuteOfTheDay - smoothMinuteOfTheDay) * dt;
        }

        DayColor.calculateAmbientColor(lights.ambientColor, smoothMinuteOfTheDay);


        //Sound
        float hour = minuteOfTheDay / SIX_HOURS;

        int nextState = AmbientState; //Morning or Night

        if (hour < 0.8f) {
            //Morning
        } else if (hour < 1) {
            //Noon
            nextState = DayState;
        } else if (hour < 2) {
            //Afternoon
        } else if (hour < 3) {
            //Evening
        } else if (hour < 3.2f) {
            //Dusk
        } else {
            //Night
            nextState = NightState;
        }

        // lastState changes only while music is Normal, so the first normal update after danger
        // compares with the state from before it.
        if (nextState == lastState || musicState != MusicState.Normal) return;
        lastState = nextState;

        if (nextState == DayState) { //Any day music
            C.audio.playMusic(false, "Day1", "Day2", "Day3", "Day4", "Day5");
        } else if (nextState == NightState) { //Any night music
            C.audio.playMusic(false, "Night1", "Night2", "Night3", "Night4", "Night5");
        } else {
            C.audio.playMusic(false, "Ambient1", "Ambient2", "Ambient3", "Ambient4", "Ambient5");
        }
    }

    public int getLastState() {
        return lastState;
    }

    public void setDangerLevel(int dangerLevel) {
        //The danger level from WorldState takes precedence when set
        this.localDangerLevel = (worldState.dangerLevel > 0) ? worldState.dangerLevel : (byte) dangerLevel;
    }

    public enum MusicState {
        Normal,
        Danger,
        Death
    }
}
