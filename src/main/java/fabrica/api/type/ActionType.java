/*
 * Defines actions as distinct bits of an int, so one int can hold a set of allowed actions.
 * parseActions builds such a set from a space-separated list of names, and match tests it. None is
 * the empty set.
 */
package fabrica.api.type;

public class ActionType {
    public static final int None   = 0;
    public static final int Craft  = 4;
    public static final int View   = 2;
    public static final int Carry  = 8;
    public static final int Pack   = 16;
    public static final int Rotate = 32;
    public static final int Consume= 64;
    public static final int Label  = 128;
    public static final int Talk   = 256;
    public static final int Throw  = 512;
    public static final int Drag   = 1024;
    public static final int Cure   = 2048;
    public static final int Infect = 4096;
    public static final int Inject = 8192;
    public static final int Buy    = 16384;
    public static final int Link   = 32768;

    /**
     * True only when every bit of action is set in actions. E.g. actions = View|Carry = 10 gives
     * match(10, Carry) true, but match(10, View|Pack = 18) is false because 10 & 18 = 2. Passing
     * None always returns true.
     */
    public static boolean match(int actions, int action) {
        return (actions & action) == action;
    }

    public static int parseActions(String str) {
        // Splitting on single spaces leaves empty tokens where spaces repeat; they are skipped
        // below, and an empty string yields 0.
        String[] vals = str.split(" ");
        int val = 0;

        for(int i = 0; i != vals.length; i++) {
            String s = vals[i].trim();
            if (s.length() == 0) {
                continue;
            }
            // Names match case-insensitively and are ORed in, so "craft View" gives 4 | 2 = 6, and
            // a repeated name changes nothing.
            if (s.equalsIgnoreCase("Craft")) {
                val = val | Craft;
            } else if (s.equalsIgnoreCase("View")) {
                val = val | View;
            } else if (s.equalsIgnoreCase("Carry")) {
                val = val | Carry;
            } else if (s.equalsIgnoreCase("Pack")) {
                val = val | Pack;
            } else if (s.equalsIgnoreCase("Rotate")) {
                val = val | Rotate;
            } else if (s.equalsIgnoreCase("Consume")) {
                val = val | Consume;
            } else if (s.equalsIgnoreCase("Label")) {
                val = val | Label;
            } else if (s.equalsIgnoreCase("Talk")) {
                val = val | Talk;
            } else if (s.equalsIgnoreCase("Throw")) {
                val = val | Throw;
            } else if (s.equalsIgnoreCase("Drag")) {
                val = val | Drag;
            } else if (s.equalsIgnoreCase("Cure")) {
                val = val | Cure;
            } else if (s.equalsIgnoreCase("Infect")) {
                val = val | Infect;
            } else if (s.equalsIgnoreCase("Inject")) {
                val = val | Inject;
            } else if (s.equalsIgnoreCase("Buy")) {
                val = val | Buy;
            } else if (s.equalsIgnoreCase("Link")) {
                val = val | Link;
            } else {
                // Any unknown name aborts the whole parse rather than being ignored.
                throw new IllegalStateException("Invalid action: " + s);
            }
        }
        return val;
    }
}
