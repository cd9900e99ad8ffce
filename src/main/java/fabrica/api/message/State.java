/*
 * Defines one-bit flags for entity state groups, combined with bitwise OR into masks. All (0x7F)
 * is the OR of all seven flags.
 */
package fabrica.api.message;

public class State
{
    public static final byte None = 0;
    public static final byte Creation = 0x01;
    public static final byte Position = 0x02;
    public static final byte Life = 0x04;
    public static final byte Equip = 0x08;
    public static final byte Motion = 0x10;
    public static final byte Target = 0x20;
    public static final byte Char = 0x40;
    public static final byte All = 0x7F;
}
