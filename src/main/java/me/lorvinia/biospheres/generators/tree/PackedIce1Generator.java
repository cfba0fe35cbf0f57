/*
 * Turns a small disc of ground into packed ice when the block below the base is a snow block. The
 * disc has radius 2 or 3 and is three layers deep around the base's level, and only dirt, snow
 * blocks and ice are replaced.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;

public class PackedIce1Generator extends TreeGenerator {

	static final MaterialData ICE = new MaterialData(Material.PACKED_ICE);

	public PackedIce1Generator() {
		super(false, null, null, 0, false);
	}
	
	@Override
	public boolean generate(Block b, Random random) {
		if (b.getRelative(BlockFace.DOWN).getType() != Material.SNOW_BLOCK)
			return false;
		
		int radius = random.nextInt(2) + 2;
        // Layers from one below to one above the base.
        byte halfHeight = 1;

        for (int x = b.getX() - radius; x <= b.getX() + radius; ++x) {
            for (int z = b.getZ() - radius; z <= b.getZ() + radius; ++z) {
                int dx = x - b.getX();
                int dz = z - b.getZ();

                // Radius 2 covers 13 columns and radius 3 covers 29.
                if (dx * dx + dz * dz <= radius * radius) {
                    for (int y = b.getY() - halfHeight; y <= b.getY() + halfHeight; ++y) {
                    	Block block = b.getWorld().getBlockAt(x, y, z);
                    	Material material = block.getType();
                        
                    	if (material == Material.DIRT || material == Material.SNOW_BLOCK || material == Material.ICE)
                    		set(block, ICE);
                    }
                }
            }
        }
        
        // True whenever the snow check passed, even if no block changed.
        return true;
	}
}
