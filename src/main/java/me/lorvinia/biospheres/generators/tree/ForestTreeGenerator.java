/*
 * Places a birch tree 5 to 7 blocks tall, or up to 13 when high is set. generate first scans
 * squares around the trunk column for replaceable blocks within the world's height range. It then
 * checks the ground, turns it to dirt through setDirt, and places the leaf crown before the trunk
 * logs.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Tree;

public class ForestTreeGenerator extends TreeGenerator {

	private static final MaterialData log = new Tree(TreeSpecies.BIRCH), leaves = new Tree(TreeSpecies.BIRCH);

	private final boolean high;
	
	public ForestTreeGenerator(boolean physics, boolean high) {
		super(physics);
		this.high = high;
	}
	
	@Override
	public boolean generate(Block b, Random random) {
		int height = random.nextInt(3) + 5;
		if (high) {
			height += random.nextInt(7);
		}

		boolean ok = true;
		if (b.getY() < 1 || b.getY() + height + 1 > 256) {
			return false;
		}
		// Scans the base layer alone, a 3x3 square above it and 5x5 on the top three layers; ok
		// ends the inner loops at the first blocked cell.
		for (int y = b.getY(); y <= b.getY() + 1 + height; ++y) {
			byte radius = 1;

			if (y == b.getY()) {
				radius = 0;
			}

			if (y >= b.getY() + 1 + height - 2) {
				radius = 2;
			}

			World world = b.getWorld();
			for (int x = b.getX() - radius; x <= b.getX() + radius && ok; ++x) {
				for (int z = b.getZ() - radius; z <= b.getZ() + radius && ok; ++z) {
					if (y >= 0 && y < 256) {
						Material mat = world.getBlockAt(x, y, z).getType();

						if (!isReplaceable(mat)) ok = false;
					} else {
						ok = false;
					}
				}
			}
		}

		if (!ok) {
			return false;
		} else {
			Material mat = b.getRelative(BlockFace.DOWN).getType();

			if ((mat == Material.GRASS || mat == Material.DIRT || mat == Material.SOIL) && b.getY() < 256 - height - 1) {
				this.setDirt(b.getRelative(BlockFace.DOWN));

				// Four leaf layers from height - 3 to height above the base: dy runs from -3 to 0,
				// and integer division toward zero makes r 2, 2, 1, 1.
				for (int y = b.getY() - 3 + height; y <= b.getY() + height; ++y) {
					int dy = y - (b.getY() + height);
					int r = 1 - dy / 2;

					for (int x = b.getX() - r; x <= b.getX() + r; ++x) {
						int rx = x - b.getX();

						for (int z = b.getZ() - r; z <= b.getZ() + r; ++z) {
							int rz = z - b.getZ();
							// Corner cells are skipped on the top layer and kept with one chance
							// in two below it.
							if (Math.abs(rx) != r || Math.abs(rz) != r || random.nextInt(2) != 0 && dy != 0) {
								Block block = b.getWorld().getBlockAt(x, y, z);
								Material material = block.getType();
								if (material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2)
									setLeaves(block, leaves);
							}
						}
					}
				}

				// Logs only replace air or leaves, so the trunk runs up through the crown to
				// height - 1.
				for (int y = 0; y < height; ++y) {
					Material material = b.getRelative(BlockFace.UP, y).getType();
					if (material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2)
						setLog(b.getRelative(BlockFace.UP, y), log);
				}

				return true;
			} else return false;
		}
	}
}
