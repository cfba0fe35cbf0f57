/*
 * Grows a tall, narrow conifer with a long bare trunk and a short pointed crown. generate chooses
 * a height, the row where leaves begin and a crown radius, checks the build range and a clearance
 * column with isReplaceable, and requires grass or dirt below. Leaf layers are laid from the top
 * down, widening one step per layer and narrowing once just above the bottom crown row. The trunk
 * is added afterwards, through them.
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

public class TallSpruceTreeGenerator extends TreeGenerator {

	private static final MaterialData log = new Tree(TreeSpecies.REDWOOD),
			leaves = new Tree(TreeSpecies.REDWOOD);
	
	public TallSpruceTreeGenerator() {
		super(false);
	}

	@Override
	public boolean generate(Block block, Random random) {
		// height is 7 to 11. Leaves start at lowerHeight, 3 or 4 rows below the top, so
		// upperHeight is 3 or 4 and maxRadius ranges from 1 to upperHeight+1.
		int height = random.nextInt(5) + 7;
		int lowerHeight = height - random.nextInt(2) - 3;
		int upperHeight = height - lowerHeight;
		int maxRadius = 1 + random.nextInt(upperHeight + 1);
		boolean valid = true;
		if (block.getY() < 1 || block.getY() + height + 1 > 256)
            return false;
        
		// Rows below lowerHeight check only the trunk cell, and higher rows a square of maxRadius;
		// the first failure stops the scan.
		for (int i = block.getY(); i <= block.getY() + 1 + height && valid; ++i) {
            int radius;

            if (i - block.getY() < lowerHeight)
                radius = 0;
            else
                radius = maxRadius;

            World w = block.getWorld();
            for (int x = block.getX() - radius; x <= block.getX() + radius && valid; ++x)
                for (int z = block.getZ() - radius; z <= block.getZ() + radius && valid; ++z)
                    if (i >= 0 && i < 256) {
                    	if(!isReplaceable(w.getBlockAt(x, i, z).getType())) valid = false;
                    } else {
                        valid = false;
                    }
        }
		if (!valid) {
            return false;
        } else {
        	Material groundType = block.getRelative(BlockFace.DOWN).getType();
            if ((groundType == Material.GRASS || groundType == Material.DIRT) && block.getY() < 256 - height - 1) {
            	setDirt(block.getRelative(BlockFace.DOWN));
            	int radius = 0;
            	// Radius grows by one per layer until maxRadius, then shrinks by one after the row
            	// just above lowerHeight. Example: height 9, lowerHeight 5 and maxRadius 2 give
            	// radii 0, 1, 2, 2, 1 for rows 9 down to 5.
            	for (int y = block.getY() + height; y >= block.getY() + lowerHeight; --y) {
                    for (int x = block.getX() - radius; x <= block.getX() + radius; x++) {
                    	int dx = x - block.getX();
                    	
                        for (int z = block.getZ() - radius; z <= block.getZ() + radius; z++) {
                        	int dz = z - block.getZ();
                        	
                        	// Corners are left out of each layer wider than a single block.
                        	if (Math.abs(dx) != radius || Math.abs(dz) != radius || radius <= 0) {
                                Block leafBlock = block.getWorld().getBlockAt(x, y, z);
                                if (!MUSHROOM_BLOCKS.contains(leafBlock.getTypeId())) {
                                	setLeaves(leafBlock, leaves);
                                }
                            }
                        }
                    }
                    if (radius >= 1 && y == block.getY() + lowerHeight + 1)
                        --radius;
                    else if (radius < maxRadius)
                        ++radius;
                }
                // The trunk reaches height-2, so the top two rows stay leaves; it replaces only
                // AIR and LEAVES, including the crown just placed.
                for (int i = 0; i < height - 1; ++i) {
                    Material m = block.getRelative(BlockFace.UP, i).getType();
                    if (m == Material.AIR || m == Material.LEAVES)
                    	setLog(block.getRelative(BlockFace.UP, i), log);
                }

                return true;
            }
        }
		return false;
	}
}
