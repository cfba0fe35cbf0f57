// Stand-in for the Bukkit API: octaves of simplex noise seeded from a world's seed.
package org.bukkit.util.noise;

import java.util.Random;

import org.bukkit.World;

public class SimplexOctaveGenerator extends OctaveGenerator {
	public SimplexOctaveGenerator(World world, int octaves) {
		super(makeOctaves(new Random(world.getSeed()), octaves));
	}

	private static NoiseGenerator[] makeOctaves(Random random, int count) {
		NoiseGenerator[] octaves = new NoiseGenerator[count];
		for (int i = 0; i < count; i++)
			octaves[i] = new SimplexNoiseGenerator(random);
		return octaves;
	}
}
