// Stand-in for the Bukkit API: the biomes that the plug-in names, each with its temperature in
// the game.
package org.bukkit.block;

public enum Biome {
	OCEAN(0.5), PLAINS(0.8), DESERT(2.0), SAVANNA(1.2), SWAMPLAND(0.8), FOREST(0.7),
	BIRCH_FOREST(0.6), ROOFED_FOREST(0.7), JUNGLE(0.95), TAIGA(0.25), ICE_PLAINS(0.0),
	ICE_PLAINS_SPIKES(0.0), MUSHROOM_ISLAND(0.9), MESA(2.0), HELL(2.0), SKY(0.5);

	private final double temperature;

	Biome(double temperature) {
		this.temperature = temperature;
	}

	/** Not a Bukkit member: how the in-memory server answers Block.getTemperature. */
	public double getTemperature() {
		return temperature;
	}
}
