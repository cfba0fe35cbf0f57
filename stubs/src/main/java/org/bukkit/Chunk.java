// Stand-in for the Bukkit API: a chunk's coordinates.
package org.bukkit;

public interface Chunk {
	int getX();

	int getZ();
}
