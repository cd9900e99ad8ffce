/*
 * Byte rotation modes, with RANDOM negative and FIXED zero.
 */
package fabrica.api.type;

public class RotationType {
    public static final byte RANDOM = -1;
    public static final byte FIXED = 0;
}
