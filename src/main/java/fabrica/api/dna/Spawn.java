package fabrica.api.dna;

/**
 * DNA that produces other DNA
 */
public class Spawn
{
    /**
     * Sent under SPAWN as interval, range, then the dnas list.
     */
    public short interval;
    public short range;
    public short[] dnas;
}
