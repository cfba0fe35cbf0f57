/*
 * Chooses a biosphere's biome from the world seed and the biosphere's grid position by reseeding
 * one Random and drawing from a weighted table built once in the static block.
 */
package me.lorvinia.biospheres;

import java.util.Random;

import me.lorvinia.biospheres.util.WeightedRandom;

import org.bukkit.World;

class BiosphereBiomes
{
	private final Random rnd;
	
	private static final WeightedRandom<BiosphereBiome> biomes;
	
	public BiosphereBiomes() {
		rnd = new Random();
	}
	
	protected BiosphereBiome getBiome(World world, int sphereDistance, int x, int z) {
		return getBiome(world.getSeed(), sphereDistance, x, z);
	}
	
	protected BiosphereBiome getBiome(long seed, int sphereDistance, int x, int z) {
		// Shift binds looser than minus, so this is ((x - r) << 4) + 8, where x - r is the
		// multiple of sphereDistance nearest x. With sphereDistance 9 and x 13, r is 4 and offsetX
		// is 152. The generator passes midX >> 4, which is already a multiple, so offsetX equals
		// midX.
		int offsetX = (x - (int)Math.floor(Math.IEEEremainder(x, sphereDistance)) << 4) + 8;
		int offsetZ = (z - (int)Math.floor(Math.IEEEremainder(z, sphereDistance)) << 4) + 8;
		rnd.setSeed(seed);
		// /2*2+1 makes both multipliers odd. rnd is reseeded from the inputs before the draw.
		long mulX = rnd.nextLong() / 2L * 2L + 1L;
		long mulZ = rnd.nextLong() / 2L * 2L + 1L;
		rnd.setSeed((offsetX * mulX + offsetZ * mulZ) * 7215145L ^ seed);
		return biomes.get(rnd);
	}
	
	private static class BiomeEntry extends WeightedRandom.WeightedRandomChoice<BiosphereBiome> {
        public BiomeEntry(BiosphereBiome biome, int weight) {
            super(biome, weight);
        }
	}
	
	static {
		WeightedRandom<BiosphereBiome> list = new WeightedRandom<BiosphereBiome>();
		
		// The weights sum to 502.
		list.add(new BiomeEntry(BiosphereBiome.PLAINS, 50));
		list.add(new BiomeEntry(BiosphereBiome.DESERT, 25));
		list.add(new BiomeEntry(BiosphereBiome.SAVANNA, 25));
		list.add(new BiomeEntry(BiosphereBiome.SWAMPLAND, 40));
		list.add(new BiomeEntry(BiosphereBiome.FOREST, 50));
		list.add(new BiomeEntry(BiosphereBiome.BIRCH_FOREST, 50));
		list.add(new BiomeEntry(BiosphereBiome.ROOFED_FOREST, 50));
		list.add(new BiomeEntry(BiosphereBiome.JUNGLE, 25));
		list.add(new BiomeEntry(BiosphereBiome.TAIGA, 40));
		list.add(new BiomeEntry(BiosphereBiome.ICE_PLAINS, 25));
		list.add(new BiomeEntry(BiosphereBiome.ICE_PLAINS_SPIKES, 5));
		list.add(new BiomeEntry(BiosphereBiome.MUSHROOM_ISLAND, 5));
		list.add(new BiomeEntry(BiosphereBiome.MESA, 100));
		list.add(new BiomeEntry(BiosphereBiome.HELL, 10));
		list.add(new BiomeEntry(BiosphereBiome.SKY, 2));
		
		biomes = list;
	}
}
