// Stand-in for the Bukkit API: kinds of tall grass, with the data value the game gives each.
package org.bukkit;

public enum GrassSpecies {
	DEAD, NORMAL;

	@Deprecated
	public byte getData() {
		return (byte) ordinal();
	}
}
