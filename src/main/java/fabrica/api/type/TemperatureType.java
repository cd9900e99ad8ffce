/*
 * Byte temperature states, Normal being zero; interface fields are implicitly constant.
 */
package fabrica.api.type;

public interface TemperatureType {
    byte Normal = 0;
    byte Frozen = 1;
    byte Burning = 2;
}
