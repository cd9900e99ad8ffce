/*
 * Byte security codes with a case-insensitive parse from names.
 */
package fabrica.api.type;

public class SecurityType {
    public static final byte None = 0;
    public static final byte Player = 1;
    public static final byte Clan = 2;

    /**
     * Calls equalsIgnoreCase on the argument, so null throws NullPointerException; any other
     * unknown name throws IllegalStateException.
     */
    public static byte parse(String security) {
        if (security.equalsIgnoreCase("Player")) {
            return Player;
        } else if (security.equalsIgnoreCase("Clan")) {
            return Clan;
        } else if (security.equalsIgnoreCase("None")) {
            return None;
        } else {
            throw new IllegalStateException("Invalid security type: "+security);
        }
    }
}
