/*
 * Defines path and targeting mode codes and turns case-insensitive text into them; unknown text,
 * including null, maps to the closest mode, code 0.
 */
package fabrica.api.dna;

public class Intelligence
{
    /**
     * Closest is 0 in both sets, so a zero-initialized instance uses closest pathing and
     * targeting.
     */
    public static final byte PATH_CLOSEST = 0;
    public static final byte PATH_BEST = 1;
    public static final byte PATH_DUMB = 2;
    
    public static final byte TARGETING_CLOSEST = 0;
    public static final byte TARGETING_SMART = 1;

    public short pathRange;
    public byte pathMode;
    public byte targeting;
    
    public static byte parseTargeting(String value)
    {
        if ("closest".equalsIgnoreCase(value)) return TARGETING_CLOSEST;
        if ("smart".equalsIgnoreCase(value)) return TARGETING_SMART;
        return TARGETING_CLOSEST;
    }
    
    public static byte parsePathType(String value)
    {
        if ("closest".equalsIgnoreCase(value)) return PATH_CLOSEST;
        if ("best".equalsIgnoreCase(value)) return PATH_BEST;
        if ("dumb".equalsIgnoreCase(value)) return PATH_DUMB;
        return PATH_CLOSEST;
    }
}
