// Stand-in for the Bukkit API: the world members that the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	long getSeed();

	int getMaxHeight();

	boolean canGenerateStructures();

	Block getBlockAt(int x, int y, int z);
}
