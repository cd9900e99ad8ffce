/*
 * Pairs an int surfaces value with one short DNA id.
 */
package fabrica.api.dna;

public class Extract
{
    public int surfaces;
    public short dna;
}
