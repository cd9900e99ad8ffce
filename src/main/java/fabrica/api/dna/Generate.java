package fabrica.api.dna;

/**
 * DNA that generates resources
 */
public class Generate
{
    /**
     * Sent under GENERATE as interval, always, then the dnas list.
     */
    public short interval;
    public boolean always;
    public short[] dnas;
}
