/*
 * Byte chat channel codes 0 to 3; interface fields are implicitly constant.
 */
package fabrica.api.type;

public interface ChatChannel {
    byte GLOBAL = 0;
    byte LOCAL  = 1;
    byte SYSTEM = 2;
    byte CLAN   = 3;
}
