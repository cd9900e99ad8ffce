/*
 * Loads a textured character model and its armature, plays its "Run" animation, and draws the
 * skinned mesh with a line skeleton over it. create must run first, because render uses the
 * armature, animation and the three poses it builds. Each render moves an orbit camera from drag
 * and W/S input and advances the animation clock. It then blends two key poses, computes the skin,
 * draws the mesh through SkinnedMeshRenderer and draws the bones with ShapeRenderer. dispose
 * releases the mesh, model, renderer, shape renderer and texture.
 */
package fabrica.test;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import fabrica.assets.Assets;
import fabrica.assets.ComponentManager;
import fabrica.g3d.GLError;
import fabrica.g3d.MeshData;
import fabrica.g3d.ModelData;
import fabrica.g3d.Renderable;
import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Joint;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.Environment;
import fabrica.game.renderer.SkinnedMeshRenderer;
import fabrica.utils.GdxLogHandler;
import fabrica.utils.Log;

public class TestSkinnedMesh extends Game {

    private Camera camera;
    private ModelData modelData;
    private MeshData meshData;
    private Texture texture;

    public Pose pose;

    private SkinnedMeshRenderer skinnedMeshRenderer;
    private ShapeRenderer sr;

    private Renderable renderable = new Renderable();

    public static void main(String[] args) {
        // Opens a 600 by 600 desktop window running this game.
        new LwjglApplication(new TestSkinnedMesh(), "Mesh test", 600, 600, true);
    }


    @Override
    public void create() {
        Log.init("TestSkinnedMesh", new GdxLogHandler(), true);
        texture = new Texture(Gdx.files.internal("game/Client/Textures/High/Textures.png"));
        // Linear filtering is used for both minification and magnification.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        modelData = new ModelData(Gdx.files.internal("game/Client/Models/Chars.jet"));
        meshData = new MeshData(modelData);

        skinnedMeshRenderer = new SkinnedMeshRenderer(Gdx.files.internal("game/Client"));

        // Uses a 65 degree field of view with the viewport taken from the window size; render
        // overwrites this starting position every frame.
        camera = new PerspectiveCamera(65f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0f, 10f, 8f);
        camera.lookAt(0, 0, 0);

        // Any GL error left by the loading above is only logged here and does not stop start-up.
        int error = Gdx.gl.glGetError();
        if (error != GL20.GL_NO_ERROR)
            Gdx.app.log("TestMesh", "gl error: " + error);

        renderable = new Renderable();
        renderable.spatial.updateModelMatrix();

        renderable.skin = new Skin();

        // The game's models: their controllers look the armatures up through Assets.components.
        ComponentManager components = new ComponentManager();
        Assets.components = components;
        components.load(Gdx.files.internal("game/Client"), "Models.xml");

        renderable.mesh = components.get("Chars/Male");
        armature = components.get("Chars/Armature");
        // The armature gets the model data before any pose is created from it below.
        armature.loadModel(modelData);

        animation = armature.animations.get("Run");

        // The three poses are allocated once and refilled every frame, so render does not allocate
        // them.
        startPose = armature.createPose();
        endPose = armature.createPose();
        pose = armature.createPose();
        // Starting at -1 forces the first render to compute the key poses, because its frame
        // number begins at 0.
        lastFrame = -1;

        GLError.checkGlError("create");

        sr = new ShapeRenderer();
    }

    private Armature armature;

    private Animation animation;
    private Pose startPose;
    private Pose endPose;

    private int lastFrame;

    @Override
    public void render() {
        GL20 gl = Gdx.gl20;

        gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        gl.glClearColor(0.75f, 0.75f, 0.75f, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL20.GL_DEPTH_TEST);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        float delta = Gdx.graphics.getDeltaTime();

        // A horizontal drag turns the orbit angle, in radians, scaled by frame time.
        if (Gdx.input.isTouched())
            angle += Gdx.input.getDeltaX() * delta;

        // W moves the camera in and S moves it out at 5 units per second; W wins when both are
        // held.
        if (Gdx.input.isKeyPressed(Input.Keys.W))
            dist -= 5.0f * delta;
        else if (Gdx.input.isKeyPressed(Input.Keys.S))
            dist += 5.0f * delta;

        // The camera circles the origin in the XZ plane at height 0; for example, angle 0 and
        // distance 6 place it at (0, 0, 6).
        camera.position.x = MathUtils.sin(angle) * dist;
        camera.position.y = 0;
        camera.position.z = MathUtils.cos(angle) * dist;
        camera.lookAt(0, 0, 0);

        // The light direction follows the camera and is kept at unit length.
        lightPosition.set(camera.position).nor();

        // The clock advances two animation frames per second.
        time += 2.0f * delta;

        // The integer part picks the key frame and the fraction blends toward the next one; for
        // example, time 3.4 gives frame 3 with weight 0.4.
        int curFrame = (int) time;
        float dec = time - curFrame;

        // Recompute the two key poses only when the animation frame changes
        if (curFrame != lastFrame) {
            lastFrame = curFrame;

            // The modulo wraps the loop, so with 10 frames, frame 9 blends into pose 0.
            Pose animationStartPose = animation.poses[curFrame % animation.frames];
            Pose animationEndPose = animation.poses[(curFrame + 1) % animation.frames];
            armature.computePose(animationStartPose, startPose);
            armature.computePose(animationEndPose, endPose);
        }

        // The blend runs every frame even when the key poses are reused, which keeps motion smooth
        // between key frames.
        armature.interpolate(startPose, endPose, dec, pose);
        armature.computeSkin(pose, renderable.skin);

        // combined must be refreshed here, before the mesh and the skeleton both use it.
        camera.update();

        // The texture is bound before the renderer draws; begin binds the mesh data.
        texture.bind();

        environment.lightPosition.set(lightPosition);
        skinnedMeshRenderer.begin(meshData, environment);
        skinnedMeshRenderer.render(renderable, camera.combined);
        skinnedMeshRenderer.end();
        checkGlError("after shader");


        sr.begin(ShapeRenderer.ShapeType.Line);
        sr.setProjectionMatrix(camera.combined);
        // For each bone, v2 is the joint's position, and m is the joint matrix moved one unit
        // along its local Y axis.
        for (int i = 0; i < armature.boneCount; i++) {
            Joint joint = pose.joints[i];
            m.set(joint.getMatrix());
            m.translate(v1.set(0, 1, 0));
            joint.matrix.getTranslation(v2);

            // A child bone is drawn as a green line from its parent's joint; a root bone is drawn
            // as a red line from the point one unit along its Y axis.
            if (armature.bones[i].parent != null) {
                Joint parentJoint = pose.joints[armature.bones[i].parent.index];
                parentJoint.matrix.getTranslation(v1);

                sr.setColor(Color.GREEN);
                sr.line(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
            } else {
                sr.setColor(Color.RED);
                m.getTranslation(v1);
                sr.line(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
            }
        }
        sr.end();


        fpsTimer += delta;
        // Logs FPS about once a second; resetting to 0 drops any time past the second.
        if (fpsTimer >= 1) {
            fpsTimer = 0;
            Log.i("FPS: " + Gdx.graphics.getFramesPerSecond());
        }
    }

    private float fpsTimer;

    private final Vector3 lightPosition = new Vector3(0f, 10f, -15f).nor();
    private final Environment environment = new Environment();
    /**
     * These scratch objects are reused by the skeleton drawing so that it does not allocate each
     * frame.
     */
    Matrix4 m = new Matrix4();
    Vector3 v1 = new Vector3();
    Vector3 v2 = new Vector3();


    /**
     * This is the starting orbit distance from the origin.
     */
    private float dist = 6.0f;
    private float angle;
    private float time;

    @Override
    public void dispose() {
        meshData.dispose();
        modelData.dispose();
        skinnedMeshRenderer.dispose();
        sr.dispose();
        texture.dispose();
    }

    /**
     * Logs the first pending GL error with the label and throws a RuntimeException for it.
     */
    private void checkGlError(String op) {
        GL20 gl = Gdx.gl20;
        int error;
        while ((error = gl.glGetError()) != GL20.GL_NO_ERROR) {
            Gdx.app.log("opengl", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
