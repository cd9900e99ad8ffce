/*
 * Box2D contact callbacks that keep, for each DraggingBody, a colliders collection of the
 * LocalEntity ground objects currently blocking it. beginContact adds a ground entity only when
 * the blocking rules below hold, and endContact removes it again when the two fixtures separate.
 */
package fabrica.game;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

import fabrica.api.type.Surface;

public class WorldContactListener implements ContactListener
{
	@Override
	public void beginContact(Contact c)
	{
		// Only a DraggingBody touching a LocalEntity is handled; other pairs fail one of the two
		// instanceof checks and are ignored.
		Object groundUserData = getGroundObject(c);
		Object movingUserData = getMovingObject(c);
		if (groundUserData instanceof LocalEntity)
		{
			LocalEntity groundEntity = (LocalEntity) groundUserData;
			if (movingUserData instanceof DraggingBody)
			{
				DraggingBody movingEntity = (DraggingBody) movingUserData;
				// A body is not blocked by the entity held as its own content.
				if (movingEntity.content != groundEntity)
				{
					// Moving bodies with one of these special surfaces
					if (movingEntity.dna.surface == Surface.Floor || movingEntity.dna.surface == Surface.Mark || movingEntity.dna.surface == Surface.Roof)
					{
						boolean blocked = false;
						// Surface Mark is blocked by ground of density 100 or more. Any of the
						// three surfaces is also blocked when the ground has a surface that the
						// body's mobility does not match.
						if (movingEntity.dna.surface == Surface.Mark && groundEntity.dna.density >= 100)
							blocked = true;
						else if (groundEntity.dna.surface > 0 && movingEntity.dna.mobility > 0
								&& !Surface.match(groundEntity.dna.surface, movingEntity.dna.mobility))
						{
							blocked = true;
						}

						if (blocked)
							movingEntity.colliders.add(groundEntity);
					}
					// Any other moving body collides with dense ground entities
					else if (groundEntity.dna.density >= 100)
						movingEntity.colliders.add(groundEntity);
				}
			}
		}
	}

	private Object getGroundObject(Contact c)
	{
		// If fixture A holds a DraggingBody, the ground is B; otherwise the ground is A.
		// getMovingObject picks the other fixture, so both helpers split the pair the same way
		// whichever order Box2D reports it in.
		return c.getFixtureA().getUserData() instanceof DraggingBody ? c.getFixtureB().getUserData() : c.getFixtureA().getUserData();
	}

	private Object getMovingObject(Contact c)
	{
		return c.getFixtureA().getUserData() instanceof DraggingBody ? c.getFixtureA().getUserData() : c.getFixtureB().getUserData();
	}

	@Override
	public void endContact(Contact c)
	{
		Object groundUserData = getGroundObject(c);
		Object movingUserData = getMovingObject(c);
		if (groundUserData instanceof LocalEntity)
		{
			LocalEntity groundEntity = (LocalEntity) groundUserData;
			if (movingUserData instanceof DraggingBody)
			{
				DraggingBody movingEntity = (DraggingBody) movingUserData;
				// Removal is unconditional, so it also runs for contacts that beginContact never
				// added.
				movingEntity.colliders.remove(groundEntity);
			}
		}
	}

	@Override
	public void preSolve(Contact c, Manifold manifold)
	{
	}

	@Override
	public void postSolve(Contact c, ContactImpulse impulse)
	{
	}
}
