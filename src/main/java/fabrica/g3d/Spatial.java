/*
 * Keeps an object's position, scale, rotation and bounds, and derives the model matrix and the
 * normal matrix (inverse-transpose) from them. The matrices change only when an update method
 * runs, so call one after changing the transform.
 */
package fabrica.g3d;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Spatial {
    private static Vector3 v3 = new Vector3();
    private static Vector2 v2 = new Vector2();

    public Vector3    position  = new Vector3();
    public Vector3    scale     = new Vector3(1.0f, 1.0f, 1.0f);
    public Quaternion rotation  = new Quaternion();
    public final Vector3    bounds    = new Vector3(1.0f, 1.0f, 1.0f);

    public Matrix4    modelMatrix  = new Matrix4();
    public Matrix3    normalMatrix = new Matrix3();

    public void updateModelMatrix() {
        modelMatrix.set(position, rotation, scale);
        normalMatrix.set(modelMatrix).inv().transpose();
    }

    public void updateModelMatrixOnly() {
        modelMatrix.set(position, rotation, scale);
    }

    /**
     * Rotates the -x axis, flips its x, and returns the angle of (x, z) in degrees; with no
     * rotation the vector is (1, 0), giving 0.
     */
    public float angle() {
        v3.set(-1, 0, 0);
        rotation.transform(v3);
        v2.set(-v3.x, v3.z);
        return v2.angle();
    }

    @Override
    public String toString() {
        return "Spatial " + position + " " + bounds + " " + rotation + " " + scale;
    }
}
