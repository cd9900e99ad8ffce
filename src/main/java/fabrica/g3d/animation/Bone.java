/*
 * Stores one node of the armature tree and walks it depth first, once to derive rest-pose absolute
 * and inverse matrices, then per frame to turn local joints into absolute ones.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.XmlReader;

public class Bone {
    int childCount;
    Bone[] children;
    public Bone parent;
    public Matrix4 restMatrix;
    public Matrix4 restAbsMatrix; //absoluteBindMatrix
    public Matrix4 restAbsInvMatrix; //absoluteInverseBindMatrix

    Joint restJoint;
    public int index;
    public String name;

    public Bone(XmlReader.Element el) {
        name = el.get("name");
        index = el.getInt("index");
    }

    void calculateRestRelativeMatrix() {
        // restMatrix is the joint's own matrix object, and for a root bone restAbsMatrix is that
        // same object; the inverse feeds computeSkin.
        restMatrix = restJoint.getMatrix();
        if (parent != null) {
            restAbsMatrix = new Matrix4(parent.restAbsMatrix).mul(restMatrix);
        } else {
            restAbsMatrix = restMatrix;
        }
        restAbsInvMatrix = new Matrix4(restAbsMatrix).inv();
        for (int i = 0; i < childCount; i++) {
            children[i].calculateRestRelativeMatrix();
        }
    }

    //from current bone, fix down mesh bone transforms
    void computePose(Pose framePose, Pose output) {
        Joint joint = framePose.joints[index];
        Joint out = output.joints[index];
        if (parent != null) {
            Joint parentJoint = output.joints[parent.index];
            // Composes the parent's already absolute orientation with this local one, then rotates
            // the local offset by the parent's orientation before adding the parent position.
            out.orientation.set(parentJoint.orientation).mul(joint.orientation).nor();
            out.pos.set(joint.pos);
            parentJoint.orientation.transform(out.pos);
            out.pos.add(parentJoint.pos);
        } else {
            out.orientation.set(joint.orientation);
            out.pos.set(joint.pos);
        }
        for (int i = 0; i < childCount; i++) {
            children[i].computePose(framePose, output);
        }
    }
}
