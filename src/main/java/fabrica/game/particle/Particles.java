/*
 * Pools Particle objects, spawning bursts by effect id and updating live ones each frame until
 * they expire.
 */
package fabrica.game.particle;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g3d.Spatial;
import fabrica.utils.Log;
import fabrica.utils.Pool;

public class Particles extends Pool<Particle> {
	private static final int HI_MAX_PARTICLES = 100;
	private static final int LOW_MAX_PARTICLES = 50;
	
	@Override
	protected Particle[] createArray(int size) {
		return new Particle[size];
	}
	
	@Override
	protected Particle create() {
		return new Particle();
	}
	
	public void emit(String type, Vector3 pos) {
		emit(type, pos, null);
	}
	
	public void emit(String type, Vector3 pos, Spatial target) {
		// The cap (50 in low-end mode, else 100) is checked once per emit, so a burst of amount
		// particles can push size past it.
		if (size < (C.settings.lowEndMode ? LOW_MAX_PARTICLES : HI_MAX_PARTICLES)) {
			ParticleController controller = (ParticleController) Assets.components.get(type);
			if (controller == null) {
				Log.e("Particle effect not found: " + type);
			} else {
				for (int i = 0; i < controller.amount; i++) {
					Particle particle = alloc();
					particle.init(controller, pos, target);
				}
			}
		}
	}
	
	public void update(float dt) {
		for (int i = 0; i < size; i++) {
			Particle particle = items[i];
			if (particle != null) {
				particle.update(dt);
				if (!particle.active) {
					// The i-- makes the loop check index i again in the same pass after free(i).
					free(i);
					i--;
				}
			}
		}
	}
}
