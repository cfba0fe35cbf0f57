/*
 * Grows a conical tree. generate picks a total height, a bare stretch of trunk at the bottom and a
 * widest leaf radius, then checks the build range and a clearance column and needs GRASS, DIRT or
 * SOIL below. The leaf layers are built first, from the top down, in tiers that widen and then
 * step back in. The trunk comes afterwards and replaces leaves in its own column. Nothing is
 * changed when a check fails.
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

public class SpruceTreeGenerator extends TreeGenerator {

	private static final MaterialData log = new Tree(TreeSpecies.REDWOOD),
			leaves = new Tree(TreeSpecies.REDWOOD);
	
	public SpruceTreeGenerator(boolean physics) {
		super(physics);
	}

	@Override
	public boolean generate(Block block, Random random) {
		// height is 6 to 9; lowerHeight (1 or 2) is the number of bottom rows without leaves;
		// maxRadius (2 or 3) is the widest layer.
		int height = random.nextInt(4) + 6;
		int lowerHeight = 1 + random.nextInt(2);
		int upperHeight = height - lowerHeight;
		int maxRadius = 2 + random.nextInt(2);
		boolean valid = true;
		if (block.getY() < 1 || block.getY() + height + 1 > 256)
            return false;
        
		// Rows inside lowerHeight check only the trunk cell; higher rows check a square of
		// maxRadius. Only air and both leaf types pass, and the first failure ends all three
		// loops.
		for (int y = block.getY(); y <= block.getY() + 1 + height && valid; ++y) {
            int radius;

            if (y - block.getY() < lowerHeight)
                radius = 0;
            else
                radius = maxRadius;

            World w = block.getWorld();
            for (int x = block.getX() - radius; x <= block.getX() + radius && valid; ++x)
                for (int z = block.getZ() - radius; z <= block.getZ() + radius && valid; ++z)
                    if (y >= 0 && y < 256) {
                    	Material m = w.getBlockAt(x, y, z).getType();
                    	if (m != Material.AIR && m != Material.LEAVES && m != Material.LEAVES_2)
                            valid = false;
                    } else {
                        valid = false;
                    }
        }
		
		if (!valid) {
            return false;
        } else {
        	Material groundType = block.getRelative(BlockFace.DOWN).getType();
            if ((groundType == Material.GRASS || groundType == Material.DIRT || groundType == Material.SOIL) && block.getY() < 256 - height - 1) {
            	setDirt(block.getRelative(BlockFace.DOWN));
            	// radius starts at 0 or 1 for the top layer. After each layer, a radius that has
            	// reached layerRadius drops back to grow (0 the first time, 1 afterwards) while
            	// layerRadius grows up to maxRadius; otherwise radius widens by one. Starting at 0
            	// with maxRadius 3, the layers from the top get radii 0,1,0,1,2,1,2,3,1, which
            	// gives stacked tiers.
            	int radius = random.nextInt(2);
            	int layerRadius = 1;
                byte grow = 0;
            	for(int i = 0; i <= upperHeight; ++i) {
                	int layerY = block.getY() + height - i;
                    
                    for (int x = block.getX() - radius; x <= block.getX() + radius; ++x) {
                    	int dx = x - block.getX();
                    	
                        for (int z = block.getZ() - radius; z <= block.getZ() + radius; ++z) {
                        	int dz = z - block.getZ();
                        	
                            // Corner cells are left out of every layer with a radius above 0;
                            // blocks whose type is in MUSHROOM_BLOCKS are left untouched.
                            if (Math.abs(dx) != radius || Math.abs(dz) != radius || radius <= 0) {
                                Block leafBlock = block.getWorld().getBlockAt(x, layerY, z);
                                if (!MUSHROOM_BLOCKS.contains(leafBlock.getType())) {
                                	setLeaves(leafBlock, leaves);
                                }
                            }
                        }
                    }
                    
                    if (radius >= layerRadius) {
                        radius = grow;
                        grow = 1;
                        ++layerRadius;
                        if (layerRadius > maxRadius)
                        	layerRadius = maxRadius;
                    } else {
                        radius++;
                    }
                }
            	// The trunk stops 0 to 2 blocks below the top, so those layers stay leaves. It
            	// replaces only air and LEAVES, which includes the canopy just placed in its
            	// column.
            	int dy = random.nextInt(3);
                for (int i = 0; i < height - dy; ++i) {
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
