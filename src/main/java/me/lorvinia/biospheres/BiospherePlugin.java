/*
 * Supplies this plugin's generator. It parses an id such as sphere-distance=12,noise=false into
 * settings, skips pairs without exactly one '=', and uses defaults for a null id.
 */
package me.lorvinia.biospheres;

import me.lorvinia.biospheres.util.PropertyMap;

import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

public class BiospherePlugin extends JavaPlugin 
{
	@Override
	public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        if (id == null) return new BiosphereGenerator();
        
        PropertyMap prop = new PropertyMap();
		
		String[] split = id.split(",");
		for (String string : split) {
			String[] entry = string.split("=");
			if (entry.length != 2) continue;
			prop.put(entry[0], entry[1]);
		}
		
		return new BiosphereGenerator(prop);
	}
}
