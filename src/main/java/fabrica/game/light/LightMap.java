/*
 * Collects lights and shadows each frame into preallocated pools and tints renderables by nearby
 * lights. The add methods fill the next free slot and drop input when a pool is full. clear only
 * resets the counts, so the same Light objects are reused. apply turns a renderable's base color
 * into its diffuse color: ambient-scaled, plus each light's falloff.
 */
package fabrica.game.light;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.g2d.Resolution;
import fabrica.g3d.Renderable;

public class LightMap {
	public static final int SIZE = 512;
	public static final int HALF_SIZE = SIZE / 2;

	public final Color ambientColor = new Color();
    public final Color multiplierColor = new Color(1f, 1f, 1f, 1f);
	/**
	 * World span of 60 units on desktop, 40 otherwise; scale maps it to 512, e.g. 512/60 ≈ 8.53
	 * per unit.
	 */
	public final float bounds = C.resolution == Resolution.Desktop ? 60 : 40;
	public final float halfBounds = bounds / 2f;
	public final float scale = SIZE / bounds;
	public float originX, originY, centerX, centerY;
	public float size;

	public final Light[] lights;
	public final Light[] shadows;
	public int lightCount, shadowCount;
	
	public LightMap() {
		this.lights = new Light[C.resolution == Resolution.Desktop ? 200 : 100];
		for (int i = 0; i < lights.length; i++) {
			lights[i] = new Light();
		}
		
		this.shadows = new Light[C.resolution == Resolution.Desktop ? 600 : 300];
		for (int i = 0; i < shadows.length; i++) {
			shadows[i] = new Light();
		}
	}

	public void add(float x, float y, float range) {
		add(x, y, range, 1f, 1f, 1f);
	}

	public void add(float x, float y, float range, Color color) {
		add(x, y, range, color.r, color.g, color.b);
	}

	public void add(float x, float y, float range, float r, float g, float b) {
		// Non-positive ranges are ignored; the stored range is five times the given one, so range
		// 2 becomes 10.
		if (lightCount >= lights.length || range <= 0) return;

		Light light = lights[lightCount];
		light.x = x;
		light.y = y;
		light.range = range * 5f;
		light.r = r;
		light.g = g;
		light.b = b;
		lightCount++;
	}

	public void addShadow(float x, float y, float range) {
		if (shadowCount >= shadows.length) return;

		Light light = shadows[shadowCount];
		light.x = x;
		light.y = y;
		light.range = range * 3f; 
		light.r = 0;
		light.g = 0;
		light.b = 0;
		shadowCount++;
	}

	public void setOrigin(float centerX, float centerY) {
		// Origin is the low corner of the bounds square centred on the point; for example, centre
		// (100, 50) on desktop gives (70, 20).
		this.originX = centerX - halfBounds;
		this.originY = centerY - halfBounds;
	}
	
	public void apply(Renderable renderable) {
		if (renderable.useEnvironmentLights) {
			float r = renderable.color.r * ambientColor.r;
			float g = renderable.color.g * ambientColor.g;
			float b = renderable.color.b * ambientColor.b;
			float a = renderable.color.a;
			
			for (int i = 0; i < lightCount; i++) {
				Light light = lights[i];
				float dx = renderable.spatial.position.x - light.x;
				float dy = renderable.spatial.position.z - light.y;
				float dst2 = (dx * dx) + (dy * dy);
				
				if (dst2 > 0) {
					// Falloff runs on squared ground-plane distance (light.y against the
					// renderable's z): (2*range - dst2)/range. With stored range 5, a dst2 of 4
					// adds 1.2 times the color; a dst2 of 10 or more adds nothing.
					float factor = (light.range * 2) - dst2;
					if (factor > 0) {
						factor /= light.range;
						r += light.r * factor;
						g += light.g * factor;
						b += light.b * factor;
					}
				} else {
					// At zero distance the plain light color is added, not the factor of 2 the
					// formula would give.
					r += light.r;
					g += light.g;
					b += light.b;
				}
			}
			
			if (r > 1f) r = 1f;
			if (g > 1f) g = 1f;
			if (b > 1f) b = 1f;
			
			renderable.diffuseColor.r = r;
			renderable.diffuseColor.g = g;
			renderable.diffuseColor.b = b;
			renderable.diffuseColor.a = a;
		} else {
			renderable.diffuseColor.r = renderable.color.r;
			renderable.diffuseColor.g = renderable.color.g;
			renderable.diffuseColor.b = renderable.color.b;
			renderable.diffuseColor.a = renderable.color.a;
		}
	}

	public void clear() {
		lightCount = 0;
		shadowCount = 0;
	}
}
