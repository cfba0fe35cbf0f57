// Stand-in for the server: one chunk of the in-memory world, its block ids and data bytes in 16
// sections of 16x16x16 indexed (y & 15) << 8 | z << 4 | x, and a biome per column.
package standin;

import org.bukkit.Chunk;
import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;

public class MemoryChunk implements Chunk, BiomeGrid {
	private final int x, z;
	private final short[][] ids = new short[16][];
	private final byte[] data = new byte[65536];
	private final Biome[] biomes = new Biome[256];
	boolean populated;

	MemoryChunk(int x, int z) {
		this.x = x;
		this.z = z;
	}

	/** Takes the sections that the generator made; a null section is air. */
	void fill(short[][] sections) {
		for (int i = 0; i < 16; i++)
			ids[i] = sections != null && sections[i] != null ? sections[i] : new short[4096];
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void setBiome(int x, int z, Biome biome) {
		biomes[z << 4 | x] = biome;
	}

	/** Block coordinates may be given as world coordinates: only their low 4 bits count. */
	public Biome getBiome(int x, int z) {
		return biomes[(z & 15) << 4 | x & 15];
	}

	public int getId(int x, int y, int z) {
		return ids[y >> 4][index(x, y, z)];
	}

	public byte getData(int x, int y, int z) {
		return data[y >> 4 << 12 | index(x, y, z)];
	}

	void set(int x, int y, int z, int id, byte data) {
		ids[y >> 4][index(x, y, z)] = (short) id;
		this.data[y >> 4 << 12 | index(x, y, z)] = data;
	}

	private static int index(int x, int y, int z) {
		return (y & 15) << 8 | (z & 15) << 4 | x & 15;
	}
}
