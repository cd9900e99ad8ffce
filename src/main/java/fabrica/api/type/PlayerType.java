/*
 * Byte codes for kinds of player. isPlayer separates players from non-players, and getName gives
 * each code's name.
 */
package fabrica.api.type;

public class PlayerType {
    public static final byte NonPlayer = 0;

    /**
     * Wave is the only negative code.
     */
    public static final byte Wave = -1;
    public static final byte Admin = 1;
    public static final byte Moderator = 2;
    public static final byte OldRaider = 3;
    public static final byte OldBacker = 4;
    public static final byte OldNormal = 5;

    /**
     * Tier codes run from Bronze 50 down to Diamond 30, all below Normal 100. All are positive, so
     * isPlayer is true for them.
     */
    public static final byte Normal = 100;
    public static final byte Bronze  =  50;
    public static final byte Silver  =  45;
    public static final byte Gold    =  40;
    public static final byte GoldPlate=  35;
    public static final byte Diamond =  30;

    /**
     * Positive codes count as players: Admin through OldNormal, Normal and the tiers. NonPlayer
     * (0) and Wave (-1) do not.
     */
    public static boolean isPlayer(byte playerType) {
        return playerType > 0;
    }

    /**
     * Checks codes one by one. Normal (100) and any undeclared value have no branch and yield
     * "None".
     */
    public static String getName(byte type) {
        return (type == Wave)
                ? "Wave"
                : (type == NonPlayer)
                    ? "NonPlayer"
                    : (type == Admin)
                        ? "Admin"
                        : (type == Moderator)
                            ? "Moderator"
                            : (type == OldNormal)
                                ? "OldNormal"
                                : (type == OldRaider)
                                    ? "OldRaider"
                                    : (type == OldBacker)
                                        ? "OldBacker"
                                        : (type == Diamond)
                                            ? "Diamond"
                                            : (type == GoldPlate)
                                                ? "GoldPlate"
                                                : (type == Gold)
                                                    ? "Gold"
                                                    : (type == Silver)
                                                        ? "Silver"
                                                        : (type == Bronze)
                                                            ? "Bronze"
                                                            : "None";
    }
}
