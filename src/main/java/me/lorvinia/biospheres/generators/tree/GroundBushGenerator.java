/*
 * Places a low bush on dirt or grass: topLeaves at the base, then three square layers of
 * outerLeaves narrowing from 5x5 to one block, with corners dropped at random and mushroom blocks
 * left untouched.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;

public class GroundBushGenerator extends TreeGenerator {

	private final MaterialData outerLeaves, topLeaves;

	public GroundBushGenerator(MaterialData outerLeaves, MaterialData topLeaves) {
		super(false);
		this.outerLeaves = outerLeaves;
		this.topLeaves = topLeaves;
	}
	
	@Override
	public boolean generate(Block b, Random random) {
		Material mat;
		// b is the block above the ground, which must be dirt or grass. The method returns true even
		// when it places nothing.
		if ((mat = b.getRelative(BlockFace.DOWN).getType()) == Material.DIRT || mat == Material.GRASS) {
			setLeaves(b, topLeaves);
			for (int y = b.getY(); y <= b.getY() + 2; ++y) {
				int dy = y - b.getY();
				int radius = 2 - dy;
			
				for (int x = b.getX() - radius; x <= b.getX() + radius; ++x) {				
					int dx = x - b.getX();

					for (int z = b.getZ() - radius; z <= b.getZ() + radius; ++z) {
						int dz = z - b.getZ();

						// Each corner cell gets one chance in two; at radius 0 the single top cell
						// is its own corner, so it appears only half the time.
						if (Math.abs(dx) != radius || Math.abs(dz) != radius || random.nextInt(2) != 0) {
							Block block = b.getWorld().getBlockAt(x, y, z);
							if (!MUSHROOM_BLOCKS.contains(block.getTypeId()))
								setLeaves(block, outerLeaves);
						}
					}
				}
			}
		}
		
		return true;
	}
}
