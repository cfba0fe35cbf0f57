// Stand-in for the Bukkit API: the block members that the plug-in calls. A block is a position.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	World getWorld();

	int getX();

	int getY();

	int getZ();

	Material getType();

	@Deprecated
	int getTypeId();

	void setType(Material type);

	void setType(Material type, boolean applyPhysics);

	@Deprecated
	boolean setTypeIdAndData(int type, byte data, boolean applyPhysics);

	BlockState getState();

	Block getRelative(BlockFace face);

	Block getRelative(BlockFace face, int distance);

	Block getRelative(int modX, int modY, int modZ);

	boolean isEmpty();

	boolean isLiquid();

	double getTemperature();
}
