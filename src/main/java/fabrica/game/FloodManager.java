/*
 * Rate-limits four kinds of player action with static per-action timestamps, playing a deny sound
 * whenever a call is refused.
 */
package fabrica.game;

import fabrica.C;

public class FloodManager {
    public static final int Chat = 0, Attack = 1, GroundAction = 2, ContainerAction = 3;
    //Millis
    public static final long Timeout = 500, MediumTimeout = 3000, ShortTimeout = 1000, LongTimeout = 5000;
    private static long[] lastModified = new long[4];
    private static long[] lastCount = new long[4];

    /**
     * Clears only the timestamp, so the next timed check passes; the call count is kept.
     */
    public static void reset(int name) {
        lastModified[name] = 0;
    }

    /**
     * Passes when more than 1000 ms, or 500 ms for ContainerAction, have gone by since the last
     * pass; refused calls leave the timestamp alone.
     */
    public static boolean allowed(int name) {
        long now = System.currentTimeMillis();
        long time = (name == ContainerAction) ? ShortTimeout / 2 : ShortTimeout; //half
        if (now > lastModified[name] + time) {
            lastModified[name] = now;
            return true;
        }
        C.audio.deny();
        return false;
    }

    public static boolean allowed(int name, long time) {
        long now = System.currentTimeMillis();
        if (now > lastModified[name] + time) {
            lastModified[name] = now;
            return true;
        }
        C.audio.deny();
        return false;
    }

    public static boolean allowedLong(int name) {
        long now = System.currentTimeMillis();
        if (now > lastModified[name] + LongTimeout) {
            lastModified[name] = now;
            return true;
        }
        C.audio.deny();
        return false;
    }

    public static boolean allowed(int name, int count) {
        return allowed(name, LongTimeout, count);
    }

    /**
     * Counts every call: once the window has passed the count resets and the call passes, and
     * within it calls pass until the count exceeds count, so count 3 lets the opening call plus
     * three more through.
     */
    public static boolean allowed(int name, long time, int count) {
        long now = System.currentTimeMillis();
        lastCount[name]++;
        if (now > lastModified[name] + time) {
            lastCount[name] = 0;
            lastModified[name] = now;
            return true;
        }
        if (lastCount[name] > count) {
            C.audio.deny();
            return false;
        }
        return true;
    }

}
