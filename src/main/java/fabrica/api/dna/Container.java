/*
 * Container block of a Dna, sent as stash flag, conservation, then ids.
 */
package fabrica.api.dna;

public class Container
{
    public boolean stash;
    public float conservation;
    public short[] dnas;
}
