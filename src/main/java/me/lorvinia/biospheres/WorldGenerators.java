/*
 * Static helpers that change an existing world in place around an origin block. They grow ore
 * veins and clay discs, scatter flowers, mushrooms, grass, sugar cane, pumpkins, cacti and fire,
 * build huge mushrooms, and test whether snow fits a spot. Most scatter helpers make a fixed
 * number of random tries near the origin and place a block only where that spot is air and the
 * block beneath suits. The FACES list of horizontal neighbours is shared by the cane, cactus and
 * snow checks. The nested MushroomBlockType order sets the data values that huge mushrooms write.
 */
package me.lorvinia.biospheres;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.lorvinia.biospheres.generators.tree.TreeGenerator;

import org.bukkit.GrassSpecies;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.LongGrass;

public class WorldGenerators {
	
	/**
	 * The four horizontal neighbours, used for water adjacency beside cane, side clearance around
	 * cacti and liquid checks for snow.
	 */
	private static final List<BlockFace> FACES = Arrays.asList(BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST);

	public static boolean generateOres(Block b, Random random, Material m,
			int maxCount, Material... accepted) {
		// Only blocks whose current type is in this list get replaced, so an empty accepted array
		// leaves the world unchanged.
		List<Material> list = Arrays.asList(accepted);
		float angle = random.nextFloat() * (float) Math.PI;
		// The vein runs along a line through the origin, at a random horizontal angle (the caller
		// already shifts the origin by 8 into the next chunks). Each end is maxCount/8 from that
		// centre, so maxCount 16 gives a vein about 4 blocks long.
		double startX = (float) b.getX() + Math.sin(angle) * maxCount / 8.0D;
		double endX = (float) b.getX() - Math.sin(angle) * maxCount / 8.0D;
		double startZ = (float) b.getZ() + Math.cos(angle) * maxCount / 8.0D;
		double endZ = (float) b.getZ() - Math.cos(angle) * maxCount / 8.0D;
		// nextInt(3) gives 0 to 2, so each end lies 0 to 2 blocks below the origin's height.
		double startY = b.getY() + random.nextInt(3) - 2;
		double endY = b.getY() + random.nextInt(3) - 2;

		// Each of the maxCount steps moves along the line and carves one ellipsoid there; a
		// maxCount of 0 carves nothing.
		for (int i = 0; i < maxCount; ++i) {
			float progress = (float) i / maxCount;
			double centerX = startX + (endX - startX) * progress;
			double centerY = startY + (endY - startY) * progress;
			double centerZ = startZ + (endZ - startZ) * progress;
			// The factor sin(pi*progress)+1 rises from 1 at the ends to 2 midway, so blobs swell
			// toward the vein's middle; for example maxCount 16, size 0.5 and progress 0.5 give rx
			// = 2*0.5+1 = 2, a half-width of 1 block.
			double size = random.nextDouble() * maxCount / 16.0D;
			double rx = (Math.sin((float) Math.PI * progress) + 1.0F)
					* size + 1.0D;
			double ry = (Math.sin((float) Math.PI * progress) + 1.0F)
					* size + 1.0D;
			int minX = (int) Math.floor(centerX - rx / 2.0D);
			int minY = (int) Math.floor(centerY - ry / 2.0D);
			int minZ = (int) Math.floor(centerZ - rx / 2.0D);
			int maxX = (int) Math.floor(centerX + rx / 2.0D);
			int maxY = (int) Math.floor(centerY + ry / 2.0D);
			int maxZ = (int) Math.floor(centerZ + rx / 2.0D);

			for (int bx = minX; bx <= maxX; ++bx) {
				// Offsets are normalised by the half-width, and each axis is tested before the
				// next loop runs, so whole columns and rows outside the ellipsoid are skipped
				// early.
				double dx = (bx + 0.5D - centerX) / (rx / 2.0D);
				if (dx * dx < 1.0D) {
					for (int by = minY; by <= maxY; ++by) {
						double dy = (by + 0.5D - centerY) / (ry / 2.0D);
						if (dx * dx + dy * dy < 1.0D) {
							for (int bz = minZ; bz <= maxZ; ++bz) {
								double dz = (bz + 0.5D - centerZ) / (rx / 2.0D);

								if (dx * dx + dy * dy + dz * dz < 1.0D) {
									Block b1 = b.getWorld().getBlockAt(bx, by, bz);
									if (list.contains(b1.getType())) {
										b1.setType(m);
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	public static boolean generateClay(Block b, Random random, int maxCount) {
		// Clay is only placed when the origin itself is water; otherwise nothing changes and false
		// is returned.
		if (b.getType() != Material.WATER
				&& b.getType() != Material.STATIONARY_WATER) {
			return false;
		}
		// The radius falls in 2 to maxCount-1, so maxCount 4 gives 2 or 3; Random.nextInt throws
		// IllegalArgumentException when maxCount is 2 or less.
		int radius = random.nextInt(maxCount - 2) + 2;
		byte yRange = 1;

		for (int x = b.getX() - radius; x <= b.getX() + radius; ++x) {
			for (int z = b.getZ() - radius; z <= b.getZ() + radius; ++z) {
				int dx = x - b.getX();
				int dz = z - b.getZ();
				// Within a horizontal disc and three layers centred on the origin, only dirt turns
				// to clay; existing clay is rewritten unchanged.
				if (dx * dx + dz * dz <= radius * radius) {
					for (int y = b.getY() - yRange; y <= b.getY() + yRange; ++y) {
						Block b1 = b.getWorld().getBlockAt(x, y, z);
						Material type = b1.getType();
						if (type == Material.DIRT || type == Material.CLAY) {
							b1.setType(Material.CLAY);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Generates flowers around
	 * 
	 * @param b
	 *            The origin
	 * @param random
	 *            The randomizer
	 * @param m
	 *            The flower
	 * @return Always true
	 */
	public static boolean generateFlowers(Block b, Random random, Material m) {
		for (int i = 0; i < 64; ++i) {
			// Each difference of two nextInt(8) calls spans -7 to 7 and favours small offsets; the
			// vertical pair spans -3 to 3.
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			Block b2 = b1.getRelative(BlockFace.DOWN);
			Material below = b2.getType();
			// Keeping y under 255 keeps the flower below the world's top layer.
			if (b1.getType() == Material.AIR
					&& b1.getY() < 255
					&& (below == Material.GRASS || below == Material.DIRT || below == Material.SOIL)) {
				b1.setType(m);
			}
		}
		return true;
	}

	public static boolean generateMushrooms(Block b, Random random, Material m) {
		for (int i = 0; i < 64; ++i) {
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			if (b1.getType() == Material.AIR
					&& b1.getY() < 255
					&& TreeGenerator.MUSHROOM_BLOCKS.contains(b1.getRelative(BlockFace.DOWN).getTypeId())) {
				b1.setType(m);
			}
		}
		return true;
	}

	public static boolean generateGrass(Block b, Random random, LongGrass data) {
		Material surface;
		// Walks down through air and leaves to the first other block or y 0, so the tries centre
		// on the ground under any canopy.
		while (((surface = b.getType()) == Material.AIR
				|| surface == Material.LEAVES ||  surface == Material.LEAVES_2) && b.getY() > 0) {
			b = b.getRelative(BlockFace.DOWN);
		}
		for (int i = 0; i < 128; ++i) {
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			Material ground = b1.getRelative(BlockFace.DOWN).getType();
			// Dead grass needs sand, dirt or either clay beneath; any other species needs dirt,
			// grass or farmland.
			if (b1.getType() == Material.AIR
					&& (data.getSpecies() == GrassSpecies.DEAD ? ground == Material.SAND || ground == Material.DIRT
							|| ground == Material.HARD_CLAY
							|| ground == Material.STAINED_CLAY
							: ground == Material.DIRT
									|| ground == Material.GRASS
									|| ground == Material.SOIL)) {
				b1.setTypeIdAndData(data.getItemTypeId(), data.getData(), false);
			}
		}
		return true;
	}

	/**
	 * Ground types that accept sugar cane, including cane itself.
	 */
	private static final List<Material> REED_BLOCKS = Arrays.asList(Material.GRASS, Material.DIRT, Material.SAND, Material.SUGAR_CANE_BLOCK);

	public static boolean generateReed(Block b, Random random) {
		for (int i = 0; i < 20; ++i) {
			// The vertical offset is 0, so every try stays at the origin's height within 3 blocks
			// horizontally.
			Block b1 = b.getRelative(random.nextInt(4) - random.nextInt(4), 0,
					random.nextInt(4) - random.nextInt(4));
			if (b1.getType() == Material.AIR) {
				Block b2 = b1.getRelative(BlockFace.DOWN);
				boolean besideWater = false;
				for(BlockFace face : FACES) {
					// Name matching covers both WATER and STATIONARY_WATER. At least one horizontal
					// neighbour of the ground block must be water.
					if (b2.getRelative(face).getType().name().endsWith("WATER")) {
						besideWater = true;
					}
				}
				if (besideWater) {
					// nextInt(3)+1 is 1 to 3, and nextInt of that is 0 to 2, so stalks are 2 to 4
					// blocks tall.
					int count = 2 + random.nextInt(random.nextInt(3) + 1);
					for (int h = 0; h < count; ++h) {
						// The ground under the base is checked on every level, and each level h is
						// placed h blocks above the base without physics updates.
						if (REED_BLOCKS.contains(b2.getType())) {
							b1.getRelative(BlockFace.UP, h).setType(Material.SUGAR_CANE_BLOCK, false);
						}
					}
				}
			}
		}
		return true;
	}

	public static boolean generatePumpkins(Block b, Random random) {
		for (int i = 0; i < 64; ++i) {
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			// The ground must be grass and occluding, and the random data value 0 to 3 sets the
			// pumpkin's facing.
			if (b1.getType() == Material.AIR
					&& b1.getRelative(BlockFace.DOWN).getType() == Material.GRASS
					&& b1.getRelative(BlockFace.DOWN).getType()
							.isOccluding()) {
				b1.setTypeIdAndData(Material.PUMPKIN.getId(), (byte) random.nextInt(4),
						false);
			}
		}
		return true;
	}

	public static boolean generateCacti(Block b, Random random) {
		for (int i = 0; i < 10; ++i) {
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			if (b1.getType() == Material.AIR) {
				// Columns are 1 to 3 blocks tall, by the same nested nextInt scheme as cane.
				int count = 1 + random.nextInt(random.nextInt(3) + 1);

				for (int h = 0; h < count; ++h) {
					Block b2 = b1.getRelative(BlockFace.UP, h);
					// A level is placed only over sand or cactus and only when all four horizontal
					// neighbours are non-solid.
					Material down = b2.getRelative(BlockFace.DOWN).getType();
					if (down == Material.CACTUS
							|| down == Material.SAND) {
						boolean clear = true;
						for(BlockFace face : FACES) {
							if (b2.getRelative(face).getType().isSolid()) {
								clear = false;
							}
						}
						if (clear) {
							b1.getRelative(BlockFace.UP, h).setType(Material.CACTUS, false);
						}
					}
				}
			}
		}
		return true;
	}

	public static boolean generateFire(Block b, Random random) {
		for (int i = 0; i < 64; ++i) {
			Block b1 = b.getRelative(random.nextInt(8) - random.nextInt(8),
					random.nextInt(4) - random.nextInt(4), random.nextInt(8)
							- random.nextInt(8));
			// Fire only goes onto empty blocks directly above netherrack.
			if (b1.isEmpty() && b1.getRelative(BlockFace.DOWN).getType() == Material.NETHERRACK) {
				b1.setType(Material.FIRE, false);
			}
		}
		return true;
	}

	public static boolean generateHugeMushroom(Block b, Random random,
			Material m, boolean physics) {
		// With no kind given, either huge mushroom type is chosen at random.
		if (m == null) {
			m = random.nextBoolean() ? Material.HUGE_MUSHROOM_1 : Material.HUGE_MUSHROOM_2;
		}
		int height = random.nextInt(3) + 4; // Height interval from 4 to 6
		boolean clear = true;
		if (b.getY() >= 1 && b.getY() + height + 1 < 256) { // Check if it can
															// actually
															// generate that
															// height
			for (int y = b.getY(); y <= b.getY() + 1 + height; ++y) {
				byte radius = 3;
				if (y <= b.getY() + 3) {
					radius = 0;
				}
				World w = b.getWorld();
				for (int x = b.getX() - radius; x <= b.getX() + radius && clear; ++x) {
					for (int z = b.getZ() - radius; z <= b.getZ() + radius
							&& clear; ++z) {
						if (y < 0 || y >= 256) {
							clear = false;
						} else {
							Material found = w.getBlockAt(x, y, z).getType();
							if (found != Material.AIR && found != Material.LEAVES && found != Material.LEAVES_2) {
								clear = false;
							}
						}
					}
				}
			}
			if (!clear) {
				return false;
			}
			// The soil test runs only after the clearance check passes.
			Material below = b.getRelative(BlockFace.DOWN).getType();
			if (below != Material.DIRT && below != Material.GRASS
					&& below != Material.MYCEL) {
				return false;
			}
			// HUGE_MUSHROOM_1 gets one cap layer at the top, always 7x7; HUGE_MUSHROOM_2 gets a
			// 3x3 top over three 5x5 rings below it.
			int topY = b.getY() + height;
			if (m == Material.HUGE_MUSHROOM_2) {
				topY = b.getY() + height - 3;
			}
			for (int y = topY; y <= b.getY() + height; ++y) {
				int halfWidth = 1;
				if (y < b.getY() + height) {
					++halfWidth;
				}
				if (m == Material.HUGE_MUSHROOM_1) {
					halfWidth = 3;
				}
				int minX = b.getX() - halfWidth;
				int maxX = b.getX() + halfWidth;
				int minZ = b.getZ() - halfWidth;
				int maxZ = b.getZ() + halfWidth;
				for (int x = minX; x <= maxX; ++x) {
					for (int z = minZ; z <= maxZ; ++z) {
						// shade starts at 5, shifts by 1 on x edges and 3 on z edges, giving 1 to
						// 9; minus one indexes the 3x3 grid, so the corner at minX, minZ gives 1,
						// NORTH_WEST, and the middle gives CENTER.
						int shade = 5;
						if (x == minX) {
							shade -= 1;
						} else if (x == maxX) {
							shade += 1;
						}
						if (z == minZ) {
							shade -= 3;
						} else if (z == maxZ) {
							shade += 3;
						}
						MushroomBlockType type = MushroomBlockType.get( shade - 1);
						// Corners of flat caps and of the lower rings are cut, and the cells
						// beside each cut corner take the diagonal type so the rounded corner
						// shows outer faces.
						if (m == Material.HUGE_MUSHROOM_1 || y < b.getY() + height) {
							if ((x == minX || x == maxX)
									&& (z == minZ || z == maxZ)) {
								continue;
							}
							if (x == b.getX() - (halfWidth - 1) && z == minZ) {
								type = MushroomBlockType.NORTH_WEST;
							}
							if (x == minX && z == b.getZ() - (halfWidth - 1)) {
								type = MushroomBlockType.NORTH_WEST;
							}
							if (x == b.getX() + (halfWidth - 1) && z == minZ) {
								type = MushroomBlockType.NORTH_EAST;
							}
							if (x == maxX && z == b.getZ() - (halfWidth - 1)) {
								type = MushroomBlockType.NORTH_EAST;
							}
							if (x == b.getX() - (halfWidth - 1) && z == maxZ) {
								type = MushroomBlockType.SOUTH_WEST;
							}
							if (x == minX && z == b.getZ() + (halfWidth - 1)) {
								type = MushroomBlockType.SOUTH_WEST;
							}
							if (x == b.getX() + (halfWidth - 1) && z == maxZ) {
								type = MushroomBlockType.SOUTH_EAST;
							}
							if (x == maxX && z == b.getZ() + (halfWidth - 1)) {
								type = MushroomBlockType.SOUTH_EAST;
							}
						}
						if (type == MushroomBlockType.CENTER && y < b.getY() + height) {
							type = MushroomBlockType.ALL_INSIDE;
						}
						// ALL_INSIDE cells below the top two layers are never written, leaving the
						// dome's interior untouched.
						if (y >= b.getY() + height - 1
								|| type != MushroomBlockType.ALL_INSIDE) {
							Block b1 = b.getWorld().getBlockAt(x, y, z);
							// Blocks already in TreeGenerator.MUSHROOM_BLOCKS are kept rather than
							// overwritten.
							if (!TreeGenerator.MUSHROOM_BLOCKS
									.contains(b1.getTypeId())) {
								// The block data value is ordinal + 1, so NORTH_WEST is written as
								// 1 and STEM as 10.
								b1.setTypeIdAndData(m.getId(), (byte) (type.ordinal() + 1), physics);
							}
						}
					}
				}
			}
			// The stem fills from the origin up to one below the cap, so the cap at height sits
			// directly on it.
			for (int y = 0; y < height; ++y) {
				Material existing = b.getRelative(BlockFace.UP, y).getType();
				if (!TreeGenerator.MUSHROOM_BLOCKS.contains(existing.getId())) {
					b.getRelative(BlockFace.UP, y).setTypeIdAndData(m.getId(),
							(byte) (MushroomBlockType.STEM.ordinal() + 1), physics);
				}
			}
			return true;
		}
		return false;
	}

	public static boolean canGenerateSnow(Block b) {
		// Snow needs a temperature of 0.15 or less, a non-solid spot, solid ground beneath and no
		// liquid beside it.
		double temperature = b.getTemperature();
		if (temperature > 0.15) {
			return false;
		}
		if (b.getType().isSolid()) {
			return false;
		}
		if (!b.getRelative(BlockFace.DOWN).getType().isSolid()) {
			return false;
		}
		for (BlockFace face : FACES) {
			if (b.getRelative(face).isLiquid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The order matters: the first nine constants form a row-major 3x3 grid indexed by the shade
	 * value, and ordinal plus one is the data value written to the world.
	 */
	private enum MushroomBlockType {
		NORTH_WEST,
		NORTH,
		NORTH_EAST,
		WEST,
		CENTER,
		EAST,
		SOUTH_WEST,
		SOUTH,
		SOUTH_EAST,
		STEM,
		ALL_INSIDE,
		ALL_OUTSIDE,
		ALL_STEM;

		static MushroomBlockType get(int num) {
			// Negative input falls back to index 0, NORTH_WEST; callers in this class pass 0 to 8.
			if (num < 0 || num > values().length) {
				num = 0;
			}
			return values()[num];
		}
	}
}
