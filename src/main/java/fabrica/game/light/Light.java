/*
 * Plain holder for a light or shadow spot: x/y position, range and RGB color.
 */
package fabrica.game.light;

public class Light {
    public float x, y, range;
    public float r, g, b;
}
