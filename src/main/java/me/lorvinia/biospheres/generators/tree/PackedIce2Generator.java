package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * An ice spike: packed ice standing on b, 3 or 5 blocks wide at its foot and narrowing to one
 * block at its tip, 7 to 12 blocks tall so that it fits under the dome of the smallest sphere.
 */
public class PackedIce2Generator extends TreeGenerator {

	public PackedIce2Generator() {
		super(false, null, null, 0, false);
	}

	@Override
	public boolean generate(Block b, Random random) {
		int height = random.nextInt(6) + 7;
		int footRadius = random.nextInt(2) + 1;

		// Only grows on a snow block, and below the build limit.
		if (b.getRelative(BlockFace.DOWN).getType() != Material.SNOW_BLOCK || b.getY() + height > 256)
			return false;

		for (int dy = 0; dy < height; ++dy) {
			// The radius shrinks evenly from footRadius at the foot to 0 on the top layer.
			int radius = footRadius * (height - 1 - dy) / (height - 1);

			for (int dx = -radius; dx <= radius; ++dx) {
				for (int dz = -radius; dz <= radius; ++dz) {
					if (dx * dx + dz * dz <= radius * radius) {
						Block block = b.getRelative(dx, dy, dz);
						Material material = block.getType();

						// Only air and snow give way, so the dome and the ground stay.
						if (material == Material.AIR || material == Material.SNOW)
							set(block, PackedIce1Generator.ICE);
					}
				}
			}
		}
		return true;
	}
}
