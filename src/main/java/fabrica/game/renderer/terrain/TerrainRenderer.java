/*
 * Contract for terrain drawers: refresh rebuilds geometry around a world origin, and render draws
 * it with the light map.
 */
package fabrica.game.renderer.terrain;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import fabrica.game.light.LightMap;
import fabrica.game.renderer.LightRenderer;

public interface TerrainRenderer extends Disposable {

	public void render(Matrix4 modelViewMatrix, LightMap lightMap, LightRenderer lightRenderer);
	public void refresh(Vector2 origin);
}
