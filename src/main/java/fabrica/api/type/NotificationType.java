/*
 * String notification identifiers, each constant's value equal to its own name, so the names can
 * be matched against these constants with equals.
 */
package fabrica.api.type;

public class NotificationType {
    public static final String CharReset = "CharReset";

    public static final String ObjectiveCompleted = "ObjectiveCompleted";

    public static final String DeniedCraftArea = "DeniedCraftArea";

    public static final String Error = "Error";
    public static final String Muted = "Muted";
    public static final String Unmuted = "Unmuted";
    public static final String MutedReply = "MutedReply";
    public static final String Ignored = "Ignored";
    public static final String Unignored = "Unignored";
    public static final String CreditAdd = "CreditAdd";
    public static final String CreditSet = "CreditSet";
    public static final String CreditRemoved = "CreditRemoved";
}
