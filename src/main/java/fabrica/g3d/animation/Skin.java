/*
 * Holds a float buffer of 16-float matrices, one per bone, which resize reallocates for a new bone
 * count.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

public class Skin {
    public int boneCount;
    //16 floats in each matrix
    public FloatBuffer boneMatrices;

    public void resize(int newBoneCount) {
        boneCount = newBoneCount;
        boneMatrices = BufferUtils.newFloatBuffer(newBoneCount * 16);
    }
}
