/*
 * Represents surface kinds as distinct power-of-two bits of an int, so one int can hold a set of
 * surfaces. parseSurface reads a single name strictly, parseSurfaces reads a space-separated list
 * leniently into a set, and match tests two sets for overlap.
 */
package fabrica.api.type;

public class Surface {
    public static final int None   = 0;
    public static final int Grass  = 1;
    public static final int Water  = 2;
    public static final int Dirt   = 4;
    public static final int Sand   = 8;
    public static final int SeaWater=16;
    public static final int Paved  = 32;
    public static final int Block  = 64;
    public static final int Road   = 128;
    public static final int Wood   = 256;
    public static final int Air    = 512;
    public static final int Floor  = 1024;
    public static final int Mark   = 2048;
    public static final int Roof   = 4096;

    /**
     * Accepts exactly one name, including "None", which gives 0, and throws IllegalStateException
     * for anything else. Null also throws, because equalsIgnoreCase is called on each literal and
     * returns false. "Grass Dirt" throws because the string is not split.
     */
    public static int parseSurface(String s) {
        if ("None".equalsIgnoreCase(s)) {
            return None;
        } else if ("Grass".equalsIgnoreCase(s)) {
            return Grass;
        } else if ("Water".equalsIgnoreCase(s)) {
            return Water;
        } else if ("Dirt".equalsIgnoreCase(s)) {
            return Dirt;
        } else if ("Sand".equalsIgnoreCase(s)) {
            return Sand;
        } else if ("SeaWater".equalsIgnoreCase(s)) {
            return SeaWater;
        } else if ("Paved".equalsIgnoreCase(s)) {
            return Paved;
        } else if ("Block".equalsIgnoreCase(s)) {
            return Block;
        } else if ("Road".equalsIgnoreCase(s)) {
            return Road;
        } else if ("Wood".equalsIgnoreCase(s)) {
            return Wood;
        } else if ("Air".equalsIgnoreCase(s)) {
            return Air;
        } else if ("Floor".equalsIgnoreCase(s)) {
            return Floor;
        } else if ("Mark".equalsIgnoreCase(s)) {
            return Mark;
        } else if ("Roof".equalsIgnoreCase(s)) {
            return Roof;
        } else {
            throw new IllegalStateException("Invalid surface type: "+s);
        }
    }

    /**
     * Unlike parseSurface, this ignores unknown names, "None" and empty tokens from doubled
     * spaces. So "Grass Dirt" gives 1 | 4 = 5, and "foo" or "" gives 0 without error.
     */
    public static int parseSurfaces(String str) {
        String[] vals = str.split(" ");
        int surface = None;

        for (int i = 0; i < vals.length; i++) {
            String s = vals[i];
            if (s.equalsIgnoreCase("Grass")) {
                surface = surface | Grass;
            } else if (s.equalsIgnoreCase("Water")) {
                surface = surface | Water;
            } else if (s.equalsIgnoreCase("Dirt")) {
                surface = surface | Dirt;
            } else if (s.equalsIgnoreCase("Sand")) {
                surface = surface | Sand;
            } else if (s.equalsIgnoreCase("SeaWater")) {
                surface = surface | SeaWater;
            } else if (s.equalsIgnoreCase("Paved")) {
                surface = surface | Paved;
            } else if (s.equalsIgnoreCase("Block")) {
                surface = surface | Block;
            } else if (s.equalsIgnoreCase("Road")) {
                surface = surface | Road;
            } else if (s.equalsIgnoreCase("Wood")) {
                surface = surface | Wood;
            } else if (s.equalsIgnoreCase("Air")) {
                surface = surface | Air;
            } else if (s.equalsIgnoreCase("Floor")) {
                surface = surface | Floor;
            } else if (s.equalsIgnoreCase("Mark")) {
                surface = surface | Mark;
            } else if (s.equalsIgnoreCase("Roof")) {
                surface = surface | Roof;
            }
        }

        return surface;
    }

    /**
     * True when any bit is shared: match(5, Dirt|Sand = 12) is true since 5 & 12 = 4. Passing None
     * always gives false.
     */
    public static boolean match(int surfaces, int surface) {
        return (surfaces & surface)>0;
    }
}
