/*
 * Byte codes for user roles, with conversion from a code to a display string and from a role name
 * to a code.
 */
package fabrica.api.session;

public class UserRole {
    public static final byte NONE = 0x00;

    public static final byte PLAYER = 0x01;

    public static final byte MODERATOR = 0x02;

    public static final byte ADMIN = 0x03;

    public static final byte BANNED = 0x04;

    public static String getRoleString(int role) {
        // The int parameter takes the byte constants by widening, so a role byte can be passed
        // directly.
        switch(role) {
            case PLAYER:
                return "Player";
            case MODERATOR:
                return "Moderator";
            case ADMIN:
                return "Admin";
            case BANNED:
                return "Banned";
            default:
                // Any code outside 1 to 4, including NONE itself, falls back to "NONE".
                return "NONE";
        }
    }

    /**
     * Matching ignores case, and a null name returns NONE because equalsIgnoreCase is false for
     * null. "subscriber" maps to PLAYER, and both "admin" and "administrator" map to ADMIN.
     */
    public static byte parseRole(String roleName) {
        if("banned".equalsIgnoreCase(roleName)) {
            return BANNED;
        }
        if("player".equalsIgnoreCase(roleName) || "subscriber".equalsIgnoreCase(roleName)) {
            return PLAYER;
        }
        if("moderator".equalsIgnoreCase(roleName)) {
            return MODERATOR;
        }
        if("admin".equalsIgnoreCase(roleName)) {
            return ADMIN;
        }
        if("administrator".equalsIgnoreCase(roleName)) {
            return ADMIN;
        }
        return NONE;
    }
}
