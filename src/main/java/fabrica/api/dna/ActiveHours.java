/*
 * Holds a start and an end value, each one signed byte.
 */
package fabrica.api.dna;

public class ActiveHours
{
    public byte start;
    public byte end;
}
