// Stand-in for the Bukkit API: a log of a species, lying along an axis. Acacia and dark oak are
// LOG_2; the low two bits hold the species, bits 4 and 8 the axis (east-west, north-south).
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.block.BlockFace;

public class Tree extends MaterialData {
	public Tree() {
		this(TreeSpecies.GENERIC);
	}

	public Tree(TreeSpecies species) {
		this(species, BlockFace.UP);
	}

	@SuppressWarnings("deprecation")
	public Tree(TreeSpecies species, BlockFace direction) {
		super(species.getData() < 4 ? Material.LOG : Material.LOG_2, (byte) (species.getData() & 3
				| (direction.getModX() != 0 ? 4 : direction.getModZ() != 0 ? 8 : 0)));
	}
}
