/*
 * Byte codes for target kinds; interface fields are implicitly constant.
 */
package fabrica.api.type;

public interface TargetType {
    byte None  = 0;
    byte Attack= 1;
    byte Heal  = 2;
    byte Vehicle=3;
}
