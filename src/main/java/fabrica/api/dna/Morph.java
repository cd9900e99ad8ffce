/*
 * Morph block of a Dna, sent as delay, then a length-prefixed id list.
 */
package fabrica.api.dna;

public class Morph
{
    public short delay;
    public short[] dnas;
}
