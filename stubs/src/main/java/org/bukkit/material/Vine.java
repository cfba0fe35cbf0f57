// Stand-in for the Bukkit API: a vine on one face of its block, one bit a face (south 1, west 2,
// north 4, east 8).
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Vine extends MaterialData {
	@SuppressWarnings("deprecation")
	public Vine(BlockFace face) {
		super(Material.VINE, (byte) (face.getModZ() > 0 ? 1 : face.getModX() < 0 ? 2 : face.getModZ() < 0 ? 4 : 8));
	}
}
