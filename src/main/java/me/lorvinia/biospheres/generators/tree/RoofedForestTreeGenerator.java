/*
 * Grows a tree with dark oak leaves. generate checks the build height, the ground below and the
 * clearance (via hasRoom), then turns a 2x2 patch of ground to dirt and stacks a 2x2 trunk that
 * may shift sideways near its top. Layered leaves are built around the shifted top, followed by
 * short hanging log columns with their own leaf clumps. Logs go through the private setLog, which
 * only overwrites blocks isReplaceable accepts, and leaves through placeLeaves, which only fills
 * empty blocks, so later leaf layers never cover earlier logs. When a check fails, generate
 * returns false without changing any block.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;

public class RoofedForestTreeGenerator extends TreeGenerator {

	/**
	 * Shared block data for every log and leaf this generator places; both are handed to the base
	 * setLog and setLeaves helpers.
	 */
	private static final MaterialData log = new MaterialData(Material.LOG_2, (byte) 1),
			leaves = new MaterialData(Material.LEAVES_2, TreeSpecies.DARK_OAK.getData());
	
	public RoofedForestTreeGenerator(boolean physics) {
		super(physics);
	}

	@Override
	public boolean generate(Block block, Random random) {
		
		World world = block.getWorld();
        // Height is 6 to 9: nextInt(3) gives 0..2 and nextInt(2) gives 0..1.
        int height = random.nextInt(3) + random.nextInt(2) + 6;
        int baseX = block.getX(),
        		baseY = block.getY(),
        		baseZ = block.getZ();

        // Keeps the base above y 0 and keeps the tree plus one block of headroom below the 256
        // world top; outside that range the tree is refused.
        if (baseY >= 1 && baseY + height + 1 < 256) {
            Block below = block.getRelative(BlockFace.DOWN);
            Material groundType = below.getType();
            if (groundType != Material.GRASS && groundType != Material.DIRT) {
                return false;
            } else if (!hasRoom(block, height)) {
                return false;
            } else {
            	// The ground under all four trunk columns is converted, matching the 2x2 trunk
            	// that extends east and south of the base.
            	setDirt(below);
            	setDirt(below.getRelative(BlockFace.EAST));
            	setDirt(below.getRelative(BlockFace.SOUTH));
            	setDirt(below.getRelative(BlockFace.SOUTH_EAST));
            	BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST };
            	BlockFace face = faces[random.nextInt(faces.length)];
                // bendStart is height-3 to height and bendLeft is 0 to 2, so the trunk shifts up
                // to two blocks toward face in its top layers. With bendStart equal to height or
                // bendLeft 0, it stays straight. Example: height 8, bendStart 6 and bendLeft 2
                // move the trunk at i 6 and at i 7.
                int bendStart = height - random.nextInt(4), bendLeft = 2 - random.nextInt(3);
                int trunkX = baseX,
        				trunkZ = baseZ;
                int i, dx, dz;
                // topY is the last trunk layer; the canopy is built around it using the shifted
                // trunkX and trunkZ.
                int topY = baseY + height - 1;
                int yy, zz, logCount;

                for (i = 0; i < height; ++i) {
                	if (i >= bendStart && bendLeft > 0) {
                		trunkX += face.getModX();
                		trunkZ += face.getModZ();
                		--bendLeft;
                	}
                	
                	int y = baseY + i;
                    
                    Block trunkBlock = world.getBlockAt(trunkX, y, trunkZ);
                    Material trunkType = trunkBlock.getType();

                    // Only the north-west column decides whether a layer is built; the other three
                    // columns rely on setLog's own replaceability check.
                    if (trunkType == Material.AIR || trunkType == Material.LEAVES || trunkType == Material.LEAVES_2) {
                        setLog(trunkBlock);
                        setLog(trunkBlock.getRelative(BlockFace.EAST));
                        setLog(trunkBlock.getRelative(BlockFace.SOUTH));
                        setLog(trunkBlock.getRelative(BlockFace.SOUTH_EAST));
                    }
                }

                // dx and 1-dx mirror each cell across the 2x2 trunk, covering a 6x6 square one
                // layer below and one above topY.
                for (dx = -2; dx <= 0; ++dx) {
                    for (dz = -2; dz <= 0; ++dz) {
                        byte dy = -1;
                        placeLeaves(world, trunkX + dx, topY + dy, trunkZ + dz);
                        placeLeaves(world, 1 + trunkX - dx, topY + dy, trunkZ + dz);
                        placeLeaves(world, trunkX + dx, topY + dy, 1 + trunkZ - dz);
                        placeLeaves(world, 1 + trunkX - dx, topY + dy, 1 + trunkZ - dz);

                        // Leaves out three cells at each corner of the upper layer, offsets
                        // (-2,-2), (-2,-1) and (-1,-2) and their mirrors, so the layer above topY
                        // is a 6x6 with notched corners.
                        if ((dx > -2 || dz > -1) && (dx != -1 || dz != -2)) {
                            dy = 1;
                            placeLeaves(world, trunkX + dx, topY + dy, trunkZ + dz);
                            placeLeaves(world, 1 + trunkX - dx, topY + dy, trunkZ + dz);
                            placeLeaves(world, trunkX + dx, topY + dy, 1 + trunkZ - dz);
                            placeLeaves(world, 1 + trunkX - dx, topY + dy, 1 + trunkZ - dz);
                        }
                    }
                }

                // Half of the time, adds a 2x2 cap two blocks above topY, straight over the trunk.
                if (random.nextBoolean()) {
                    placeLeaves(world, trunkX, topY + 2, trunkZ);
                    placeLeaves(world, trunkX + 1, topY + 2, trunkZ);
                    placeLeaves(world, trunkX + 1, topY + 2, trunkZ + 1);
                    placeLeaves(world, trunkX, topY + 2, trunkZ + 1);
                }

                // Spans trunkX-3 to trunkX+4, an 8x8 square around the 2x2 trunk. A cell is
                // dropped when both |dx| and |dz| are at least 3: for example, (3,3) and (-3,4)
                // are left out while (2,4) is kept.
                for (dx = -3; dx <= 4; ++dx) {
                    for (dz = -3; dz <= 4; ++dz) {
                        if ((dx != -3 || dz != -3) && (dx != -3 || dz != 4) && (dx != 4 || dz != -3) && (dx != 4 || dz != 4) && (Math.abs(dx) < 3 || Math.abs(dz) < 3)) {
                            placeLeaves(world, trunkX + dx, topY, trunkZ + dz);
                        }
                    }
                }

                // Walks the 12 cells of the ring just outside the 2x2 trunk; each one gets a
                // hanging branch with a chance of 1 in 3.
                for (dx = -1; dx <= 2; ++dx) {
                    for (dz = -1; dz <= 2; ++dz) {
                        if ((dx < 0 || dx > 1 || dz < 0 || dz > 1) && random.nextInt(3) <= 0) {
                            // A branch is 2 to 4 logs hanging down from topY-1. Its column is
                            // placed from baseX and baseZ, while its leaf clumps follow the
                            // shifted trunkX and trunkZ, so the two only line up when the trunk
                            // did not bend.
                            logCount = random.nextInt(3) + 2;

                            for (yy = 0; yy < logCount; ++yy) {
                                setLog(world.getBlockAt(baseX + dx, topY - yy - 1, baseZ + dz));
                            }

                            // yy and zz serve as x and z offsets here: a full 3x3 at topY around
                            // the branch cell, then a 5x5 without its corners one layer lower.
                            for (yy = -1; yy <= 1; ++yy) {
                                for (zz = -1; zz <= 1; ++zz) {
                                    placeLeaves(world, trunkX + dx + yy, topY, trunkZ + dz + zz);
                                }
                            }

                            for (yy = -2; yy <= 2; ++yy) {
                                for (zz = -2; zz <= 2; ++zz) {
                                    if (Math.abs(yy) != 2 || Math.abs(zz) != 2) {
                                        placeLeaves(world, trunkX + dx + yy, topY - 1, trunkZ + dz + zz);
                                    }
                                }
                            }
                        }
                    }
                }
                // Every refused case returned false before any block was changed, so true means
                // the whole tree was placed.
                return true;
            }
        } else {
            return false;
        }
	}
	
	/**
	 * Scans from the base to one block above the tree height: only the base cell at dy 0, a 3x3 in
	 * the middle and a 5x5 from height-1 up, all centred on the base block. The first cell that
	 * fails isReplaceable returns false. Example: height 7 checks dy 0 alone, dy 1 to 5 at radius
	 * 1 and dy 6 to 8 at radius 2.
	 */
	private boolean hasRoom(Block block, int height) {
		int baseX = block.getX(), baseY = block.getY(), baseZ = block.getZ();
        World w = block.getWorld();
        for(int dy = 0; dy <= height + 1; dy++) {
        	byte radius = 1;
        	if(dy == 0) radius = 0;
        	if(dy >= height - 1) radius = 2;
        	for(int dx = -radius; dx <= radius; dx++)
        		for(int dz = -radius; dz <= radius; dz++)
        			if(!isReplaceable(w.getBlockAt(baseX + dx, baseY + dy, baseZ + dz).getType()))
        				return false;
        }
        return true;
	}
	
	private void setLog(Block block) {
		// Replaces the block only when isReplaceable accepts its current type.
		if(isReplaceable(block.getType())) setLog(block, log);
	}
	
	/**
	 * Uses isEmpty, so leaves fill only empty blocks and never overwrite logs or earlier leaves.
	 */
	private void placeLeaves(World world, int x, int y, int z) {
		Block block = world.getBlockAt(x, y, z);
		if(block.isEmpty()) setLeaves(block, leaves);
	}
}
