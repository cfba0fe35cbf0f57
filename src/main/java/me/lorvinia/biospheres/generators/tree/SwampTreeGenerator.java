/*
 * Grows a tree that can stand in water. generate first moves the base down through any blocks
 * whose type name ends in WATER, so the trunk starts at the bottom of a pool. It then checks the
 * build range and the clearance, needs grass or dirt below, and builds a four-layer canopy, then
 * the trunk, then vines hanging from leaf blocks in the canopy volume. The overridden setVines
 * draws each vine as a short column downward.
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
import org.bukkit.material.Vine;

public class SwampTreeGenerator extends TreeGenerator {

	private static final MaterialData log = new Tree(TreeSpecies.GENERIC),
			leaves = new Tree();
	
	public SwampTreeGenerator() {
		super(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean generate(Block block, Random random) {
		int height = random.nextInt(4) + 5;

        // Both WATER and STATIONARY_WATER end in WATER, so the base sinks until the block below is
        // not water.
        while (block.getRelative(BlockFace.DOWN).getType().name().endsWith("WATER"))
            block = block.getRelative(BlockFace.DOWN);
		
		boolean valid = true;
		if (block.getY() < 1 || block.getY() + height + 1 > 256)
            return false;
        
		// Clearance covers the base cell alone, a 3x3 in the middle and a 7x7 for the top three
		// rows. AIR, LEAVES and WATER pass anywhere, STATIONARY_WATER passes only in the base row,
		// and any other type or an out-of-range row fails.
		for (int y = block.getY(); y <= block.getY() + 1 + height; ++y) {
            int radius = 1;

            if (y == block.getY())
            	radius = 0;

            if (y >= block.getY() + 1 + height - 2)
            	radius = 3;

            World w = block.getWorld();
            for (int x = block.getX() - radius; x <= block.getX() + radius && valid; ++x)
                for (int z = block.getZ() - radius; z <= block.getZ() + radius && valid; ++z)
                    if (y >= 0 && y < 256) {
                    	Material m = w.getBlockAt(x, y, z).getType();
                    	if (m != Material.AIR && m != Material.LEAVES && m != Material.WATER)
                            if(m == Material.WATER || m == Material.STATIONARY_WATER) {
                            	if(y > block.getY()) valid = false;
                            } else valid = false;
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
            	for(int y = block.getY() - 3 + height; y <= block.getY() + height; ++y) {
                	int dy = y - (block.getY() + height);
                	// dy runs from -3 to 0, and integer division truncates toward zero, so radius
                	// is 3, 3, 2, 2 from the bottom layer up: -3/2 and -2/2 both give -1.
                	int radius = 2 - dy / 2;
                	
                    for (int x = block.getX() - radius; x <= block.getX() + radius; ++x) {
                    	int dx = x - block.getX();
                    	
                        for (int z = block.getZ() - radius; z <= block.getZ() + radius; ++z) {
                        	int dz = z - block.getZ();
                        	
                            // Corner cells are dropped on the top layer (dy 0) and kept with a
                            // chance of one half on the others. The random roll happens only for
                            // corner cells, because the first two tests short-circuit.
                            if (Math.abs(dx) != radius || Math.abs(dz) != radius || random.nextInt(2) != 0 && dy != 0) {
                                Block leafBlock = block.getWorld().getBlockAt(x, y, z);
                                if (!MUSHROOM_BLOCKS.contains(leafBlock.getTypeId())) {
                                	setLeaves(leafBlock, leaves);
                                }
                            }
                        }
                    }
                }
            	
            	// The trunk fills rows 0 to height-1, replacing air, leaves and either water type,
            	// so it runs through the submerged part and the lower canopy layers; the top
            	// canopy row at height stays leaves.
            	for(int i = 0; i < height; i++) {
            		Material m = block.getRelative(BlockFace.UP, i).getType();
            		if(m == Material.AIR || m == Material.LEAVES || m == Material.LEAVES_2 || m == Material.WATER ||
            				m == Material.STATIONARY_WATER)
            			setLog(block.getRelative(BlockFace.UP, i), log);
            	}
            	
            	// Scans the same four layers as the canopy and gives vines to any LEAVES or
            	// LEAVES_2 block found there, including leaves that were present before.
            	for(int y = block.getY() - 3 + height; y <= block.getY() + height; ++y) {
                	int dy = y - (block.getY() + height);
                	int radius = 2 - dy / 2;
                	World w = block.getWorld();
                	
                    for (int x = block.getX() - radius; x <= block.getX() + radius; ++x) {
                        for (int z = block.getZ() - radius; z <= block.getZ() + radius; ++z) {
                        	Block leafBlock = w.getBlockAt(x, y, z);
                        	Material type = leafBlock.getType();
                        	if(type == Material.LEAVES || type == Material.LEAVES_2) {
	                        	Block west = leafBlock.getRelative(BlockFace.WEST),
	                        			east = leafBlock.getRelative(BlockFace.EAST),
	                        			north = leafBlock.getRelative(BlockFace.NORTH),
	                        			south = leafBlock.getRelative(BlockFace.SOUTH);

	                        	// Each open side gets a vine with a chance of 1 in 4; the face
	                        	// passed points back toward the leaf block.
	                        	if (random.nextInt(4) == 0 && west.getType() == Material.AIR)
	                        		setVines(west, BlockFace.EAST);
	                        	if (random.nextInt(4) == 0 && east.getType() == Material.AIR)
	                        		setVines(east, BlockFace.WEST);
	                        	if (random.nextInt(4) == 0 && north.getType() == Material.AIR)
	                        		setVines(north, BlockFace.SOUTH);
	                        	if (random.nextInt(4) == 0 && south.getType() == Material.AIR)
	                        		setVines(south, BlockFace.NORTH);
                        	}
                        }
                    }
                }
            	return true;
            }
        }
		return false;
	}
	
	@Override
	protected void setVines(Block block, BlockFace face) {
		// Places the vine at block, then extends it down through at most four air blocks, stopping
		// at the first block that is not air, so a vine is at most five blocks long.
		MaterialData data = new Vine(face);
		set(block, data);
        int steps = 4;
        block = block.getRelative(BlockFace.DOWN);

        while (block.getType() == Material.AIR && steps > 0) {
        	set(block, data);
            block = block.getRelative(BlockFace.DOWN);
            --steps;
        }
	}
}
