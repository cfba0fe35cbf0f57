/*
 * Decorates each chunk of the biosphere world after its terrain exists, working through the shared
 * generator `gen` for chunk data, surface lookups and its random source. `populate` first calls
 * `gen.getData` for the chunk. In mesa biomes it then recolours hard-clay surface blocks from a
 * 64-entry band table, which `setMesaColors` builds once per world seed. Next it reseeds
 * `gen.rndSphere` from the world seed and the chunk coordinates and runs a fixed sequence of
 * feature passes, each sampling surface columns and calling `WorldGenerators` or a tree generator.
 * Every pass draws from the same random stream, so adding, removing or reordering a draw changes
 * all later placements for that chunk.
 */
package me.lorvinia.biospheres;

import java.util.Arrays;
import java.util.Random;

import me.lorvinia.biospheres.generators.tree.TreeGenerator;

import org.bukkit.Chunk;
import org.bukkit.GrassSpecies;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.material.LongGrass;
import org.bukkit.material.MaterialData;
import org.bukkit.util.noise.NoiseGenerator;
import org.bukkit.util.noise.SimplexNoiseGenerator;

class BiospherePopulator extends BlockPopulator {

	private final BiosphereGenerator gen;
	/**
	 * World seed for which `mesaColors` and `mesaGen` were last built; `populate` compares it to
	 * the current world's seed to decide whether to rebuild them.
	 */
	private long lastSeed;
	/**
	 * Clay colour per height, indexed by y modulo 64 (after a noise shift) in the mesa pass of
	 * `populate`.
	 */
	private MaterialData[] mesaColors;
	private NoiseGenerator mesaGen;

	BiospherePopulator(BiosphereGenerator gen) {
		this.gen = gen;
	}

	// generate colors for mesas
	private void setMesaColors(long seed) {
		mesaColors = new MaterialData[64];
		// Every slot starts as the same plain hard-clay instance; the passes below overwrite
		// chosen slots with new stained-clay objects.
		Arrays.fill(mesaColors, new MaterialData(Material.HARD_CLAY));
		Random random = new Random(seed);
		mesaGen = new SimplexNoiseGenerator(random);
		int i;
		for (i = 0; i < 64; i++) {
		    // The body adds 1 to 5 and the loop header adds 1 more, so marked slots are 2 to 6
		    // apart. For example, draws of 2 then 4 mark slots 3 and 8; a step past 63 is
		    // discarded by the bounds check.
		    i += random.nextInt(5) + 1;
		    if (i < 64)
		        mesaColors[i] = new MaterialData(Material.STAINED_CLAY, (byte) 1);
		}
		// Two to five runs of data-4 clay, each 1 to 3 slots long at a random start; runs starting
		// near 63 are cut off at the table end, and later passes may overwrite earlier ones.
		int groups = random.nextInt(4) + 2;
		for (int group = 0; group < groups; group++) {
		    int length = random.nextInt(3) + 1;
		    int start = random.nextInt(64);
		    for (int offset = 0; start + offset < 64 && offset < length; offset++)
		        mesaColors[start + offset] = new MaterialData(Material.STAINED_CLAY, (byte) 4);
		}
		groups = random.nextInt(4) + 2;
		for (int group = 0; group < groups; group++) {
		    // Same scheme for data 12, but the runs are 2 to 4 slots long.
		    int length = random.nextInt(3) + 2;
		    int start = random.nextInt(64);
		    for (int offset = 0; start + offset < 64 && offset < length; offset++)
		        mesaColors[start + offset] = new MaterialData(Material.STAINED_CLAY, (byte) 12);
		}
		groups = random.nextInt(4) + 2;
		for (int group = 0; group < groups; group++) {
		    int length = random.nextInt(3) + 1;
		    int start = random.nextInt(64);
		    for (int offset = 0; start + offset < 64 && offset < length; offset++)
		        mesaColors[start + offset] = new MaterialData(Material.STAINED_CLAY, (byte) 14);
		}
		// Three to five single-slot bands of default stained clay, with `pos` advancing 4 to 19
		// per band. For example, advances of 10, 5 and 4 mark slots 10, 15 and 19. Once `pos`
		// reaches 64 the inner loop does nothing. Each band may get a data-8 neighbour on either
		// side by coin flip; the lower neighbour is only set when the band sits above slot 1.
		int bands = random.nextInt(3) + 3;
		int pos = 0;
		for (int band = 0; band < bands; band++) {
			byte step = 1;
			pos += random.nextInt(16) + 4;
			for (int offset = 0; pos + offset < 64 && offset < step; offset++) {
				mesaColors[pos + offset] = new MaterialData(Material.STAINED_CLAY);
				if (pos + offset > 1 && random.nextBoolean())
					mesaColors[pos + offset - 1] = new MaterialData(Material.STAINED_CLAY, (byte) 8);
				if (pos + offset < 63 && random.nextBoolean())
					mesaColors[pos + offset + 1] = new MaterialData(Material.STAINED_CLAY, (byte) 8);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void populate(World world, Random random, Chunk chunk) {
		// `x` and `z` are the block coordinates of the chunk's corner (chunk index times 16).
		int chunkX = chunk.getX(), chunkZ = chunk.getZ(), x = chunkX << 4,
				z = chunkZ << 4;

		// Runs before every read of `gen.biome`, `gen.midX` and `gen.sphereRadius` below.
		gen.getData(world, chunkX, chunkZ);

		Block block;

		Random rndSphere = gen.rndSphere;
		rndSphere.setSeed(world.getSeed());
		// Dividing by 2 and multiplying by 2 clears the low bit before adding 1, so both
		// multipliers are odd: 10 gives 11, and -7 gives -3 * 2 + 1 = -5.
		long seedX = rndSphere.nextLong() / 2 * 2 + 1,
				seedZ = rndSphere.nextLong() / 2 * 2 + 1;

		if (gen.biome == BiosphereBiome.MESA) {
			// Rebuilds the table on first use and whenever the populator is called for a world
			// with a different seed.
			if (mesaColors == null || lastSeed != world.getSeed()) {
				lastSeed = world.getSeed();
				setMesaColors(lastSeed);
			}

			for (int x1 = 0; x1 < 16; x1++) {
				for (int z1 = 0; z1 < 16; z1++) {
					block = gen.getSurfaceBlock(world, x + x1, z + z1);
					if (block.getType() == Material.HARD_CLAY) {
						int y = block.getY();
						// Surfaces below y 62 keep plain hard clay, y 62 and 63 always get data-1
						// clay, and only y 64 and up use the band table.
						if (y < 62)
							continue;
						if (y < 64) {
							block.setTypeIdAndData(Material.STAINED_CLAY.getId(), (byte) 1, false);
						} else {
							// The noise value scaled by 2 rounds to an offset in -2..2 that makes
							// bands wave across x/z. For example, y = 70 with shift -2 gives (70 -
							// 2 + 64) % 64 = 4. The +64 keeps the index non-negative if y + shift
							// were negative.
							int shift = (int) Math.round(mesaGen.noise((x + x1) / 512d,
									(z + z1) / 512d) * 2);
							MaterialData data = mesaColors[(y + shift + 64) % 64];
							block.setTypeIdAndData(data.getItemTypeId(), data.getData(), false);
						}
					}
				}
			}
		}

		// By precedence this is (chunkX*seedX + chunkZ*seedZ) XOR seed, so decoration depends only
		// on world seed and chunk position, not on the order in which chunks are populated.
		rndSphere.setSeed(chunkX * seedX + chunkZ * seedZ ^ world.getSeed());

		for (int i = 0; i < 10; i++) {
			// Offsets of 8..23 sample a 16x16 area shifted half a chunk toward +x/+z; columns
			// whose surface block is air are skipped in every pass.
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateClay(block, rndSphere, 4);
		}

		for (int i = 0; i < 20; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateOres(block, rndSphere, Material.COAL_ORE, 16, Material.STONE);
		}

		for (int i = 0; i < 20; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateOres(block, rndSphere, Material.IRON_ORE, 8, Material.STONE);
		}

		for (int i = 0; i < 2; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateOres(block, rndSphere, Material.GOLD_ORE, 8, Material.STONE);
		}

		for (int i = 0; i < 8; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateOres(block, rndSphere, Material.REDSTONE_ORE, 7, Material.STONE);
		}

		int treeCount = gen.biome.getTrees();
		// One chance in ten of a single extra tree beyond the biome's count.
		if (rndSphere.nextInt(10) == 0)
			treeCount++;
		for (int i = 0; i < treeCount; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR) {
				TreeGenerator tree = gen.biome.getTree(rndSphere);
				// The tree is rooted on the block directly above the surface block.
				tree.generate(block.getRelative(BlockFace.UP), rndSphere);
			}
		}

		for (int i = 0; i < 2; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateFlowers(block, rndSphere, Material.YELLOW_FLOWER);
		}

		if (rndSphere.nextInt(2) == 0) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateFlowers(block, rndSphere, Material.RED_ROSE);
		}

		if (rndSphere.nextInt(4) == 0) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateMushrooms(block, rndSphere, Material.BROWN_MUSHROOM);
		}

		if (rndSphere.nextInt(8) == 0) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateMushrooms(block, rndSphere, Material.RED_MUSHROOM);
		}

		int grassCount = gen.biome.getTallGrassCount();
		for (int i = 0; i < grassCount; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR) {
				GrassSpecies species = GrassSpecies.NORMAL;
				// In desert and mesa, two of three grass patches use dead bushes; elsewhere, and
				// in the remaining third, normal grass is used.
				if ((gen.biome == BiosphereBiome.DESERT || gen.biome == BiosphereBiome.MESA) &&
						(rndSphere.nextInt(3) != 0))
					species = GrassSpecies.DEAD;
				WorldGenerators.generateGrass(block, rndSphere, new LongGrass(species));
			}
		}

		for (int i = 0; i < 20; i++) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generateReed(block, rndSphere);
		}

		if (rndSphere.nextInt(32) == 0) {
			block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
					z + rndSphere.nextInt(16) + 8);
			if (block.getType() != Material.AIR)
				WorldGenerators.generatePumpkins(block, rndSphere);
		}

		if (gen.biome == BiosphereBiome.DESERT) {
			// The bound is drawn anew at each loop test, so the loop ends the first time a fresh
			// draw in 0..4 is not greater than `i`.
			for (int i = 0; i < rndSphere.nextInt(5); i++) {
				block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
						z + rndSphere.nextInt(16) + 8);
				if (block.getType() != Material.AIR)
					WorldGenerators.generateCacti(block, rndSphere);
			}
		} else if (gen.biome == BiosphereBiome.HELL) {
			if (rndSphere.nextBoolean()) {
				block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
						z + rndSphere.nextInt(16) + 8);
				if (block.getType() != Material.AIR)
					WorldGenerators.generateFire(block, rndSphere);
			}
		} else if (gen.biome == BiosphereBiome.MUSHROOM_ISLAND) {
			for (int i = 0; i < 2; i++) {
				block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
						z + rndSphere.nextInt(16) + 8);
				if (block.getType() != Material.AIR)
					WorldGenerators.generateHugeMushroom(block.getRelative(BlockFace.UP), rndSphere, null, false);
			}
			// Runs once; the `continue` also skips the red-rose roll when the yellow-flower site
			// is air.
			for (int i = 0; i < 1; i++) {
				if (rndSphere.nextInt(4) == 0) {
					block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
							z + rndSphere.nextInt(16) + 8);
					if (block.getType() == Material.AIR)
						continue;
					WorldGenerators.generateFlowers(block, rndSphere, Material.YELLOW_FLOWER);
				}
				if (rndSphere.nextInt(8) == 0) {
					block = gen.getSurfaceBlock(world, x + rndSphere.nextInt(16) + 8,
							z + rndSphere.nextInt(16) + 8);
					if (block.getType() != Material.AIR)
						WorldGenerators.generateFlowers(block, rndSphere, Material.RED_ROSE);
				}
			}
		} else if (gen.biome == BiosphereBiome.TAIGA || gen.biome == BiosphereBiome.ICE_PLAINS) {
			// Refreshes the generator's noise for this chunk before `getSurfaceLevel` is read with
			// chunk-local coordinates.
			gen.setNoise(world, chunkX, chunkZ);
			for (int x1 = 0; x1 < 16; x1++) {
				for (int z1 = 0; z1 < 16; z1++) {
					int y = gen.getSurfaceLevel(x1, z1);
					Block b = world.getBlockAt(x + x1, y + 1, z + z1);
					// Snow goes one block above the surface, and only where the rounded distance
					// to the sphere centre is within the radius and `canGenerateSnow` accepts the
					// block.
					double dist = Math.round(gen.getDistance(b.getX(), y,
							b.getZ(), gen.midX, gen.midY, gen.midZ));
					if (dist <= gen.sphereRadius && WorldGenerators.canGenerateSnow(b))
						b.setType(Material.SNOW);
				}
			}
		}
	}
}
