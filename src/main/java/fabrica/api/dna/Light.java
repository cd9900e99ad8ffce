/*
 * Holds a light's range and RGB components; Dna fills it through the no-argument constructor and
 * field writes.
 */
package fabrica.api.dna;

public class Light
{
    public float range;
    public float r;
    public float g;
    public float b;
    
    public Light()
    {
        // intentionally empty
    }
    
    public Light(float range, float r, float g, float b)
    {
        this.range = range;
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
