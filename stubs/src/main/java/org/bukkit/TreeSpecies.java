// Stand-in for the Bukkit API: wood species, with the data value the game gives each.
package org.bukkit;

public enum TreeSpecies {
	GENERIC, REDWOOD, BIRCH, JUNGLE, ACACIA, DARK_OAK;

	@Deprecated
	public byte getData() {
		return (byte) ordinal();
	}
}
