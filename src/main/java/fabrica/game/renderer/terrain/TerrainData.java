/*
 * Builds a square grid of terrain vertices centred on a world position, sampling height and
 * texture from the Terrain at each grid point. The constructor sizes the arrays and fills the
 * index list once, because the grid topology never changes. update only rewrites vertex positions
 * and textures for a new origin, and sets hasData when there is something to draw.
 */
package fabrica.game.renderer.terrain;

import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.api.world.TerrainDna;
import fabrica.g2d.Resolution;
import fabrica.game.Terrain;

public class TerrainData {
	public boolean hasData;
	public final int size;
	public final int vertexSize;
	public final float[] vertices;
	public final short[] indices;
	
	public int originX;
	public int originY;
	public final int chunkSize;
	private static final float WATER_HEIGHT =-1.0f;
	private static final float TERRAIN_HEIGHT =-0.25f;
	
	private final Terrain terrain;
	// size expressed in world units
	private final int scaledSize;
	
	
	public TerrainData(Terrain terrain) {
		this.terrain = terrain;
		this.vertexSize = 4;
		chunkSize = C.resolution == Resolution.Desktop ? 64 : 32;
		// On desktop with cellScale 1 the grid is 128 cells wide, giving 129 x 129 = 16641
		// vertices of four floats and 128 * 128 * 6 = 98304 indices.
		this.size = (int) ((chunkSize * 2) * C.terrainInfo.cellScale);
		this.scaledSize = (int) (this.size / C.terrainInfo.cellScale);
		int vertexCount = (this.size + 1) * (this.size + 1);
		vertices = new float[vertexCount * vertexSize];
		indices = new short[this.size * this.size * 6];
		
		buildIndices();
	}
	
	public void update(Vector2 origin) {
		this.hasData = false;
		// Centres the grid on origin: with origin.x 100.7 and scaledSize 128, originX = (int) 36.7
		// = 36.
		this.originX = (int) (origin.x - scaledSize / 2);
		this.originY = (int) (origin.y - scaledSize / 2);
		
		int vertexIndex = 0;
		
		for (int y = 0; y <= size; y++) {
			for (int x = 0; x <= size; x++) {
				float fwx = originX + x / C.terrainInfo.cellScale;
				float fwy = originY + y / C.terrainInfo.cellScale;
				
				int cwx = (int) fwx;
				int cwy = (int) fwy;
				
				TerrainDna dna = terrain.getDnaAt(cwx, cwy);

				// Cells with no DNA become flat water at WATER_HEIGHT with texture 0.
				if (dna == null) {
					vertices[vertexIndex++] = fwx; 
					vertices[vertexIndex++] = WATER_HEIGHT;
					vertices[vertexIndex++] = fwy;
					vertices[vertexIndex++] = 0f;
					hasData = true;
					continue;
				}
				
				// Culled cells take their raw height and do not set hasData, so a window made only
				// of culled cells stays empty.
				if (dna.culled) {
					vertices[vertexIndex++] = fwx; 
					vertices[vertexIndex++] = dna.height + TERRAIN_HEIGHT;
					vertices[vertexIndex++] = fwy;
					vertices[vertexIndex++] = dna.texture;
				}
				else {
					TerrainDna prevRow = terrain.getDnaAt(cwx, cwy - 1);
					TerrainDna nextRow = terrain.getDnaAt(cwx, cwy + 1);
					TerrainDna prevColumn = terrain.getDnaAt(cwx - 1, cwy);
					TerrainDna nextColumn = terrain.getDnaAt(cwx + 1, cwy);
					
					float avgHeight = dna.height;
					
					if (prevRow != null) {
						avgHeight+= prevRow.height;
					}
					
					if (nextRow != null) {
						avgHeight+= nextRow.height;
					}
					
					if (prevColumn != null) {
						avgHeight+= prevColumn.height;
					}
					
					if (nextColumn != null) {
						avgHeight+= nextColumn.height;
					}
					
					vertices[vertexIndex++] = fwx;
					// The sum is always divided by 5 and missing neighbours add nothing, so four
					// heights of 2 with one neighbour absent give 8 / 5 = 1.6.
					vertices[vertexIndex++] = avgHeight / 5f + TERRAIN_HEIGHT;
					vertices[vertexIndex++] = fwy;
					vertices[vertexIndex++] = dna.texture;
					
					hasData = true;
					
				}
			}
		}
	}
	
	private void buildIndices() {
		int i = 0;
		short w = (short) (size + 1);
		short row = 0;
		short v0 = 0;
		short v1 = v0;
		v1++;
		short v2 = (short) (v0 + (w));
		short v3 = v2;
		v3++;

		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {

				// Each cell makes two triangles, v0-v1-v3 and v3-v2-v0, where v2 and v3 lie one
				// row of w vertices below v0 and v1.
				indices[i++] = v0;
				indices[i++] = v1;
				indices[i++] = v3;

				indices[i++] = v3;
				indices[i++] = v2;
				indices[i++] = v0;

				v0++;
				v1++;
				v2++;
				v3++;
			}
			
			// Jumping to the next row start skips the last vertex of the current row, which only
			// closes a quad; with size 2 (w 3) the first quad is 0,1,4 and 4,3,0.
			row += w;
			v0 = row;
			
			v1 = v0;
			v1++;
			v2 = (short) (v0 + w);
			v3 = v2;
			v3++;
		}
	}
}
