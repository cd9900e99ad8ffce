/*
 * Groups a list of DNA ids with a spawn flag and a speed.
 */
package fabrica.api.dna;

public class Cast
{
    public short[] dnas;
    public boolean spawn;
    public float speed;
}
