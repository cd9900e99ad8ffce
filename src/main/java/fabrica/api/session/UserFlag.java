/*
 * Integer flag constants on separate bits, 1 and 4, so both can be set together in one int.
 */
package fabrica.api.session;

public interface UserFlag {
    int AdFree = 1;
    int Mute = 4;
}
