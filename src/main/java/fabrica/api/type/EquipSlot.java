/*
 * Byte codes for equipment slots. Codes 0 to 4 equal those of EquipType, while its single Hand
 * becomes RightHand 5 and LeftHand 6, followed by Link 7.
 */
package fabrica.api.type;

public class EquipSlot {
    public static final byte None = 0;
    public static final byte Backpack = 1;
    public static final byte Legs = 2;
    public static final byte Body = 3;
    public static final byte Head = 4;
    public static final byte RightHand = 5;
    public static final byte LeftHand = 6;
    public static final byte Link = 7;

    /**
     * Equals the largest slot code, Link.
     */
    public static final int BODY_MAX = 7;
}
