// Stand-in for the Bukkit API: the faces that the plug-in names, as steps along x, y and z.
package org.bukkit.block;

public enum BlockFace {
	NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0),
	SOUTH_EAST(1, 0, 1);

	private final int modX, modY, modZ;

	BlockFace(int modX, int modY, int modZ) {
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModY() {
		return modY;
	}

	public int getModZ() {
		return modZ;
	}

	/** The face that steps the other way; null for SOUTH_EAST, whose opposite is not named. */
	public BlockFace getOppositeFace() {
		for (BlockFace face : values())
			if (face.modX == -modX && face.modY == -modY && face.modZ == -modZ)
				return face;
		return null;
	}
}
