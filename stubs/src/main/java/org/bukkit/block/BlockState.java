// Stand-in for the Bukkit API: a block's type and data, written back by update.
package org.bukkit.block;

import org.bukkit.material.MaterialData;

public interface BlockState {
	void setData(MaterialData data);

	boolean update(boolean force, boolean applyPhysics);
}
