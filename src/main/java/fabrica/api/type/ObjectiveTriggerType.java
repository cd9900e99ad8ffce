/*
 * Byte codes for the events that can trigger an objective, numbered 0 to 15 without gaps. parse
 * turns a trigger name into its code.
 */
package fabrica.api.type;

public class ObjectiveTriggerType {
    public static final byte None    = 0;
    public static final byte Kill    = 1;
    public static final byte Craft   = 2;
    public static final byte Pack    = 3;
    public static final byte Consume = 4;
    public static final byte Use     = 5;
    public static final byte Switch  = 6;
    public static final byte Talk    = 7;
    public static final byte Equip   = 8;
    public static final byte Heal    = 9;
    public static final byte Cure    = 10;
    public static final byte Infect  = 11;
    public static final byte Travel  = 12;
    public static final byte Open    = 13;
    public static final byte Attack  = 14;
    public static final byte Buy     = 15;

    /**
     * Matches case-insensitively in declaration order, e.g. "attack" gives 14. "None" has no
     * branch, so parse never returns None; null or any unknown name throws IllegalStateException.
     * "Kill Craft" also throws, because the whole string is treated as one name.
     */
    public static byte parse(String trigger) {
        if ("Kill".equalsIgnoreCase(trigger)) {
            return Kill;
        } else if ("Craft".equalsIgnoreCase(trigger)) {
            return Craft;
        } else if ("Pack".equalsIgnoreCase(trigger)) {
            return Pack;
        } else if ("Consume".equalsIgnoreCase(trigger)) {
            return Consume;
        } else if ("Use".equalsIgnoreCase(trigger)) {
            return Use;
        } else if ("Switch".equalsIgnoreCase(trigger)) {
            return Switch;
        } else if ("Talk".equalsIgnoreCase(trigger)) {
            return Talk;
        } else if ("Equip".equalsIgnoreCase(trigger)) {
            return Equip;
        } else if ("Heal".equalsIgnoreCase(trigger)) {
            return Heal;
        } else if ("Cure".equalsIgnoreCase(trigger)) {
            return Cure;
        } else if ("Infect".equalsIgnoreCase(trigger)) {
            return Infect;
        } else if ("Travel".equalsIgnoreCase(trigger)) {
            return Travel;
        } else if ("Open".equalsIgnoreCase(trigger)) {
            return Open;
        } else if ("Attack".equalsIgnoreCase(trigger)) {
            return Attack;
        } else  if ("Buy".equalsIgnoreCase(trigger)) {
            return Buy;
        } else {
            throw new IllegalStateException("Invalid Object Trigger: "+trigger);
        }
    }
}
