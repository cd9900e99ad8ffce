/*
 * Holds start and morph shorts plus a list of DNA ids.
 */
package fabrica.api.dna;

public class Respawn
{
    public short start;
    public short morph;
    public short[] dnas;
}
