/*
 * One createWith entry; Dna sends amount as a byte, then always, then ids.
 */
package fabrica.api.dna;

public class CreateWith
{
    public short[] dnas;
    public boolean always;
    public int amount;
}
