/*
 * Holds what one drawable object needs: a Spatial transform, a Mesh, colors, an optional Skin and
 * an optional Box2D body placed on the x–z plane. Instances sort by distanceToObserver, nearest
 * first. A static box sized from the spatial bounds, or a dynamic circle of fixed radius, can be
 * created, each with this Renderable as user data on body and fixture; dispose(World) removes the
 * body again.
 */
package fabrica.g3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import fabrica.g3d.animation.Skin;

public class Renderable implements Comparable<Renderable> {
    /**
     * Shared across instances; createPolygonShape sets every field it uses before creating each
     * body.
     */
    static  BodyDef  staticBodyDef = new BodyDef();
    public  boolean  collide;
    public  Body     body;
    public  Spatial  spatial = new Spatial();
    public  Mesh     mesh;
    public  Color    color         = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public  Color    diffuseColor  = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public  float    distanceToObserver;
    public  float    visibilityFactor = 0.0f;

    public  byte     layer;
    protected Fixture  fixture;
    public Skin skin;
    public boolean      useEnvironmentLights = true;
    
    @Override
    public int compareTo(Renderable o) {
        // Ascending by distance, so a renderable at 2.0 sorts before one at 5.0; a NaN distance
        // compares equal to everything.
        return distanceToObserver < o.distanceToObserver ? -1 : distanceToObserver > o.distanceToObserver ? 1 : 0;
    }
    
    public void createPolygonShape(World world, boolean sensor, float angle) {
        staticBodyDef.type = BodyDef.BodyType.StaticBody;
        staticBodyDef.position.set(spatial.position.x, spatial.position.z);
        staticBodyDef.fixedRotation = true;
        // The angle arrives in degrees and is negated, so 90 becomes about -1.571 radians.
        staticBodyDef.angle = -angle * MathUtils.degreesToRadians;
        body = world.createBody(staticBodyDef);
        body.setUserData(this);
        PolygonShape polygonShape = new PolygonShape();
        // setAsBox takes half extents, so bounds of x 2 and z 4 make a 2-by-4 box.
        polygonShape.setAsBox(spatial.bounds.x / 2f, spatial.bounds.z / 2f);
        fixture = body.createFixture(polygonShape, 1.0f);
        polygonShape.dispose();
        fixture.setSensor(sensor);
        fixture.setFriction(0.01f);
        fixture.setUserData(this);
    }

    public void createCircleShape(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.fixedRotation = true;
        bodyDef.position.set(spatial.position.x, spatial.position.z);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.linearDamping = 10f;
        body = world.createBody(bodyDef);
        body.setUserData(this);
        CircleShape circle = new CircleShape();
        circle.setRadius(0.55f);
        fixture = body.createFixture(circle, 0.095f);
        circle.dispose();
        fixture.setFriction(0.01f);
        fixture.setUserData(this);
    }
    
    public void dispose(World world) {
        if (body != null) {
            body.destroyFixture(fixture);
            world.destroyBody(body);
            body = null;
        }
    }
}
