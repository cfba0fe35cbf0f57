// Stand-in for the Bukkit API: a 2D noise source.
package org.bukkit.util.noise;

public abstract class NoiseGenerator {
	public abstract double noise(double x, double y);
}
