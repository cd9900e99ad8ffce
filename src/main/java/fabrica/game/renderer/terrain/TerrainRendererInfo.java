package fabrica.game.renderer.terrain;

/**
 * Read through C.terrainInfo. tile feeds u_tile, and cellScale sizes the TerrainData grid.
 */
public class TerrainRendererInfo {
	public int textureSize = 2048;
	public float tile = 8.0f;
	public float cellScale = 1.0f; // cells per coordinate unit
}
