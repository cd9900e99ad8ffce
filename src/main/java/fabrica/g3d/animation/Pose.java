/*
 * Holds one joint per bone, indexed by bone index, either as a frame of animation data or as a
 * computed result.
 */
package fabrica.g3d.animation;

public class Pose {
    public final Joint[] joints;

    public Pose(int jointCount) {
        joints = new Joint[jointCount];
        for (int i = 0; i < joints.length; i++) {
            joints[i] = new Joint();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Pose begin\n");
        for (int i = 0; i < joints.length; i++) {
            sb.append("Bone:");
            sb.append(i);
            sb.append(joints[i].toString());
            sb.append("\n");
        }
        sb.append("Pose End\n");
        return sb.toString();
    }

    /**
     * Copies position and orientation joint by joint; the source needs at least as many joints as
     * this pose.
     */
    public void copyFrom(Pose pose) {
        for (int i = 0; i < joints.length; i++) {
            joints[i].orientation.set(pose.joints[i].orientation);
            joints[i].pos.set(pose.joints[i].pos);
        }
    }
}
