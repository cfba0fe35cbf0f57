// Stand-in for the Bukkit API: a cocoa pod of a size, hung on the face of a log. The low two
// bits hold the face (south, west, north, east), the next two the size.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class CocoaPlant extends MaterialData {

	public enum CocoaPlantSize {
		SMALL, MEDIUM, LARGE
	}

	@SuppressWarnings("deprecation")
	public CocoaPlant(CocoaPlantSize size, BlockFace face) {
		super(Material.COCOA, (byte) (size.ordinal() << 2 | (face.getModZ() > 0 ? 0
				: face.getModX() < 0 ? 1 : face.getModZ() < 0 ? 2 : 3)));
	}
}
