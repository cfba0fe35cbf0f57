// Stand-in for the Bukkit API: what a server asks of a world generator.
package org.bukkit.generator;

import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;

public abstract class ChunkGenerator {

	/** Where a generator sets the biome of each column of the chunk it makes. */
	public interface BiomeGrid {
		void setBiome(int x, int z, Biome biome);
	}

	/**
	 * Returns the chunk's 16 sections of 16x16x16 block ids, each indexed (y &amp; 15) &lt;&lt; 8 | z
	 * &lt;&lt; 4 | x; a null section is air.
	 */
	public abstract short[][] generateExtBlockSections(World world, Random random, int chunkX, int chunkZ, BiomeGrid biomes);

	public abstract List<BlockPopulator> getDefaultPopulators(World world);

	public abstract Location getFixedSpawnLocation(World world, Random random);

	public abstract boolean canSpawn(World world, int x, int z);
}
