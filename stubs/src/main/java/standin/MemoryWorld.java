// Stand-in for the server: a plain in-memory world. It makes a chunk's terrain with its
// generator the first time the chunk is touched, keeps a block id and data byte per position and
// a biome per column, and runs the generator's populators as a server does.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;

public class MemoryWorld implements World {
	private static final Material[] BY_ID = new Material[4096];

	static {
		for (Material material : Material.values())
			BY_ID[material.getId()] = material;
	}

	private final long seed;
	private final ChunkGenerator generator;
	private final Map<Long, MemoryChunk> chunks = new LinkedHashMap<>();

	public MemoryWorld(long seed, ChunkGenerator generator) {
		this.seed = seed;
		this.generator = generator;
	}

	/** The material of a block id; null for an id that the stand-in's Material does not name. */
	public static Material material(int id) {
		return BY_ID[id];
	}

	@Override
	public long getSeed() {
		return seed;
	}

	@Override
	public int getMaxHeight() {
		return 256;
	}

	@Override
	public boolean canGenerateStructures() {
		return true;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new MemoryBlock(this, x, y, z);
	}

	public boolean hasTerrain(int chunkX, int chunkZ) {
		return chunks.containsKey(key(chunkX, chunkZ));
	}

	/** The chunk, its terrain made the first time it is asked for. */
	public MemoryChunk getChunkAt(int chunkX, int chunkZ) {
		long key = key(chunkX, chunkZ);
		MemoryChunk chunk = chunks.get(key);
		if (chunk == null) {
			chunk = new MemoryChunk(chunkX, chunkZ);
			chunk.fill(generator.generateExtBlockSections(this, new Random(seed ^ key), chunkX, chunkZ, chunk));
			chunks.put(key, chunk);
		}
		return chunk;
	}

	public Collection<MemoryChunk> getChunks() {
		return chunks.values();
	}

	/**
	 * Runs the generator's populators once on each chunk whose +x, +z and +x+z neighbours have
	 * terrain, as a server does; returns the chunks populated by this call.
	 */
	public List<MemoryChunk> populate() {
		List<BlockPopulator> populators = generator.getDefaultPopulators(this);
		List<MemoryChunk> done = new ArrayList<>();
		for (MemoryChunk chunk : new ArrayList<>(chunks.values())) {
			int x = chunk.getX(), z = chunk.getZ();
			if (chunk.populated || !hasTerrain(x + 1, z) || !hasTerrain(x, z + 1) || !hasTerrain(x + 1, z + 1))
				continue;
			chunk.populated = true;
			for (BlockPopulator populator : populators)
				populator.populate(this, new Random(seed ^ key(x, z) * 31), chunk);
			done.add(chunk);
		}
		return done;
	}

	private static long key(int chunkX, int chunkZ) {
		return (long) chunkX << 32 | chunkZ & 0xffffffffL;
	}
}
