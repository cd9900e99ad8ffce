/*
 * Two callbacks, load and apply, that each receive a libGDX ShaderProgram.
 */
package fabrica.g3d;

public interface ShaderAttributes {
    public void load (com.badlogic.gdx.graphics.glutils.ShaderProgram program);

    public void apply (com.badlogic.gdx.graphics.glutils.ShaderProgram program);
}
