/*
 * Moves a renderable with a Box2D sensor body that chases a target point. start binds a Dna and
 * content, rebuilds the box fixture and picks a mesh; update steers the body toward the target and
 * lifts the model to ground or terrain height; stop deactivates the body and drops the content.
 */
package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.world.TerrainDna;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;

import java.util.HashSet;

public class DraggingBody extends Renderable {
    public Object content;
    private int lastX, lastY;
    public final HashSet<LocalEntity> colliders;
    public Dna dna;

    public DraggingBody(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.fixedRotation = true;
        bodyDef.linearDamping = 0;
        // Dynamic with fixed rotation and no damping, so only the velocity set in update moves it.
        this.body = world.createBody(bodyDef);
        this.layer = Layer.HighStatic;
        this.colliders = new HashSet<>();
    }

    public void start(Dna dna, float x, float y, float dir, Object content) {
        this.dna = dna;
        this.content = content;

        spatial.bounds.x = dna.boundsX;
        spatial.bounds.y = dna.boundsY;
        spatial.bounds.z = dna.boundsZ;

        spatial.position.set(x, 0, y);
        // The old fixture is dropped so the box matches the new bounds; setAsBox takes
        // half-extents, and sensor mode reports overlaps without pushing bodies.
        if (this.fixture != null) body.destroyFixture(fixture);
        polygonShape.setAsBox(spatial.bounds.x / 2, spatial.bounds.z / 2);
        this.fixture = body.createFixture(polygonShape, 0);
        this.fixture.setFriction(0);
        this.fixture.setSensor(true);
        this.fixture.setUserData(this);
        // The physics angle is -dir converted to radians, while the mesh rotation below uses dir
        // in degrees about Y.
        this.body.setTransform(x, y, -dir * MathUtils.degreesToRadians);
        this.body.setActive(true);

        mesh = (Mesh) Assets.components.findOrReturnNull(dna.attachModel);

        if (mesh == null) {
            mesh = (Mesh) Assets.components.get(dna.model, "Entities/DefaultModel");
        }
        spatial.scale.set(dna.scale, dna.scale, dna.scale);
        spatial.rotation.setFromAxis(0, 1, 0, dir);
        // Resetting the last cell to -1 marks it unknown for the next update's height check.
        lastY = -1;
        lastX = -1;
        colliders.clear();
    }

    public void stop() {
        body.setActive(false);
        colliders.clear();
        content = null;
    }

    private float stepTime = 0.9f;
    PolygonShape polygonShape = new PolygonShape();

    public void update(float targetX, float targetY) {
        spatial.position.x = body.getPosition().x;
        spatial.position.z = body.getPosition().y;
        stepTime = Math.max(Gdx.graphics.getDeltaTime(), 1f / 60f);
        // Velocity covers the whole gap in one step: a gap of 3 with a 1/60 s step gives 180 units
        // per second; the step never drops below 1/60 s.
        float velX = (targetX - spatial.position.x) / stepTime;
        float velY = (targetY - spatial.position.z) / stepTime;
        body.setLinearVelocity(velX, velY);

        // The height set below reaches the model matrix only on the next call.
        spatial.updateModelMatrix();

        //Compute Height if needed if player moved a little bit more in imaginary grid
        int newX = (int) spatial.position.x, newY = (int) spatial.position.z;
        // Height is recomputed only when the truncated x or z cell changes.
        if (lastX == newX && lastY == newY) return;
        lastX = newX;
        lastY = newY;

        LocalEntity ground = C.context.findGroundEntityAt(null, spatial.position.x, spatial.position.z, dna.boundsX, dna.boundsZ);
        float terrainHeight = 0;
        if (ground != null) {
            // A ground entity lifts the model by half its height; otherwise terrain height is used
            // only if the Dna asks for it, else 0.
            terrainHeight = ground.dna.boundsY / 2;
        } else {
            TerrainDna node = C.context.terrain.getNodeAt(spatial.position.x, spatial.position.z);
            if (node != null && dna.useTerrainHeight) {
                terrainHeight = node.height;
            }
        }
        spatial.position.y = terrainHeight;
    }
}
