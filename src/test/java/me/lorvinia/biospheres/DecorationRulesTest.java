/*
 * Checks the rules that decoration rests on: trees, ice spikes, ore veins, reeds, jungle branches
 * and mesa bands, plus the WeightedRandom and PropertyMap helpers. Most tests get a flat,
 * lake-free sphere from BiosphereGeneratorTest.sphere through flat, grow one feature at 8, 64, 8
 * just above the ground, and read the result back block by block. Each call to flat or sphere
 * makes a new world.
 */
package me.lorvinia.biospheres;

import static me.lorvinia.biospheres.BiosphereGeneratorTest.populate;
import static me.lorvinia.biospheres.BiosphereGeneratorTest.sphere;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.lorvinia.biospheres.BiosphereGeneratorTest.Sphere;
import me.lorvinia.biospheres.generators.tree.BigTreeGenerator;
import me.lorvinia.biospheres.generators.tree.JungleTreeGenerator;
import me.lorvinia.biospheres.generators.tree.PackedIce1Generator;
import me.lorvinia.biospheres.generators.tree.PackedIce2Generator;
import me.lorvinia.biospheres.generators.tree.TreeGenerator;
import me.lorvinia.biospheres.util.PropertyMap;
import me.lorvinia.biospheres.util.WeightedRandom;
import me.lorvinia.biospheres.util.WeightedRandom.WeightedRandomChoice;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.Tree;
import org.junit.jupiter.api.Test;

/** The rules that the decoration and the options rest on. */
class DecorationRulesTest {

	/** A flat sphere of radius 40 or more, with no lake, whose ground is the given block. */
	static Sphere flat(Material ground) {
		// With noise off the ground tops out at 63. A radius of 40 puts the dome top at 103 over
		// the centre, 39 blocks above the spot where features grow.
		return sphere("noise=false", g -> !g.hasLake && g.sphereRadius >= 40 && g.biome.getTopBlocks()[0] == ground);
	}

	@Test
	void everyTreeGrowsOnItsGroundOnly() {
		// One generator per class is kept, in the order first met. Fifty seeds per biome give
		// rarer kinds a chance to turn up, and the count of 12 changes if any biome's choices
		// change.
		Map<Class<?>, TreeGenerator> trees = new LinkedHashMap<>();
		for (BiosphereBiome biome : BiosphereBiome.values())
			for (int i = 0; i < 50; i++) {
				TreeGenerator tree = biome.getTree(new Random(i));
				trees.putIfAbsent(tree.getClass(), tree);
			}
		assertEquals(12, trees.size());

		for (TreeGenerator tree : trees.values()) {
			String name = tree.getClass().getSimpleName();
			boolean ice = tree instanceof PackedIce1Generator || tree instanceof PackedIce2Generator;
			// Ice spikes get snow-block ground; all other trees get grass.
			Sphere s = flat(ice ? SNOW_BLOCK : GRASS);
			Block inAir = s.world().getBlockAt(8, 100, 8);
			// At y 100 there is only air below, so no tree may grow and the block must stay air.
			tree.generate(inAir, new Random(1));
			assertEquals(AIR, inAir.getType(), name);

			// Given the block above the ground, as the populator gives it (jungle bushes included).
			Block base = s.world().getBlockAt(8, 64, 8);
			assertTrue(tree.generate(base, new Random(1)), name);
			// For PackedIce1Generator the block checked is the ground under the base.
			Block grown = tree instanceof PackedIce1Generator ? base.getRelative(BlockFace.DOWN) : base;
			assertTrue(Set.of(LOG, LOG_2, LEAVES, LEAVES_2, PACKED_ICE).contains(grown.getType()), name);
		}
	}

	@Test
	void everyBigTreeDrawsItsOwnHeight() {
		BigTreeGenerator tree = new BigTreeGenerator(false);
		Sphere low = flat(GRASS);
		// Stone six blocks above the base caps the first tree, so nothing may reach y 71.
		low.world().getBlockAt(8, 70, 8).setType(STONE);
		assertTrue(tree.generate(low.world().getBlockAt(8, 64, 8), new Random(1)));
		assertEquals(AIR, low.type(8, 71, 8));

		// The ceiling shortened the first tree to 6; the next one, in the open, is taller.
		Sphere s = flat(GRASS);
		// The same generator object is used again, so a height drawn for the first tree must not
		// carry over to this one.
		assertTrue(tree.generate(s.world().getBlockAt(8, 64, 8), new Random(2)));
		int top = 64;
		// Climbs the centre column until the first air block.
		while (s.type(8, top + 1, 8) != AIR)
			top++;
		assertTrue(top > 70, "top " + top);
	}

	@Test
	void iceSpikesGrowOnSnowOnly() {
		Block onGrass = flat(GRASS).world().getBlockAt(8, 64, 8);
		// Grass is not snow block, so generate returns false before placing anything.
		assertFalse(new PackedIce2Generator().generate(onGrass, new Random(1)));
		assertEquals(AIR, onGrass.getType());

		Block onSnow = flat(SNOW_BLOCK).world().getBlockAt(8, 64, 8);
		assertTrue(new PackedIce2Generator().generate(onSnow, new Random(1)));
		int top = 64;
		while (onSnow.getWorld().getBlockAt(8, top + 1, 8).getType() == PACKED_ICE)
			top++;
		// The smallest height is 7, which fills dy 0..6 and puts the top at 64 + 6 = 70.
		assertTrue(top >= 70, "a spike 7 or more high");
		// At dy 0 the radius is footRadius, at least 1, so the block one step east is inside.
		assertEquals(PACKED_ICE, onSnow.getRelative(1, 0, 0).getType());
		// The top layer has radius 0, leaving only the centre column.
		assertEquals(AIR, onSnow.getWorld().getBlockAt(9, top, 8).getType());
	}

	@Test
	void oreVeinsLieAroundTheirOrigin() {
		Sphere s = flat(GRASS);
		// The vein starts at 8, 55, 8 inside stone.
		WorldGenerators.generateOres(s.world().getBlockAt(8, 55, 8), new Random(1), COAL_ORE, 16, STONE);
		int ores = 0;
		// The window reaches 20 blocks from 8, 8 on x and z, so ore placed farther than 4 blocks
		// out would still be found and fail the check.
		for (int x = -12; x <= 28; x++)
			for (int z = -12; z <= 28; z++)
				for (int y = 50; y < 60; y++)
					if (s.type(x, y, z) == COAL_ORE) {
						ores++;
						assertTrue(Math.abs(x - 8) <= 4 && Math.abs(z - 8) <= 4, x + ", " + z);
					}
		assertTrue(ores > 0);
	}

	@Test
	void reedsGrowBesideWater() {
		Sphere s = flat(GRASS);
		// Water sits at ground level, so each grass block beside it can carry cane.
		s.world().getBlockAt(20, 63, 8).setType(WATER);
		WorldGenerators.generateReed(s.world().getBlockAt(20, 64, 8), new Random(1));
		int reeds = 0;
		// Only the four sides of the origin at y 64 are checked, and at least one must hold cane.
		for (BlockFace face : new BlockFace[] { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST })
			if (s.world().getBlockAt(20, 64, 8).getRelative(face).getType() == SUGAR_CANE_BLOCK)
				reeds++;
		assertTrue(reeds > 0);
	}

	@Test
	void jungleBranchesEndInLeafClusters() {
		Sphere s = flat(GRASS);
		assertTrue(new JungleTreeGenerator(false, 10, 20, new Tree(TreeSpecies.JUNGLE), new Tree(TreeSpecies.JUNGLE))
				.generate(s.world().getBlockAt(8, 64, 8), new Random(3)));
		int top = 0;
		// top ends as the highest leaf block in column 9, 9, taken as the canopy's top.
		for (int y = 64; y < 100; y++)
			if (s.type(9, y, 9) == LEAVES)
				top = y;
		// Below the canopy's three layers, each layer holds at most one branch end: its leaves
		// make a cluster, not a single block.
		int most = 0;
		// The layers scanned run from just above the base to below the canopy's three layers.
		for (int y = 65; y < top - 2; y++) {
			int leaves = 0;
			for (int x = -4; x < 22; x++)
				for (int z = -4; z < 22; z++)
					if (s.type(x, y, z) == LEAVES)
						leaves++;
			most = Math.max(most, leaves);
		}
		// A layer holding more than 4 leaves shows that a branch end carries a cluster.
		assertTrue(most > 4);
	}

	@Test
	void mesaBandsRunOnAcrossChunkBorders() {
		Sphere s = sphere(null, g -> g.biome == BiosphereBiome.MESA && g.sphereRadius >= 40);
		populate(s.world());
		int pairs = 0, differing = 0;
		// x takes the values -17, -1, 15 and 31, so each pair x, x + 1 straddles a chunk border
		// (-17|-16, -1|0, 15|16, 31|32).
		for (int x = -17; x < 32; x += 16)
			for (int z = -30; z < 30; z++) {
				int y = clayTop(s, x, z);
				// Only pairs whose clay tops at the same height, 64 or higher, are compared.
				if (y >= 64 && y == clayTop(s, x + 1, z)) {
					pairs++;
					if (s.type(x, y, z) != s.type(x + 1, y, z) || data(s, x, y, z) != data(s, x + 1, y, z))
						differing++;
				}
			}
		// At least 21 pairs must be compared, so the check cannot pass on too few samples.
		assertTrue(pairs > 20);
		assertEquals(0, differing);
	}

	private static int clayTop(Sphere s, int x, int z) {
		// Scans down from 127 and gives 0 when a column has no clay; callers skip anything below
		// 64.
		int y = 127;
		while (y > 0 && s.type(x, y, z) != HARD_CLAY && s.type(x, y, z) != STAINED_CLAY)
			y--;
		return y;
	}

	private static byte data(Sphere s, int x, int y, int z) {
		// The chunk keeps only the low 4 bits of x and z, so world coordinates can be passed in.
		return s.world().getChunkAt(x >> 4, z >> 4).getData(x, y, z);
	}

	@Test
	void weightedRandomPicksByWeight() {
		// The weights are 3, 1 and 1, a total of 5. Draws 0..2 are expected to land on a, 3 on b,
		// and 4 on the choice with no value, which gives null.
		WeightedRandom<String> list = new WeightedRandom<>();
		list.add(new WeightedRandomChoice<>("a", 3));
		list.add(new WeightedRandomChoice<>("b", 1));
		list.add(new WeightedRandomChoice<>(1));
		assertEquals("a", list.get(drawing(2)));
		assertEquals("b", list.get(drawing(3)));
		assertNull(list.get(drawing(4)));
		// An empty list, with a total weight of 0, is expected to throw.
		assertThrows(IllegalArgumentException.class, () -> new WeightedRandom<String>().get(new Random()));
	}

	private static Random drawing(int value) {
		// Only nextInt(int) is fixed, and its bound is ignored; every other method still draws at
		// random.
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return value;
			}
		};
	}

	@Test
	void propertyMapGettersFallBack() {
		// Each getter takes its type from the default. A stored value that does not fit that type
		// gives the default back.
		PropertyMap map = PropertyMap.builder().put("int", 5).put("double", "2.5").put("bad", "x").put("on", "TRUE")
				.put("yes", "yes").put("none", null).build();
		assertEquals(5, map.get("int", 1));
		assertEquals(2.5, map.get("double", 1.0));
		assertEquals(1, map.get("bad", 1));
		assertEquals(1.5, map.get("bad", 1.5));
		assertEquals(7, map.get("missing", 7));
		assertTrue(map.get("on", false));
		// Booleans are expected as with Boolean.parseBoolean: TRUE in any case is true, and yes is
		// false.
		assertFalse(map.get("yes", true));
		assertTrue(map.get("missing", true));
		// A stored null comes back as the text null rather than the default.
		assertEquals("null", map.get("none", "text"));
		assertEquals("text", map.get("missing", "text"));
	}
}
