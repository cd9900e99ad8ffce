package fabrica.api.dna;

/**
 * DNA spawning other DNA in waves
 */
public class Wave
{
    /**
     * Sent under WAVE as interval, spawnerDnaId, then amountsAndDnas.
     */
    public short interval;
    public short spawnerDnaId;
    public short[] amountsAndDnas;
}
