/*
 * Builds a bone tree and named animations from XML, then turns a model's packed joint floats into
 * per-frame poses. loadProperties must run before loadModel, because loadModel sizes poses by
 * boneCount and stores rest joints on the bones. At runtime a caller can blend two frame poses
 * with interpolate, make local joints absolute with computePose from the roots down, and write
 * skinning matrices into a Skin with computeSkin.
 */
package fabrica.g3d.animation;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.g3d.ModelData;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;

public class Armature implements Component {
    public int boneCount;
    public Bone[] bones;
    public final HashMap<String, Bone> boneMap = new HashMap<>();
    public final HashMap<String, Animation> animations = new HashMap<>();
    public final ArrayList<Bone> rootBones = new ArrayList<>();
    /**
     * Scratch matrix shared by every Armature; computeSkin overwrites it for each bone before
     * copying its 16 values out.
     */
    static Matrix4 tmp = new Matrix4();

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
        //Read bones
        for (int i = 0; i < element.getChildCount(); i++) {
            XmlReader.Element el = element.getChild(i);
            if ("Bones".equals(el.getName())) {
                // Each bone is stored at bones[index], so every index in the XML must fall below
                // this count.
                boneCount = el.getInt("count");
                bones = new Bone[boneCount];

                for (int j = 0, l = el.getChildCount(); j < l; j++) {
                    recurseBoneElements(null, el.getChild(j));
                }
            }
            if ("Animations".equals(el.getName())) {
                //Read animations
                for (int j = 0, l = el.getChildCount(); j < l; j++) {
                    Animation animation = new Animation(el.getChild(j));
                    animations.put(animation.name, animation);
                }
            }
        }
    }

    public Pose createPose() {
        if (boneCount == 0) throw new IllegalStateException("Armature not initialized yet");
        return new Pose(boneCount);
    }

    ///Builds poses of animations
    public void loadModel(ModelData model) {
        for (Animation animation : animations.values()) {
            // Runs across all frames of one animation, so bone j of frame f starts at
            // animation.offset + (f * boneCount + j) * 7; with 3 bones, frame 1 bone 2 starts 35
            // floats past the offset.
            int offset = 0;
            ArrayList<Pose> readPoses = new ArrayList<>();
            for (int i = 0; i < animation.frames; i++) {
                Pose pose = createPose();
                if (animation.rest) {
                    //Rest pose
                    for (int j = 0; j < boneCount; j++) {
                        // Every rest frame reads the same block of 7 floats per bone, and each
                        // bone keeps the joint from the last such frame.
                        pose.joints[j].init(j, model.joints, animation.offset + j * 7);
                        bones[j].restJoint = pose.joints[j];
                    }
                } else {
                    //Normal animation pose
                    for (int j = 0; j < boneCount; j++) {
                        pose.joints[j].init(j, model.joints, animation.offset + offset);
                        offset += 7;
                    }
                }
                readPoses.add(pose);
            }
            animation.poses = readPoses.toArray(new Pose[readPoses.size()]);
        }

        //Calculate rest matrices of the bones
        for (int i = 0; i < rootBones.size(); i++) {
            rootBones.get(i).calculateRestRelativeMatrix();
        }
    }

    private Bone recurseBoneElements(Bone parent, XmlReader.Element boneElement) {
        // Children are built and registered before their parent, so boneMap and bones fill
        // bottom-up; a repeated name overwrites the map entry.
        Bone bone = new Bone(boneElement);
        bone.parent = parent;
        bone.childCount = boneElement.getChildCount();
        if (bone.childCount > 0) {
            bone.children = new Bone[bone.childCount];
            for (int i = 0; i < bone.childCount; i++) {
                bone.children[i] = recurseBoneElements(bone, boneElement.getChild(i));
            }
        }
        boneMap.put(bone.name, bone);

        bones[bone.index] = bone;
        if (bone.parent == null) rootBones.add(bone);
        return bone;
    }

    //Compute absolute joint positions and orientations
    public void computePose(Pose framePose, Pose output) {
        // Starting at the roots puts each parent's absolute joint into output before a child reads
        // it.
        for (int i = 0; i < rootBones.size(); i++) {
            rootBones.get(i).computePose(framePose, output);
        }
    }

    public void interpolate(Pose startPose, Pose endPose, float time, Pose output) {
        for (int i = 0; i < boneCount; i++) {
            Joint startJoint = startPose.joints[i];

            // Times below 0 copy the start joint and above 1 the end joint; otherwise position is
            // lerped and orientation slerped, so time 0.25 lands a quarter of the way.
            if (time < 0.0f) {
                output.joints[i].pos.set(startJoint.pos);
                output.joints[i].orientation.set(startJoint.orientation);
                continue;
            }

            Joint endJoint = endPose.joints[i];

            if (time > 1.0f) {
                output.joints[i].pos.set(endJoint.pos);
                output.joints[i].orientation.set(endJoint.orientation);
                continue;
            }

            output.joints[i].pos.set(startJoint.pos).lerp(endJoint.pos, time);
            output.joints[i].orientation.set(startJoint.orientation).slerp(endJoint.orientation, time);
        }
    }


    public void computeSkin(Pose pose, Skin skin) {
        //If skin bone count is not valid reset it
        if (skin.boneCount != boneCount) {
            skin.resize(boneCount);
        }

        //Calculate skin matrices
        for (int i = 0; i < boneCount; i++) {
            Joint joint = pose.joints[i];
            joint.computeMatrix(tmp, bones[i].restAbsInvMatrix);
            skin.boneMatrices.put(tmp.val);
        }
        ((Buffer) skin.boneMatrices).position(0);
    }
}
