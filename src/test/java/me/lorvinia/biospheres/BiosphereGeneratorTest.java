/*
 * Checks the sphere generator end to end in a MemoryWorld. The helper sphere builds a generator
 * from an id string through the plug-in and walks seeds until getData for chunk 0, 0 leaves the
 * generator in a wanted state. The helper populate makes a 7x7 square of chunk terrain and counts
 * what the populators leave. The Sphere record copies biome and radius right after that getData
 * call, but later getData calls on the same generator overwrite the generator's fields. Tests then
 * read single blocks at positions worked out from the radius.
 */
package me.lorvinia.biospheres;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import me.lorvinia.biospheres.util.PropertyMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

import standin.MemoryChunk;
import standin.MemoryWorld;

/** The jobs of the plug-in, run in the stand-in's in-memory world as a server runs them. */
class BiosphereGeneratorTest {

	/** A world whose sphere around chunk 0, 0 was wanted, with that sphere's values. */
	record Sphere(BiosphereGenerator gen, MemoryWorld world, BiosphereBiome biome, int radius) {
		/**
		 * Each call makes a new block; for heights 0..255, reading it makes the chunk's terrain if
		 * that chunk has not been touched yet.
		 */
		Material type(int x, int y, int z) {
			return world.getBlockAt(x, y, z).getType();
		}
	}

	/** Tries seeds 0, 1, 2... until the sphere around chunk 0, 0 is a wanted one. */
	static Sphere sphere(String id, Predicate<BiosphereGenerator> wanted) {
		// The cast assumes the plug-in hands back a BiosphereGenerator for any id string, null
		// included.
		BiosphereGenerator gen = (BiosphereGenerator) new BiospherePlugin().getDefaultWorldGenerator("world", id);
		// There is no upper bound, so a predicate that no seed meets loops forever. Each round
		// makes a new world but keeps the same generator, whose fields each round overwrites.
		for (long seed = 0;; seed++) {
			MemoryWorld world = new MemoryWorld(seed, gen);
			// The predicate reads the fields that this call leaves on the generator for the sphere
			// around chunk 0, 0.
			gen.getData(world, 0, 0);
			// The radius is cut to an int, so 33.7 becomes 33.
			if (wanted.test(gen))
				return new Sphere(gen, world, gen.biome, (int) gen.sphereRadius);
		}
	}

	/** Makes the terrain of chunks -3..3 on both axes, populates them and counts the blocks. */
	static Map<Material, Integer> populate(MemoryWorld world) {
		// Chunk x, z is populated only once x+1, z+1 and both together also have terrain. Of these
		// 49 chunks, the 36 with x and z in -3..2 qualify, and row and column 3 stay bare.
		for (int x = -3; x <= 3; x++)
			for (int z = -3; z <= 3; z++)
				world.getChunkAt(x, z);
		Map<Material, Integer> counts = new EnumMap<>(Material.class);
		// Only the chunks populated by this call are counted, so a second call on the same world
		// counts just the newly decorated ones.
		for (MemoryChunk chunk : world.populate())
			for (int y = 0; y < 256; y++)
				for (int i = 0; i < 256; i++)
					counts.merge(MemoryWorld.material(chunk.getId(i & 15, y, i >> 4)), 1, Integer::sum);
		return counts;
	}

	@Test
	void generatorFromTheIdString() {
		// A null id gives a sphere-distance of 9.
		assertEquals(9, ((BiosphereGenerator) new BiospherePlugin().getDefaultWorldGenerator("world", null)).sphereDistance);

		// The bare word junk and the non-number ore-size=x are mixed in among valid pairs. A
		// lake-free sphere is needed so that the centre column shows ground.
		Sphere s = sphere("sphere-distance=12,noise=false,junk,ore-size=x", g -> !g.hasLake);
		assertEquals(12, s.gen.sphereDistance);
		// With noise off the ground is flat, topping out at y 63 over the centre 8, 8.
		assertEquals(s.biome.getTopBlocks()[0], s.type(8, 63, 8));
		assertEquals(AIR, s.type(8, 64, 8));

		// ore-size falls back to 7: the ore island comes out as with ore-size=7.
		BiosphereGenerator seven = new BiosphereGenerator(PropertyMap.builder().put("sphere-distance", 12)
				.put("noise", false).put("ore-size", 7).build());
		// Two generators with the same seed and the same options build chunk 6, 6 (blocks 96..111
		// on both axes), and the results are compared section by section. The random is null and
		// the biome grid drops everything, so the terrain cannot rest on either.
		assertArrayEquals(seven.generateExtBlockSections(new MemoryWorld(s.world.getSeed(), seven), null, 6, 6, (x, z, b) -> { }),
				s.gen.generateExtBlockSections(s.world, null, 6, 6, (x, z, b) -> { }));

		// Block ids outside the defaults stand in the dome and the bridge, also once populated.
		Sphere ids = sphere("dome-type=95,bridge-support=4,bridge-rail=113,noise=false", g -> !g.hasLake && g.sphereRadius < 36);
		populate(ids.world);
		// Two blocks past the sphere's edge along x, where the bridge runs.
		int out = 8 + ids.radius + 2;
		// The ids 95, 4 and 113 are expected back as the dome, the bridge support and the rail.
		assertEquals(STAINED_GLASS, ids.type(8, 63 + ids.radius, 8));
		assertEquals(COBBLESTONE, ids.type(out, 63, 8));
		assertEquals(NETHER_FENCE, ids.type(out, 64, 10));
	}

	@Test
	void terrainOfASphereWithBridgesAndAnOreIsland() {
		Sphere s = sphere("noise=false", g -> !g.hasLake);
		// The ground layers are checked: the top block at 63, the second at 62, and stone by 60.
		assertEquals(s.biome.getTopBlocks()[0], s.type(8, 63, 8));
		assertEquals(s.biome.getTopBlocks()[1], s.type(8, 62, 8));
		assertEquals(STONE, s.type(8, 60, 8));
		// The dome's top is at 63 + radius over the centre, with air just below it.
		assertEquals(AIR, s.type(8, 62 + s.radius, 8));
		assertEquals(GLASS, s.type(8, 63 + s.radius, 8));
		assertEquals(s.biome.getBiome(), s.world.getChunkAt(0, 0).getBiome(8, 8));

		int out = 8 + s.radius + 2;
		// getBiome keeps only the low 4 bits, so the world x can be passed straight in; the bridge
		// column outside the sphere is ocean.
		assertEquals(Biome.OCEAN, s.world.getChunkAt(out >> 4, 0).getBiome(out, 8));
		assertEquals(WOOD, s.type(out, 63, 8));
		assertEquals(WOOD, s.type(8, 63, out));
		// The deck lies at y 63, with air above its centre line and fence rails two blocks to the
		// side: z 10 on the x bridge and x 6 on the z bridge.
		assertEquals(AIR, s.type(out, 64, 8));
		assertEquals(FENCE, s.type(out, 64, 10));
		assertEquals(FENCE, s.type(6, 64, out));

		// The island's centre lies 72 - ore-size (7 +-3) blocks out on both axes.
		assertTrue(IntStream.rangeClosed(70, 76).anyMatch(c -> IntStream.range(0, 128).anyMatch(y -> s.type(c, y, c) == STONE)));
	}

	@Test
	void waterWorldHasTunnelsAndAirInsideTheSpheres() {
		Sphere s = sphere("water-world=true,noise=false", g -> g.hasLake);
		// Three blocks past the edge, inside the water that fills the space between spheres.
		int out = 8 + s.radius + 3;
		assertEquals(WATER, s.type(out, 63, 13));
		assertEquals(WATER, s.type(out, 200, 8));
		// Through the water the bridge is a tunnel: a wood floor at 63, air at 65, glass walls at
		// z 10 and a glass roof at 67.
		assertEquals(WOOD, s.type(out, 63, 8));
		assertEquals(AIR, s.type(out, 65, 8));
		assertEquals(GLASS, s.type(out, 65, 10));
		assertEquals(GLASS, s.type(out, 67, 8));
		// Above the lake, in the middle of the sphere.
		assertEquals(AIR, s.type(8, 64, 8));
		assertEquals(AIR, s.type(8, 70, 8));
	}

	@Test
	void decorationFitsTheBiome() {
		// Each biome gets its own seed search and its own 49-chunk world, and a block kind typical
		// of that biome must show up after populating.
		assertTrue(populate(sphere(null, g -> g.biome == BiosphereBiome.FOREST).world).containsKey(LOG));
		assertTrue(populate(sphere(null, g -> g.biome == BiosphereBiome.DESERT).world).containsKey(CACTUS));
		assertTrue(populate(sphere(null, g -> g.biome == BiosphereBiome.ICE_PLAINS).world).containsKey(SNOW));
		assertTrue(populate(sphere(null, g -> g.biome == BiosphereBiome.MESA).world).containsKey(STAINED_CLAY));

		// The populator samples columns of the next chunks: each is read at its own surface.
		Sphere s = sphere(null, g -> !g.hasLake && g.sphereRadius >= 30);
		// The column 20, 20 lies in chunk 1, 1. It is about 17 blocks from the centre 8, 8, inside
		// any sphere of radius 30 or more.
		Block top = s.gen.getSurfaceBlock(s.world, 20, 20);
		assertEquals(s.biome.getTopBlocks()[0], top.getType());
		assertEquals(AIR, top.getRelative(BlockFace.UP).getType());
	}

	@Test
	void spawnIsOnTheSurfaceOfASphere() {
		BiosphereGenerator gen = new BiosphereGenerator();
		MemoryWorld world = new MemoryWorld(42, gen);
		Location spawn = gen.getFixedSpawnLocation(world, new Random(42));
		// The (int) casts cut toward zero, so a spawn at x = -3.5 reads block -3, not -4.
		Block at = world.getBlockAt((int) spawn.getX(), (int) spawn.getY(), (int) spawn.getZ());
		assertTrue(gen.canSpawn(world, at.getX(), at.getZ()));
		assertEquals(AIR, at.getType());
		assertNotEquals(AIR, at.getRelative(BlockFace.DOWN).getType());
		assertEquals(AIR, at.getRelative(BlockFace.UP).getType());
	}

	@Test
	void everyChunkOfASphereGivesTheSameSphere() {
		BiosphereGenerator gen = new BiosphereGenerator();
		MemoryWorld world = new MemoryWorld(7, gen);
		gen.getData(world, 0, 0);
		double radius = gen.sphereRadius;
		BiosphereBiome biome = gen.biome;
		// With distance 9 the chunks -4..4 on each axis are expected to give the same sphere as
		// chunk 0, 0.
		for (int[] chunk : new int[][] { { 4, -4 }, { -4, 4 }, { -1, -3 } }) {
			gen.getData(world, chunk[0], chunk[1]);
			assertEquals(8, gen.midX);
			assertEquals(8, gen.midZ);
			assertEquals(radius, gen.sphereRadius);
			assertEquals(biome, gen.biome);
		}
		assertEquals(biome, BiosphereBiome.fromBiome(biome.getBiome()));
		gen.getData(world, -5, 5);
		// Spheres are 9 x 16 = 144 blocks apart, so chunk -5, 5 lies in the neighbouring sphere,
		// whose centre is 8 - 144 = -136 on x and 8 + 144 = 152 on z.
		assertEquals(-136, gen.midX);
		assertEquals(152, gen.midZ);

		// With an even distance, a chunk halfway between two spheres has the biome of its own.
		BiosphereGenerator even = new BiosphereGenerator(PropertyMap.builder().put("sphere-distance", 6).build());
		MemoryWorld evenWorld = new MemoryWorld(1, even);
		// Spheres here are 6 x 16 = 96 blocks apart, and -88 = 8 - 96 is the centre one step west.
		// Chunk -3 (blocks -48..-33) is asked for after chunk -6 and must report that sphere and
		// its biome.
		even.getData(evenWorld, -6, 0);
		biome = even.biome;
		even.getData(evenWorld, -3, 0);
		assertEquals(-88, even.midX);
		assertTrue(even.sphereRadius > 40);
		assertEquals(biome, even.biome);
	}

	@Test
	void optionsFromCode() {
		PropertyMap map = PropertyMap.builder().put("water-world", true).build();
		// addDefaults keeps the water-world value set in code and supplies only the missing
		// sphere-distance.
		map.addDefaults(Map.of("water-world", false, "sphere-distance", 12));
		BiosphereGenerator gen = new BiosphereGenerator(map);
		assertEquals(12, gen.sphereDistance);
		// In a water world, open space above the sphere centre, at y 200, is water.
		assertEquals(WATER, new MemoryWorld(3, gen).getBlockAt(8, 200, 8).getType());
	}
}
