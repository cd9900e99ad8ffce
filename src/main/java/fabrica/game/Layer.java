/*
 * A Layer is an array of renderables for one draw layer. Its constant ids serve as indices into
 * GameRenderer's layer array, which draws them in ascending order, so the numbering sets the draw
 * order. parse turns a layer name into its id.
 */
package fabrica.game;

import com.badlogic.gdx.utils.Array;

import fabrica.g3d.Renderable;

public class Layer extends Array<Renderable> {
    public static final byte Terrain = 0;
    public static final byte LowDecorator = 1;
    public static final byte LowStatic = 2;
    public static final byte LowSkinned = 3;
    public static final byte Water = 4;
    public static final byte LowAdditive = 5;
    public static final byte HighStatic = 6;
    public static final byte HighSkinned = 7;
    public static final byte HighDecorator = 8;
    public static final byte Particle = 9;
    public static final int Additive = 10;
    /**
     * Must stay one more than the highest id, because it sizes the renderer's layer array and
     * bounds its loops.
     */
    public static final byte Count = 11; // keep last

    public Layer() {
        super(Renderable.class);
    }

    /**
     * Names match case-insensitively; any unknown name, and null, falls back to LowDecorator.
     */
    public static byte parse(String value) {
        if ("Terrain".equalsIgnoreCase(value)) {
            return Terrain;
        } else if ("LowDecorator".equalsIgnoreCase(value)) {
            return LowDecorator;
        } else if ("LowStatic".equalsIgnoreCase(value)) {
            return LowStatic;
        } else if ("LowSkinned".equalsIgnoreCase(value)) {
            return LowSkinned;
        } else if ("Water".equalsIgnoreCase(value)) {
            return Water;
        } else if ("LowAdditive".equalsIgnoreCase(value)) {
            return LowAdditive;
        } else if ("HighStatic".equalsIgnoreCase(value)) {
            return HighStatic;
        } else if ("HighSkinned".equalsIgnoreCase(value)) {
            return HighSkinned;
        } else if ("HighDecorator".equalsIgnoreCase(value)) {
            return HighDecorator;
        } else if ("Particle".equalsIgnoreCase(value)) {
            return Particle;
        } else if ("Additive".equalsIgnoreCase(value)) {
            return Additive;
        } else {
            return LowDecorator;
        }
    }
}
