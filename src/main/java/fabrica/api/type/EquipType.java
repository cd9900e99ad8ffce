/*
 * Byte codes for equipment types, with parse mapping a name to its code.
 */
package fabrica.api.type;

public class EquipType {
    public static final byte None = 0;
    public static final byte Backpack = 1;
    public static final byte Legs = 2;
    public static final byte Body = 3;
    public static final byte Head = 4;
    public static final byte Hand = 5;

    /**
     * Never throws: null or any unrecognised name returns None, so a caller cannot tell an invalid
     * name from no equipment. Names are matched case-insensitively.
     */
    public static byte parse(String equip) {
        if ("Hand".equalsIgnoreCase(equip)) {
            return Hand;
        } else if ("Head".equalsIgnoreCase(equip)) {
            return Head;
        } else if ("Body".equalsIgnoreCase(equip)) {
            return Body;
        } else if ("Legs".equalsIgnoreCase(equip)) {
            return Legs;
        } else if ("Backpack".equalsIgnoreCase(equip)) {
            return Backpack;
        } else {
            return None;
        }
    }
}
