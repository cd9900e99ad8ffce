/*
 * Location block of a Dna, sent as x, y, then the channel string.
 */
package fabrica.api.dna;

public class Location
{
    public short x;
    public short y;
    public String channel;
}
