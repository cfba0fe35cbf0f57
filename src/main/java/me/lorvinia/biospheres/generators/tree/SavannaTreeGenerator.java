/*
 * Grows a tree with a single leaning trunk and an optional side branch. generate first checks the
 * height range and a clearance column, and needs grass or dirt below before it changes any block.
 * The trunk shifts one block per layer toward a random side near its top, and the highest log
 * placed becomes the centre of a two-layer canopy. A second random side, if it differs from the
 * trunk's, gets a diagonal branch with its own smaller canopy.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;

public class SavannaTreeGenerator extends TreeGenerator {

	private static final MaterialData log = new MaterialData(Material.LOG_2, (byte) 0),
			leaves = new MaterialData(Material.LEAVES_2, (byte) 0);
	
	public SavannaTreeGenerator(boolean physics) {
		super(physics);
	}

	@Override
	public boolean generate(Block block, Random random) {
		// Height is 5 to 9: two nextInt(3) rolls plus 5.
		int height = random.nextInt(3) + random.nextInt(3) + 5;
		boolean valid = true;
		if (block.getY() < 1 || block.getY() + height + 1 > 256)
            return false;
        
		// Clearance runs from the base to one block above the tree: the base cell alone, a 3x3 for
		// the middle rows and a 5x5 for the top three rows. Once valid is false the inner loops
		// stop, but the outer loop still runs to its end.
		for (int y = block.getY(); y <= block.getY() + 1 + height; ++y) {
            int radius = 1;

            if (y == block.getY())
            	radius = 0;

            if (y >= block.getY() + 1 + height - 2)
            	radius = 2;

            World w = block.getWorld();
            for (int x = block.getX() - radius; x <= block.getX() + radius && valid; ++x)
                for (int z = block.getZ() - radius; z <= block.getZ() + radius && valid; ++z)
                    if (y >= 0 && y < 256) {
                    	if(!isReplaceable(w.getBlockAt(x, y, z).getType())) valid = false;
                    } else {
                        valid = false;
                    }
        }
		
		if (valid) {
			Material groundType = block.getRelative(BlockFace.DOWN).getType();
			if ((groundType == Material.GRASS || groundType == Material.DIRT) && block.getY() < 256 - height - 1) {
				setDirt(block.getRelative(BlockFace.DOWN));
				BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST };
            	BlockFace face = faces[random.nextInt(faces.length)];
		        // bendStart is height-4 to height-1 and bendLeft is 1 to 3, so the trunk always
		        // moves at least one block toward face, one block per layer from bendStart upward.
		        int bendStart = height - random.nextInt(4) - 1,
		        		bendLeft = 3 - random.nextInt(3);
		        int trunkX = block.getX(),
        				trunkZ = block.getZ();
		        int topY = 0;
		        
		        for (int i = 0; i < height; ++i) {
		        	int y = block.getY() + i;
		        	
		        	if(i >= bendStart && bendLeft > 0) {
		        		trunkX += face.getModX();
	            		trunkZ += face.getModZ();
	            		--bendLeft;
		        	}
		        	
		            Block trunkBlock = block.getWorld().getBlockAt(trunkX, y, trunkZ);
		            Material material = trunkBlock.getType();

		            if (material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2) {
		                placeLog(trunkBlock);
		                // topY records the last log actually placed, so the canopy sits on the
		                // highest trunk block even when some layers were blocked.
		                topY = y;
		            }
		        }
		        
		        Block top = block.getWorld().getBlockAt(trunkX, topY, trunkZ);
		        
		        // A 7x7 leaf layer without its four corners at topY, then one block up a 3x3 with
		        // one extra leaf two blocks out on each side, forming a plus.
		        for(int dx = -3; dx <= 3; dx++)
		        	for(int dz = -3; dz <= 3; dz++)
		        		if(Math.abs(dx) != 3 || Math.abs(dz) != 3) {
		        			placeLeaves(top.getRelative(dx, 0, dz));
		        		}
		        top = top.getRelative(BlockFace.UP);
		        
		        for(int dx = -1; dx <= 1; dx++)
		        	for(int dz = -1; dz <= 1; dz++)
		        		placeLeaves(top.getRelative(dx, 0, dz));
		        placeLeaves(top.getRelative(BlockFace.EAST, 2));
		        placeLeaves(top.getRelative(BlockFace.WEST, 2));
		        placeLeaves(top.getRelative(BlockFace.SOUTH, 2));
		        placeLeaves(top.getRelative(BlockFace.NORTH, 2));

		        // The branch starts again from the unshifted base position.
		        trunkX = block.getX();
        		trunkZ = block.getZ();
		        BlockFace branchFace = faces[random.nextInt(faces.length)];
		        // Rolling the trunk's own direction, a 1-in-4 chance, means no branch.
		        if(branchFace != face) {
		        	// branchStart is one or two layers below bendStart, and the branch has 1 to 3
		        	// logs. Each step moves one block out and one block up, so the branch rises
		        	// diagonally.
		        	int branchStart = bendStart - random.nextInt(2) - 1;
		        	int branchBendLeft = 1 + random.nextInt(3);
		        	topY = 0;
		        	// Rows below 1 are skipped, but continue still runs the update, so they use up
		        	// branchBendLeft.
		        	for(int i = branchStart; i < height && branchBendLeft > 0; ++i, --branchBendLeft) {
		        		if(i < 1) continue;
		        		
		        		int y = block.getY() + i;
		        		trunkX += branchFace.getModX();
		        		trunkZ += branchFace.getModZ();
		        		Block branchBlock = block.getWorld().getBlockAt(trunkX, y, trunkZ);
		        		Material branchMaterial = branchBlock.getType();
		        		
		        		if(branchMaterial == Material.AIR || branchMaterial == Material.LEAVES || branchMaterial == Material.LEAVES_2) {
		        			placeLog(branchBlock);
		        			topY = y;
		        		}
		        	}
		        	
		        	// topY was reset to 0 for the branch; i is at least 1 and the base y is at
		        	// least 1, so any branch log lifts topY above 0. A branch with no log placed
		        	// gets no leaves.
		        	if(topY > 0) {
		        		Block branchTop = block.getWorld().getBlockAt(trunkX, topY, trunkZ);
		        		for(int dx = -2; dx <= 2; dx++)
		        			for(int dz = -2; dz <= 2; dz++)
		        				if(Math.abs(dx) != 2 || Math.abs(dz) != 2)
		        					placeLeaves(branchTop.getRelative(dx, 0, dz));
		        		branchTop = branchTop.getRelative(BlockFace.UP);
		        		for(int dx = -1; dx <= 1; dx++)
		        			for(int dz = -1; dz <= 1; dz++)
		        				placeLeaves(branchTop.getRelative(dx, 0, dz));
		        	}
		        }
		        return true;
			}
		}
		return false;
	}
	
	private void placeLog(Block block) {
		setLog(block, log);
	}
	
	/**
	 * Leaves go only into air or existing leaves, so they never replace the trunk or branch logs.
	 */
	private void placeLeaves(Block block) {
		Material m = block.getType();
		if (m == Material.AIR || m == Material.LEAVES || m == Material.LEAVES_2) {
			setLeaves(block, leaves);
        }
	}
}
