/*
 * A particle driven from spawn to expiry by one ParticleController. init places it with a random
 * offset and either aims it at a target spatial or gives it a random direction, returning early if
 * the renderer finds it invisible. update moves it, blends its color and size from start to end
 * over the controller's time, and clears active once that time passes.
 */
package fabrica.game.particle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.g3d.Renderable;
import fabrica.g3d.Spatial;

public class Particle extends Renderable {
	/**
	 * Shared scratch vector, so init allocates nothing.
	 */
	private static final Vector2 v2 = new Vector2();
	
	private float emissionParticleTime;
	private float velocity;
	private final Vector3 dir = new Vector3();
	private Spatial target;
	private Quaternion rotationOffset;

	public boolean active;
	public ParticleController controller;
	private Vector3 offset = new Vector3();

	public void init(ParticleController ctrl, Vector3 pos, Spatial target) {
		this.controller = ctrl;
		this.mesh = ctrl.mesh;

		offset.x = MathUtils.random(ctrl.minOffset.x, ctrl.maxOffset.x);
		offset.y = MathUtils.random(ctrl.minOffset.y, ctrl.maxOffset.y);
		offset.z = MathUtils.random(ctrl.minOffset.z, ctrl.maxOffset.z);
		// Both early returns below leave active false.
		active = false;
		
		if (controller.project && target != null) {
			this.target = target;
			spatial.position.x = pos.x + offset.x;
			spatial.position.y = pos.y + offset.y;
			spatial.position.z = pos.z + offset.z;
			
			C.game.renderer.calculateVisibility(this);
			if (visibilityFactor <= 0) return;
			
			if (offset == null) offset = new Vector3();
			
			// Calculate direction
			dir.x = target.position.x - spatial.position.x;
			dir.y = 0;
			dir.z = target.position.z - spatial.position.z;
			
			// Swapping z and x makes v2.angle() the yaw, in degrees about the Y axis, that faces
			// the target on the ground plane.
			v2.set(dir.z, dir.x);
			
			dir.nor();
			v2.nor();
			
			if (rotationOffset == null) rotationOffset = new Quaternion();
			rotationOffset.setFromAxis(0, 1, 0, v2.angle()); 
			spatial.rotation.set(rotationOffset);
		} else {
			this.target = null;
			float hs = ctrl.startSize / 2f;
			// Non-projected particles also shift by half the start size on each axis; a start size
			// of 2 adds 1.
			spatial.position.x = pos.x + offset.x + hs;
			spatial.position.y = pos.y + offset.y + hs;
			spatial.position.z = pos.z + offset.z + hs;
			
			C.game.renderer.calculateVisibility(this);
			if (visibilityFactor <= 0) return;
			
			// The direction is not normalized, so its length scales the speed.
			dir.x = MathUtils.random(ctrl.minDirection.x, ctrl.maxDirection.x);
			dir.y = MathUtils.random(ctrl.minDirection.y, ctrl.maxDirection.y);
			dir.z = MathUtils.random(ctrl.minDirection.z, ctrl.maxDirection.z);
		}
		
		color.r = ctrl.startColor.r;
		color.g = ctrl.startColor.g;
		color.b = ctrl.startColor.b;
		color.a = ctrl.startColor.a;
		emissionParticleTime = 0;
		spatial.scale.x = ctrl.startSize;
		spatial.scale.y = ctrl.startSize;
		spatial.scale.z = ctrl.startSize;
		velocity = MathUtils.random(ctrl.minSpeed, ctrl.maxSpeed);
		layer = ctrl.layer;
		spatial.updateModelMatrix();
		active = true;
	}

	public void update(float dt) {
		// t uses the elapsed time before this frame's dt. With time 2 and elapsed 0.5, t is 0.25,
		// so size is 0.75 startSize plus 0.25 endSize.
		float t = emissionParticleTime / controller.time;
		float st = 1f - t;
		float fadeMultiplier = 1f;
		
		// During fade-in, alpha is scaled by elapsed/fadeInTime; fadeInTime 0.5 at elapsed 0.25
		// halves it.
		if (controller.fadeInTime > 0f && emissionParticleTime < controller.fadeInTime) {
			fadeMultiplier = emissionParticleTime / controller.fadeInTime;
		}
		
		if (target == null) {
			// Free flight
			spatial.position.x += velocity * dir.x * dt;
			spatial.position.y += velocity * dir.y * dt;
			spatial.position.z += velocity * dir.z * dt;
		} else {
			dir.x = target.position.x - spatial.position.x;
			dir.y = target.position.y - spatial.position.y;
			dir.z = target.position.z - spatial.position.z;
			
			// Homing re-aims every frame and stops moving within a squared distance of 0.1; with
			// attach it then snaps to the target's position and rotation, combined with the facing
			// offset.
			if (dir.len2() > 0.1f) {
				dir.nor();
				spatial.position.x += velocity * dir.x * dt;
				spatial.position.y += velocity * dir.y * dt;
				spatial.position.z += velocity * dir.z * dt;
			} else if (controller.attach) {
				spatial.position.set(target.position);
				if (rotationOffset != null) spatial.rotation.set(target.rotation).mul(rotationOffset);
			} 
		}
		
		color.r = diffuseColor.r = (controller.startColor.r * st) + (controller.endColor.r * t);
		color.g = diffuseColor.g = (controller.startColor.g * st) + (controller.endColor.g * t);
		color.b = diffuseColor.b = (controller.startColor.b * st) + (controller.endColor.b * t);
		color.a = diffuseColor.a = ((controller.startColor.a * st) + (controller.endColor.a * t)) * fadeMultiplier;
		spatial.scale.x = (controller.startSize * st) + (controller.endSize * t);
		spatial.scale.y = spatial.scale.x;
		spatial.scale.z = spatial.scale.x;
		
		emissionParticleTime += dt;
		active = emissionParticleTime <= controller.time;

		// Only a drawn particle updates its matrix and adds a light of its current color.
		if (active && C.game.renderer.draw(this)) {
			spatial.updateModelMatrixOnly();

			if (controller.lightRange > 0) {
				C.context.environment.lights.add(spatial.position.x, spatial.position.z, controller.lightRange, color);
			}
		}
	}
}
