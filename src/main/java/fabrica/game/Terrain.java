/*
 * Holds a square terrain grid decoded from a network message, where each cell byte is an index
 * into a table of up to 100 terrain dna records. read must run before the lookups, which map
 * coordinates to a cell's record and give null, or height 0, outside the grid. getSpeed scales a
 * movement speed by a record's density.
 */
package fabrica.game;

import fabrica.api.dna.Dna;
import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Terrain implements Message
{
	/**
	 * Indexed by terrain dna id; read fills only the ids it receives and leaves the other slots
	 * null.
	 */
	public final TerrainDna[] terrainDnaMap = new TerrainDna[100];

	public int size;
	public byte[][] nodes;
	public byte tileSet;
	public TerrainEntity[] terrainEntities;

	public float getSpeed(Dna dna, TerrainDna terrainDna)
	{
		byte density = terrainDna == null ? 0 : terrainDna.density;
		// Density 30 gives speed * 0.7; density 100 or more makes the product zero or negative, so
		// the full dna speed is used instead.
		float speed = dna.speed * ((100 - density) / 100f);
		if (speed <= 0)
			speed = dna.speed;

		return speed;
	}

	public TerrainDna getDnaAt(int x, int y)
	{
		TerrainDna terrainDna = null;
		if (x >= 0 && y >= 0 && x < size && y < size)
		{
			try
			{
				// A null nodes grid throws NullPointerException here, which is logged, and the
				// method returns null.
				terrainDna = terrainDnaMap[nodes[y][x]];
			} catch (NullPointerException e)
			{
				Log.e("Invalid location in pathfind (no dna): " + x + ":" + y, e);
			}
		}
		return terrainDna;
	}

	public TerrainDna getNodeAt(float x, float y)
	{
		// The casts truncate toward zero, so x = -0.5 maps to column 0 and passes the bounds
		// check.
		final int ix = (int) x;
		final int iy = (int) y;

		TerrainDna dna = null;
		if (ix >= 0 && iy >= 0 && ix < size && iy < size)
			dna = terrainDnaMap[nodes[iy][ix]];

		return dna;
	}

	public float getHeightAt(float x, float y)
	{
		TerrainDna node = getNodeAt(x, y);

		return node != null ? node.height : 0;
	}

	@Override
	public void read(MessageInputStream in) throws IOException
	{
		tileSet = in.readByte();

		// A negative count reads no records.
		int dnaLength = in.readByte();
		for (int i = 0; i < dnaLength; i++)
		{
			TerrainDna terrainDna = new TerrainDna();
			terrainDna.read(in);

			if (terrainDna.id < 0 || terrainDna.id >= terrainDnaMap.length)
				throw new IOException("Invalid terrain dna id: " + terrainDna.id);
			terrainDnaMap[terrainDna.id] = terrainDna;
		}

		this.size = in.readShort();
		if (size < 0)
			throw new IOException("Invalid terrain size: " + size);

		// Nodes are sent column by column
		nodes = new byte[size][size];
		for (int x = 0; x < size; x++)
		{
			for (int y = 0; y < size; y++)
			{
				// Each cell must name a dna id received above, otherwise read fails with
				// IOException.
				TerrainDna terrainDna = lookupDna(in.readByte());
				this.nodes[y][x] = terrainDna.id;
			}
		}

		// Read terrain entities
		int entityCount = in.readInt();
		if (entityCount < 0)
			throw new IOException("Invalid terrain entity count: " + entityCount);
		List<TerrainEntity> entities = new ArrayList<TerrainEntity>();
		for (int i = 0; i < entityCount; i++)
		{
			TerrainEntity entity = new TerrainEntity();
			entity.read(in);

			entities.add(entity);
		}
		terrainEntities = entities.toArray(new TerrainEntity[entities.size()]);
	}

	private TerrainDna lookupDna(int id) throws IOException
	{
		if (id < 0 || id >= terrainDnaMap.length || terrainDnaMap[id] == null)
			throw new IOException("Unknown terrain dna id: " + id);
		return terrainDnaMap[id];
	}

	@Override
	public void write(MessageOutputStream out) throws IOException
	{
	}
}
