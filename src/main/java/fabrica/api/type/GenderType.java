/*
 * Byte gender codes. parse maps "Male" or "Female" case-insensitively and returns None for null or
 * any other string, never throwing.
 */
package fabrica.api.type;

public class GenderType {
    public static final byte None = 0;
    public static final byte Male = 1;
    public static final byte Female = 2;

    public static byte parse(String gender) {
        if ("Male".equalsIgnoreCase(gender)) {
            return Male;
        } else if ("Female".equalsIgnoreCase(gender)) {
            return Female;
        } else {
            return None;
        }
    }
}
