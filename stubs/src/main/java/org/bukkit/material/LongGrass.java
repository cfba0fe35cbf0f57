// Stand-in for the Bukkit API: tall grass of a species.
package org.bukkit.material;

import org.bukkit.GrassSpecies;
import org.bukkit.Material;

public class LongGrass extends MaterialData {
	private final GrassSpecies species;

	@SuppressWarnings("deprecation")
	public LongGrass(GrassSpecies species) {
		super(Material.LONG_GRASS, species.getData());
		this.species = species;
	}

	public GrassSpecies getSpecies() {
		return species;
	}
}
