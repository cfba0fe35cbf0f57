// Stand-in for the Bukkit API: sums several octaves of a noise.
package org.bukkit.util.noise;

public abstract class OctaveGenerator {
	private final NoiseGenerator[] octaves;
	private double scale = 1;

	protected OctaveGenerator(NoiseGenerator[] octaves) {
		this.octaves = octaves;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/** Octave i is read at the coordinates times scale times frequency^i, weighted by amplitude^i. */
	public double noise(double x, double y, double frequency, double amplitude) {
		double result = 0, freq = scale, amp = 1;
		for (NoiseGenerator octave : octaves) {
			result += octave.noise(x * freq, y * freq) * amp;
			freq *= frequency;
			amp *= amplitude;
		}
		return result;
	}
}
