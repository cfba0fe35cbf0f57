// Stand-in for the Bukkit API: simplex noise, handed on to jnoise's FastSimplexNoiseGenerator.
package org.bukkit.util.noise;

import java.util.Random;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

public class SimplexNoiseGenerator extends NoiseGenerator {
	private final FastSimplexNoiseGenerator noise;

	public SimplexNoiseGenerator(Random random) {
		noise = FastSimplexNoiseGenerator.newBuilder().setSeed(random.nextLong()).build();
	}

	@Override
	public double noise(double x, double y) {
		return noise.evaluateNoise(x, y);
	}
}
