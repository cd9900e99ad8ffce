/*
 * Holds one bone's position and orientation read from a packed float buffer and builds transform
 * matrices from them.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.nio.FloatBuffer;

public class Joint {
    /**
     * Unit scale shared by all joints when building skin matrices.
     */
    public static final Vector3 scale = new Vector3(1, 1, 1);
    int boneIndex;
    public final Vector3 pos = new Vector3();
    public final Quaternion orientation = new Quaternion();

    public final Matrix4 matrix = new Matrix4();
    private boolean matrixChanged = true;

    /**
     * Reads 7 floats from offset: position x, y, z, then quaternion x, y, z, w.
     */
    public void init(int boneIndex, FloatBuffer joints, int offset) {
        this.boneIndex = boneIndex;
        pos.x = joints.get(offset);
        pos.y = joints.get(offset + 1);
        pos.z = joints.get(offset + 2);

        orientation.x = joints.get(offset + 3);
        orientation.y = joints.get(offset + 4);
        orientation.z = joints.get(offset + 5);
        orientation.w = joints.get(offset + 6);
    }

    public Matrix4 getMatrix() {
        if (matrixChanged) {
            this.matrix.setToTranslation(pos).rotate(orientation);
        }
        return this.matrix;
    }

    /**
     * Writes into dst this joint's transform at unit scale times the inverse rest matrix, so a
     * rest-pose vertex maps to its posed place.
     */
    public void computeMatrix(Matrix4 dst, Matrix4 restAbsInv) {
        matrixChanged = true;
        dst.set(pos, orientation, scale).mul(restAbsInv);
    }

    @Override
    public String toString() {
        return "[Joint] pos: " + pos + " rot: " + orientation;
    }


}
