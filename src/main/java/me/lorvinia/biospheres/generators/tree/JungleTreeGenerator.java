/*
 * Grows a large tree with a 2x2 trunk. generate draws a height, and canPlace checks clearance and
 * the ground. It then places a wide top canopy, then side branches with leaf clusters down to half
 * the height, and finally the trunk with random vines on its outer faces. baseHeight and
 * extraHeight set the height range, and log and leaves are the block data placed.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Tree;
import org.bukkit.material.Vine;

public class JungleTreeGenerator extends TreeGenerator {

	private final int baseHeight, extraHeight;
	private final MaterialData log, leaves;
	
	public JungleTreeGenerator(boolean physics, int baseHeight, int extraHeight, Tree log, Tree leaves) {
		super(physics);
		this.baseHeight = baseHeight;
		this.extraHeight = extraHeight;
		this.log = log;
		this.leaves = leaves;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public boolean generate(Block b, Random random) {
		int height = this.treeHeight(random);

		if (!this.canPlace(b, random, height)) {
			return false;
		} else {
			this.placeTopCanopy(b.getRelative(BlockFace.UP, height), 2);
		
			// Branches start 2 to 5 below the top and move down 2 to 5 each time while they stay
			// above half the height.
			for (int y = b.getY() + height - 2 - random.nextInt(4); y > b.getY() + height / 2; y -= 2 + random.nextInt(4)) {
				float angle = random.nextFloat() * (float)Math.PI * 2.0F;
				int x = b.getX() + (int)(0.5D + Math.cos(angle) * 4.0D);
				int z = b.getZ() + (int)(0.5D + Math.sin(angle) * 4.0D);
		
				int step;
		
				// Five logs stepping outward along the angle from the middle of the 2x2 trunk,
				// starting 3 below y and rising one block every two steps, so the last log sits at
				// y - 1.
				for (step = 0; step < 5; ++step) {
					x = b.getX() + (int)(1.5D + Math.cos(angle) * step);
					z = b.getZ() + (int)(1.5D + Math.sin(angle) * step);
					setLog(b.getWorld().getBlockAt(x, y - 3 + step / 2, z), log);
				}
		
				// The tip cluster covers 2 or 3 layers and ends at y.
				step = 1 + random.nextInt(2);
		
				for (int leafY = y - step; leafY <= y; ++leafY) {
					// The radius is 1 on the top layer y and one wider for each layer below it.
					this.placeLeafDisc(b.getWorld().getBlockAt(x, leafY, z), 1 - (leafY - y));
				}
			}
		
			Block block;
			
			// The base column runs the full height, while the east, south-east and south columns
			// stop at height - 2; logs only replace replaceable blocks, and above the base layer
			// each column tries vines on its two outer sides.
			for (int y = 0; y < height; ++y) {
				block = b.getRelative(BlockFace.UP, y);

				if (isReplaceable(block.getType())) {
					setLog(block, log);
					if (y > 0) {
						// Each vine's face points back toward the trunk block it hangs beside.
						this.setVine(block.getRelative(BlockFace.WEST), random, BlockFace.EAST);
						this.setVine(block.getRelative(BlockFace.NORTH), random, BlockFace.SOUTH);
					}
				}

				if (y < height - 1) {
					block = block.getRelative(BlockFace.EAST);
					if (isReplaceable(block.getType())) {
						setLog(block, log);
						if (y > 0) {
							this.setVine(block.getRelative(BlockFace.EAST), random, BlockFace.WEST);
							this.setVine(block.getRelative(BlockFace.NORTH), random, BlockFace.SOUTH);
						}
					}

					block = block.getRelative(BlockFace.SOUTH);
					if (isReplaceable(block.getType())) {
						setLog(block, log);
						if (y > 0) {
							this.setVine(block.getRelative(BlockFace.EAST), random, BlockFace.WEST);
							this.setVine(block.getRelative(BlockFace.SOUTH), random, BlockFace.NORTH);
						}
					}

					block = block.getRelative(BlockFace.WEST);
					if (isReplaceable(block.getType())) {
						setLog(block, log);
						if (y > 0) {
							this.setVine(block.getRelative(BlockFace.WEST), random, BlockFace.EAST);
							this.setVine(block.getRelative(BlockFace.SOUTH), random, BlockFace.NORTH);
						}
					}
				}
			}
			
			return true;
		}
	}
	
	/**
	 * The random draw comes first, so it is used even where the block is not empty.
	 */
	protected void setVine(Block b, Random random, BlockFace face) {
		if (random.nextInt(3) > 0 && b.isEmpty()) {
			set(b, new Vine(face));
		}
	}

	/**
	 * Three layers from two below b up to b, with radii 5, 4 and 3 going up.
	 */
	private void placeTopCanopy(Block b, int radius) {
		int range = 2;

		for(int y = -range; y <= 0; ++y) {
			this.placeCanopy(b.getRelative(BlockFace.UP, y), radius + 1 - y);
		}
	}
	
	/**
	 * baseHeight to baseHeight + 2, plus 0 to extraHeight - 1 when extraHeight is over 1; base 10
	 * with extra 20 gives 10 to 31.
	 */
	protected int treeHeight(Random random) {
		int height = random.nextInt(3) + this.baseHeight;
		if (this.extraHeight > 1) {
			height += random.nextInt(this.extraHeight);
		}
		
		return height;
	}
	
	/**
	 * Needs 3x3 free at the base layer, 5x5 on every layer up to height + 1, and all of it inside
	 * y 0 to 255.
	 */
	private boolean hasSpace(Block b, int height) {
		boolean ok = true;
		if (b.getY() < 1 || b.getY() + height + 1 > 256) {
			return false;
		}

		for (int y = 0; y <= 1 + height; ++y) {
			byte radius = 2;
			if (y == 0) {
				radius = 1;
			} else if (y >= 1 + height - 2) {
				radius = 2;
			}

			for (int x = -radius; x <= radius && ok; ++x) {
				for (int z = -radius; z <= radius && ok; ++z) {
					if (b.getY() + y < 0 || b.getY() + y >= 256
							|| !isReplaceable(b.getRelative(x, y, z).getType())) {
						ok = false;
					}
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * True only when the block below is grass or dirt and block is at y 2 or higher.
	 */
	private boolean prepareGround(Block block) {
		Block below = block.getRelative(BlockFace.DOWN);
		Material mat = below.getType();
		if ((mat != Material.GRASS && mat != Material.DIRT) || block.getY() < 2) {
			return false;
		} else {
			prepareGround(below);
			prepareGround(below.getRelative(BlockFace.EAST));
			prepareGround(below.getRelative(BlockFace.SOUTH));
			prepareGround(below.getRelative(BlockFace.SOUTH_EAST));
			return true;
		}
	}

	/**
	 * hasSpace runs first, so the ground is only checked when there is room.
	 */
	protected boolean canPlace(Block b, Random random, int height) {
		return this.hasSpace(b, height) && this.prepareGround(b);
	}
	
	/**
	 * Union of four circles centred on the four trunk columns, so the layer spans -radius to
	 * radius + 1 on each axis; only air and leaves are replaced.
	 */
	protected void placeCanopy(Block b, int radius) {
		int rr = radius * radius;
		for (int x = -radius; x <= radius + 1; ++x) {
			for (int z = -radius; z <= radius + 1; ++z) {
				int bx = x - 1;
				int bz = z - 1;

				if (x * x + z * z <= rr || bx * bx + bz * bz <= rr
						|| x * x + bz * bz <= rr || bx * bx + z * z <= rr) {
					Block block = b.getRelative(x, 0, z);
					Material material = block.getType();

					if (material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2)
						setLeaves(block, leaves);
				}
			}
		}
	}
	
	/**
	 * A plain disc: radius 1 gives a 5-cell plus, radius 2 gives 13 cells.
	 */
	protected void placeLeafDisc(Block b, int radius) {
		int rr = radius * radius;

		for (int x = -radius; x <= radius; ++x) {
			for (int z = -radius; z <= radius; ++z) {
				if (x * x + z * z <= rr) {
					Block block = b.getRelative(x, 0, z);
					Material material = block.getType();

					if (material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2)
						setLeaves(block, leaves);
				}
			}
		}
	}
}
