// Stand-in for the Bukkit API: the plug-in base class, with the one member the server asks of a
// world generator plug-in.
package org.bukkit.plugin.java;

import org.bukkit.generator.ChunkGenerator;

public abstract class JavaPlugin {
	public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
		return null;
	}
}
