/*
 * Split block of a Dna, sent as random byte, range, then the shorts list.
 */
package fabrica.api.dna;

public class Split
{
    public byte random;
    public short range;
    public short[] amountsAndDnas;
}
