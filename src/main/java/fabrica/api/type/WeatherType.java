/*
 * Byte weather states numbered 0 to 3; interface fields are implicitly constant.
 */
package fabrica.api.type;

public interface WeatherType {
    byte Clear = 0;
    byte Rain = 1;
    byte Storm = 2;
    byte Fog = 3;
}
