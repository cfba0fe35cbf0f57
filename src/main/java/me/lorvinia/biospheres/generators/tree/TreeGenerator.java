package me.lorvinia.biospheres.generators.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.material.CocoaPlant;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Tree;
import org.bukkit.material.Vine;

/**
 * Represents a tree generator.
 */
public class TreeGenerator {

	/**
	 * Not read anywhere in this class.
	 */
	public static final List<Integer> MUSHROOM_BLOCKS = Arrays.asList( 1, 3, 4, 5, 7, 13, 14, 15, 16, 17, 162, 19, 21, 22, 23, 
			24, 25, 35, 41, 42, 45, 46, 47, 48, 49, 56, 57, 58, 61, 62, 73, 74, 80, 82, 84, 86, 87, 88, 89, 91, 97, 
			98, 99, 100, 103, 112, 121, 123, 124, 129, 133, 137, 152, 153, 155, 158, 159, 170, 172, 173, 174, 168, 169, 179 );

	private final boolean physics;
	private final int height;
	private final MaterialData log, leaves;
	private final boolean jungle;

	public TreeGenerator( boolean physics ) {
		this( physics, new Tree(), new Tree(), 4, false );
	}

	/**
	 * height is the minimum trunk length; each tree adds 0 to 2 to it.
	 */
	public TreeGenerator( boolean physics, Tree log, Tree leaves, int height, boolean jungle ) {
		this.physics = physics;
		
		this.log = log;
		this.leaves = leaves;

		this.height = height;
		this.jungle = jungle;
	}

	/**
	 * Generates a tree.
	 * @param block base of the tree to generate. The block below it should contain dirt, grass or farmland.
	 * @param random a {@link Random} to use for generating numbers. Don't forget to seed this Random if you want the same tree back.
	 * @return true if the tree was generated; false otherwise
	 */
	@SuppressWarnings("deprecation")
	public boolean generate( Block block, Random random ) {

		// With the default height of 4 this gives a trunk of 4, 5 or 6 blocks.
		int treeHeight = random.nextInt( 3 ) + height;

		boolean valid = true;
		// Stops before any block is read when the tree cannot fit between y 1 and the 256 build
		// limit.
		if( block.getY() < 1 || block.getY() + treeHeight + 1 > 256 ) {
			return false;
		}

		// The clearance check scans a column above the base. The base layer is a single block. The
		// layers above are 3x3, and the top three layers are 5x5. For base y 64 and treeHeight 5:
		// 64 is 1x1, 65 to 67 are 3x3, 68 to 70 are 5x5.
		byte radius;
		for( int y = block.getY(); y <= block.getY() + 1 + treeHeight; ++y ) {
			radius = 1;
			if( y == block.getY() ) {
				radius = 0;
			}
			if( y >= block.getY() + 1 + treeHeight - 2 ) {
				radius = 2;
			}
			final World world = block.getWorld();
			for( int x = block.getX() - radius; x <= block.getX() + radius && valid; ++x ) {
				for( int z = block.getZ() - radius; z <= block.getZ() + radius && valid; ++z ) {
					if( y >= 0 && y < 256 ) {
						if( !this.isReplaceable( world.getBlockAt( x, y, z ).getType() ) ) {
							valid = false;
						}
					} else {
						valid = false;
					}
				}
			}
		}
		// A single block outside isReplaceable anywhere in that volume cancels the tree before
		// anything is placed.
		if( !valid ) {
			return false;
		} else {
			final Material ground = block.getRelative( BlockFace.DOWN ).getType();
			// The tree is only placed on grass, dirt or farmland. That block is turned to dirt
			// before leaves or logs are set.
			if( ( ground == Material.GRASS || ground == Material.DIRT || ground == Material.SOIL ) && block.getY() < 256 - treeHeight - 1 ) {
				this.setDirt( block.getRelative( BlockFace.DOWN ) );
				byte leafRange = 3;
				int y;
				int region;
				int adjx;
				int adjz;
				final World world = block.getWorld();
				// The canopy covers the four layers ending at base + treeHeight. Integer division
				// gives region 2 for yoff -3 and -2, and region 1 for yoff -1 and 0. That makes
				// two 5x5 layers under two 3x3 layers.
				for( y = block.getY() - leafRange + treeHeight; y <= block.getY() + treeHeight; ++y ) {
					final int yoff = y - ( block.getY() + treeHeight );
					region = 1 - yoff / 2;
					for( int x = block.getX() - region; x <= block.getX() + region; ++x ) {
						adjx = x - block.getX();
						for( int z = block.getZ() - region; z <= block.getZ() + region; ++z ) {
							adjz = z - block.getZ();
							// Corners are always dropped on the top layer and dropped with a 1 in
							// 2 chance below it. random is only consumed for corner cells, so
							// changing this condition changes every later draw for a seeded
							// Random.
							if( Math.abs( adjx ) != region || Math.abs( adjz ) != region || random.nextInt( 2 ) != 0 && yoff != 0 ) {
								final Block leafBlock = world.getBlockAt( x, y, z );
								final Material type = leafBlock.getType();
								if( type == Material.AIR || type == Material.LEAVES || type == Material.LEAVES_2 || this.isReplaceablePlant( type ) ) {
									setLeaves( leafBlock, leaves );
								}
							}
						}
					}
				}

				// The trunk stops one block below the top leaf layer, so the leaves cap it. Trunk
				// blocks already filled by leaves are overwritten.
				for( y = 0; y < treeHeight; ++y ) {
					final Material material = block.getRelative( BlockFace.UP, y ).getType();
					if( material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2 || this.isReplaceablePlant( material ) ) {
						setLog( block.getRelative( BlockFace.UP, y ), log );
						// The bottom trunk block never gets vines. Each vine faces back toward the
						// trunk, for example the west neighbour gets EAST.
						if( jungle && y > 0 ) {
							if( random.nextInt( 3 ) > 0 && block.getRelative( -1, y, 0 ).isEmpty() ) {
								setVine( block.getRelative( -1, y, 0 ), BlockFace.EAST );
							}

							if( random.nextInt( 3 ) > 0 && block.getRelative( 1, y, 0 ).isEmpty() ) {
								setVine( block.getRelative( 1, y, 0 ), BlockFace.WEST );
							}

							if( random.nextInt( 3 ) > 0 && block.getRelative( 0, y, -1 ).isEmpty() ) {
								setVine( block.getRelative( 0, y, -1 ), BlockFace.SOUTH );
							}

							if( random.nextInt( 3 ) > 0 && block.getRelative( 0, y, 1 ).isEmpty() ) {
								setVine( block.getRelative( 0, y, 1 ), BlockFace.NORTH );
							}
						}
					}
				}
				if( jungle ) {
					// This scan is one block wider than the canopy, so it reaches every leaf
					// placed above.
					for( y = block.getY() - 3 + treeHeight; y <= block.getY() + treeHeight; ++y ) {
						final int yoff = y - ( block.getY() + treeHeight );
						region = 2 - yoff / 2;
						for( adjx = block.getX() - region; adjx <= block.getX() + region; ++adjx ) {
							for( adjz = block.getZ() - region; adjz <= block.getZ() + region; ++adjz ) {
								final Block leaf = world.getBlockAt( adjx, y, adjz );
								final Material type = leaf.getType();
								if( type == Material.LEAVES || type == Material.LEAVES_2 ) {
									final Block west = leaf.getRelative( BlockFace.WEST );
									final Block east = leaf.getRelative( BlockFace.EAST );
									final Block north = leaf.getRelative( BlockFace.NORTH );
									final Block south = leaf.getRelative( BlockFace.SOUTH );

									if( random.nextInt( 4 ) == 0 && west.getType() == Material.AIR ) {
										setVines( west, BlockFace.EAST );
									}
									if( random.nextInt( 4 ) == 0 && east.getType() == Material.AIR ) {
										setVines( east, BlockFace.WEST );
									}
									if( random.nextInt( 4 ) == 0 && north.getType() == Material.AIR ) {
										setVines( north, BlockFace.SOUTH );
									}
									if( random.nextInt( 4 ) == 0 && south.getType() == Material.AIR ) {
										setVines( south, BlockFace.NORTH );
									}
								}
							}
						}
					}
					// Cocoa needs treeHeight above 5, so with height 4 only the 6-block trees
					// qualify. It is placed on trunk offsets treeHeight-5 and treeHeight-4, which
					// are 1 and 2 for a 6-block tree. The chance per face is 1 in 4 on the lower
					// layer and 1 in 3 on the upper one.
					if( random.nextInt( 5 ) == 0 && treeHeight > 5 ) {
						for( y = 0; y < 2; ++y ) {
							final BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST };
							for( final BlockFace face : faces ) {
								if( random.nextInt( 4 - y ) == 0 ) {
									final BlockFace opposite = face.getOppositeFace();
									setCocoa( block.getRelative( opposite.getModX(), treeHeight - 5 + y, opposite.getModZ() ), random.nextInt( 3 ), face );
								}
							}
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets the block to the specified data without physics on the type change.
	 * @param block to set with the specified data
	 * @param data to set to the block
	 */
	protected void set( Block block, MaterialData data ) {
		// The type is changed without physics. Only the final state update applies this.physics.
		block.setType( data.getItemType(), false );

		final BlockState state = block.getState();
		state.setData( data );
		state.update( true, this.physics );
	}

	@SuppressWarnings("deprecation")
	protected void setLog( Block block, MaterialData data ) {
		block.setType( data.getItemType() );

		final BlockState state = block.getState();
		state.setData( data );
		state.update( true, this.physics );
	}

	@SuppressWarnings("deprecation")
	protected void setLeaves( Block block, MaterialData data ) {
		final Material type = data.getItemType();
		// Log types are swapped for the matching leaf type. Bit 8 is set in the data value, and
		// the lower bits are kept from the given data.
		data = new MaterialData( type == Material.LOG ? Material.LEAVES : type == Material.LOG_2 ? Material.LEAVES_2 : type, (byte) ( data.getData() | 8 ) );
		block.setType( data.getItemType() );

		final BlockState state = block.getState();
		state.setData( data );
		state.update( true, this.physics );
	}

	/**
	 * Sets a cocoa plant to the specified block
	 * @param block to set the cocoa plant to
	 * @param size to write in the {@link CocoaPlant#getSize()} as ordinal value
	 * @param face to write in the {@link CocoaPlant#getData()}
	 */
	protected void setCocoa( Block block, int size, BlockFace face ) {
		// size must be 0 to 2 to index the three cocoa sizes.
		this.set( block, new CocoaPlant( CocoaPlant.CocoaPlantSize.values()[ size ], face ) );
	}

	/**
	 * Sets a {@link Vine} into the specified block
	 * @param block to set the vine to
	 * @param face to write in the {@link Vine#getData()}
	 */
	protected void setVine( Block block, BlockFace face ) {
		this.set( block, new Vine( face ) );
	}

	protected void setVines( Block block, BlockFace face ) {
		this.setVine( block, face );

		// Places the first vine, then up to 4 more below it while the next block is empty, so a
		// strand is at most 5 blocks long.
		int remaining = 4;
		for( ; ( block = block.getRelative( BlockFace.DOWN ) ).isEmpty() && remaining > 0; remaining-- ) { 
			this.setVine( block, face );
		}
	}

	/**
	 * Checks if the specified block material is replaceable.
	 * @param material to check
	 * @return true if the material is replaceable; false otherwise
	 */
	protected boolean isReplaceable( Material material ) {
		return material == Material.AIR || material == Material.LEAVES || material == Material.LEAVES_2 || material == Material.GRASS || material == Material.DIRT || material == Material.LOG || material == Material.LOG_2 || material == Material.SAPLING || material == Material.VINE;
	}

	/**
	 * Checks if the specified block material is a replaceable plant.
	 * @param material to check
	 * @return true if the plant is replaceable; false otherwise
	 */
	protected boolean isReplaceablePlant( Material material ) {
		return material == Material.DEAD_BUSH || material == Material.LONG_GRASS || material == Material.DOUBLE_PLANT || material == Material.VINE;
	}

	/**
	 * Sets a block to dirt
	 * @param block to change into dirt
	 */
	protected void setDirt( Block block ) {
		if( block.getType() != Material.DIRT ) {
			this.set( block, new MaterialData( Material.DIRT ) );
		}
	}
}
