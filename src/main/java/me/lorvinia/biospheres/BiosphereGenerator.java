/*
 * Builds a world of domed biospheres centred on a grid every sphereDistance chunks. They are
 * joined along both axes by bridges, or by tunnels in a water world. getData writes the state of
 * the sphere nearest a chunk into shared fields: centre, radius, biome, ore island, lake and the
 * noise buffer. Generation, canSpawn, the spawn search and the populators read those fields, so
 * getData for the right chunk must run first. Each block is chosen by its rounded distance to the
 * centre, checking the ore island first, then the shell, then the interior, then the bridges
 * outside.
 */
package me.lorvinia.biospheres;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.lorvinia.biospheres.util.PropertyMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.noise.OctaveGenerator;
import org.bukkit.util.noise.SimplexOctaveGenerator;

public class BiosphereGenerator extends ChunkGenerator
{
	/**
	 * Holds the constructor of an optional structure populator that takes this generator. It is
	 * null when the static lookup fails.
	 */
	private static Constructor<?> structurePopulator;
	
	/**
	 * Distance in chunks between biospheres
	 */
	public final int sphereDistance;
	private final int oreSize;
	
	private final boolean hasNoise, waterWorld;	
	private final double noiseScale;	
	private final short domeType, tunnelType, bridgeSupport, bridgeRail;
	
	final BiosphereBiomes biomes = new BiosphereBiomes();
	
	/**
	 * X location of the biosphere's center
	 */
	public int midX;
	/**
	 * Y location of the biosphere's center
	 */
	public int midY;
	/**
	 * Z location of the biosphere's center
	 */
	public int midZ;
	
	private int oreMidX, oreMidY, oreMidZ, oreRadius;
	
	public boolean hasLake;
	private int lakeMidY;
	private double lakeRadius;
	/**
	 * Radius of the biosphere in blocks
	 */
	public double sphereRadius;
	
	/**
	 * Holds 256 noise samples for one chunk, indexed x * 16 + z in local coordinates.
	 */
	double[] noise;
	/** The chunk whose columns noise holds; getSurfaceBlock makes it again only for another one. */
	private int noiseChunkX, noiseChunkZ;
	/**
	 * These hold the range of the middle chunk's noise. noiseMax starts at 0, so it stays 0 when
	 * every sample is negative.
	 */
	double noiseMin, noiseMax;
	
	/**
	 * Random for this biosphere
	 */
	Random rndSphere;
	
	/** biome of the biosphere */
	public BiosphereBiome biome;
	
	public BiosphereGenerator() {
		this(new PropertyMap());
	}
	
	public BiosphereGenerator(PropertyMap map) {
        sphereDistance = map.get("sphere-distance", 9);
        oreSize = map.get("ore-size", 7);
        hasNoise = map.get("noise", true);
        noiseScale = map.get("noise-scale", 64D);
        waterWorld = map.get("water-world", false);
        
        domeType = (short) map.get("dome-type", Material.GLASS.getId());
        tunnelType = (short) map.get("tunnel-type", Material.GLASS.getId());
        bridgeSupport = (short) map.get("bridge-support", Material.WOOD.getId());
        bridgeRail = (short) map.get("bridge-rail", Material.FENCE.getId());
	}
    
    @Override
    public List<BlockPopulator> getDefaultPopulators(World world) {
        List<BlockPopulator> populators = new ArrayList<BlockPopulator>();        
        populators.add(new BiospherePopulator(this));
        
        // Structures are added only when the constructor was found and the world allows them. A
        // failing construction is printed and skipped.
        if (structurePopulator != null && world.canGenerateStructures()) {
			try {
				populators.add((BlockPopulator) structurePopulator.newInstance(this));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
        
        return populators;
    }
	
    @Override
	public Location getFixedSpawnLocation(World world, Random random) {
		// Random walk from the origin, with each step moving x and z by -63 to 63. canSpawn runs
		// at most 1000 times. If all of those fail, attempts ends at 1001 and the height is
		// random.
		int x = 0, y, z = 0, attempts = 0;
        do {
            x += random.nextInt(64) - random.nextInt(64);
            z += random.nextInt(64) - random.nextInt(64);
		} while (attempts++ < 1000 && !canSpawn(world, x, z));
		
		if (attempts > 1000) {
			y = random.nextInt(256);
		} else {
			// canSpawn has just loaded this column's chunk into the noise buffer, and & 0xf picks
			// the local column, also for negative coordinates.
			y = getSurfaceLevel(x & 0xf, z & 0xf);
			// move up while either block is occupied
            for (y += 1; world.getBlockAt(x, y, z).getType() != Material.AIR || world.getBlockAt(x, y + 1, z).getType() != Material.AIR; y++);
		}
		return new Location(world, x, y, z);
	}
	
    @Override
	public boolean canSpawn(World world, int x, int z) {
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        
        // get a biosphere
        getData(world, chunkX, chunkZ);
        
        return Math.sqrt((x - midX) * (x - midX) + (z - midZ) * (z - midZ)) < sphereRadius;
	}
	
    /**
     * Get information about the biosphere that is required to generate in
     * the given chunk.
     * @param world The World that generates this biosphere
     * @param chunkX The X position of the chunk
     * @param chunkZ the Z position of the chunk
     */
	@SuppressWarnings("deprecation")
	public void getData(World world, int chunkX, int chunkZ) {        
        // get middle relative to sphere position
        int rX = chunkX % sphereDistance;
		// This normalises rX into 0 to sphereDistance - 1. For a negative exact multiple it yields
		// sphereDistance, which still resolves to the chunk's own centre.
		if (chunkX < 0) rX += sphereDistance;
		int rZ = chunkZ % sphereDistance;
		if (chunkZ < 0) rZ += sphereDistance;
        
        midX = (chunkX - rX << 4) + 8;
        midZ = (chunkZ - rZ << 4) + 8;
        // Past half a cell, the chunk belongs to the next centre. With sphereDistance 9, chunk 4
        // keeps midX 8, chunk 5 gets 152, and chunk -3 (rX 6) gets 8.
        if (rX > sphereDistance / 2) midX += sphereDistance << 4;
        if (rZ > sphereDistance / 2) midZ += sphereDistance << 4;
		
		rndSphere = new Random(world.getSeed());
        // sphereSeed depends only on the world seed and the centre, so every chunk of one sphere
        // gets the same rndSphere draws below.
        long mulX = rndSphere.nextLong() / 2L * 2L + 1L;
        long mulZ = rndSphere.nextLong() / 2L * 2L + 1L;
        long sphereSeed = (midX * mulX + midZ * mulZ) * 2512576L ^ world.getSeed();
		rndSphere.setSeed(sphereSeed);
		
		// get a biome for the sphere
		biome = biomes.getBiome(world, sphereDistance, midX >> 4, midZ >> 4);
        // calculate midpoint for ore islands
        oreRadius = oreSize + rndSphere.nextInt(4) - rndSphere.nextInt(4);
        // d << 3 is half a cell in blocks. The ore island therefore sits toward the next sphere in
        // +x and +z, 72 blocks out for sphereDistance 9, minus its radius.
        oreMidX = midX + (sphereDistance << 3) - oreRadius;
        // This gives a height from oreRadius + 1 to 126. nextInt needs a positive bound, so
        // oreRadius must stay below 126.
        oreMidY = oreRadius + 1 + rndSphere.nextInt(127 - (oreRadius + 1));
        oreMidZ = midZ + (sphereDistance << 3) - oreRadius;
		
        // get biosphere size
        sphereRadius = Math.round(16 + rndSphere.nextDouble() * 32 + rndSphere.nextDouble() * 16);
		
        // Generate noise map
        noise = new double[256];
		// midY comes from the middle chunk's noise. The buffer is refilled for the requested chunk
		// at the end.
		if (hasNoise) {
			setNoise(world, midX >> 4, midZ >> 4);
			midY = getSurfaceLevel(midX & 0xf, midZ & 0xf);
		} else midY = 63;
		
		noiseMin = Double.MAX_VALUE;
		noiseMax = 0;
		for (double value : noise) {
			if (value < noiseMin) noiseMin = value;
			if (value > noiseMax) noiseMax = value;
		}
		
		// SWAMPLAND always has a lake. Other biomes roll 1 in 4 only if they have a fluid, so lake
		// code may rely on getFluid being non-null.
		hasLake = biome == BiosphereBiome.SWAMPLAND || biome.getFluid() != null && rndSphere.nextInt(4) == 0;
		
		if (hasLake) {
			// A sphere radius of 40 gives a lake radius of 10 around the centre. The lake level
			// follows the middle chunk's lowest noise.
			lakeRadius = Math.round(sphereRadius / 4);
			lakeMidY = hasNoise ? (int) Math.round(63 + noiseMin * 8) : 63;
		}
		if (hasNoise) setNoise(world, chunkX, chunkZ);
	}
	
	void setNoise(World world, int chunkX, int chunkZ) {
		noiseChunkX = chunkX;
		noiseChunkZ = chunkZ;
		// The generator is seeded from the world, so each call rebuilds the same noise field.
		final OctaveGenerator octaveGen = new SimplexOctaveGenerator(world, 8);
		octaveGen.setScale(1D / noiseScale);
		for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
			int realX = (chunkX << 4) + x, realZ = (chunkZ << 4) + z;
			noise[x * 16 + z] = octaveGen.noise(realX, realZ, 0.5, 0.5);
		}
	}
	
    double getDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt(NumberConversions.square(x2 - x1) + NumberConversions.square(y2 - y1) + NumberConversions.square(z2 - z1));
    }
    
    double getHorizontalDistance(double x1, double z1, double x2, double z2) {
        return Math.sqrt(NumberConversions.square(x2 - x1) + NumberConversions.square(z2 - z1));
    }
    
    @Override
    public short[][] generateExtBlockSections(World world, Random random, int chunkX, int chunkZ, BiomeGrid biomes) {
    	// convert later reads heights 0 to 255 from this buffer.
    	short[] result = new short[world.getMaxHeight() * 16 * 16];
    	
        getData(world, chunkX, chunkZ);
        
        if (waterWorld)
        	Arrays.fill(result, (short) Material.WATER.getId());
        
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
        	// get sphere level at spot
            int surface = getSurfaceLevel(x, z);
            biomes.setBiome(x, z, biome.getBiome());
			int realX = (chunkX << 4) + x, realZ = (chunkZ << 4) + z;
			
	        // get distance of the sphere midpoint and this point
            double mainDistance = Math.round(getHorizontalDistance(realX, realZ, midX, midZ));
			
	    	if (mainDistance > sphereRadius) biomes.setBiome(x, z, Biome.OCEAN);
            
	    	for (int y = 0; y < 128; y++) {
	    		// Rounding makes the shell test against the whole-number sphereRadius a
	    		// one-block-thick equality.
	    		mainDistance = Math.round(getDistance(realX, y, realZ, midX, midY, midZ));
	            double oreDistance = Math.round(getDistance(realX, y, realZ, oreMidX, oreMidY, oreMidZ));
                            
				// Ore wins over everything else. Lapis, diamond and emerald each have a 1/500
				// chance, and stone takes the rest. These draws continue rndSphere after getData,
				// so a regenerated chunk repeats its ore.
				if (oreDistance <= oreRadius) {
					Material material;
					int rand = rndSphere.nextInt(500);
					if (rand < 1)
						material = Material.LAPIS_ORE;
					else if (rand < 2)
						material = Material.DIAMOND_ORE;
					else if (rand < 3)
						material = Material.EMERALD_ORE;
                    else
						material = Material.STONE;
                    result[index(x, y, z)] = (short) material.getId();
                } else if (mainDistance == sphereRadius) {
                	int dX = Math.abs(realX - midX), dZ = Math.abs(realZ - midZ);
                    // The shell is dome above the surface and stone at or below it. The exception
                    // is a 5-wide cross along the centre's axes from surface to surface + 3, where
                    // the bridge passes through. There the shell has support on the surface and
                    // rails on the edges, or in a water world tunnel walls on the edges and air
                    // inside.
                    if ((dX > 2 && dZ > 2) || y - surface > 3 || y - surface < 0) {
                    	result[index(x, y, z)] = (short) (y <= surface ? Material.STONE.getId() : domeType);
                	} else if (y == surface) result[index(x, y, z)] = bridgeSupport;
                	else if (waterWorld && (dX == 2 || dZ == 2)) result[index(x, y, z)] = domeType;
                	else if (y == surface + 1 && (dX == 2 || dZ == 2)) result[index(x, y, z)] = bridgeRail;
                	else if (waterWorld) result[index(x, y, z)] = (short) Material.AIR.getId();
				} else if (mainDistance <= sphereRadius) {
					// In a water world the inside of the sphere is air wherever no branch below fills it.
					if (waterWorld) result[index(x, y, z)] = (short) Material.AIR.getId();
					// A ring one or two blocks beyond the lake radius, above the ground, is raised
					// to lakeMidY with top blocks as a shore.
					if (y > surface && hasLake && (mainDistance == lakeRadius + 1 || mainDistance == lakeRadius + 2)) {
						if (y == lakeMidY)
                        	result[index(x, y, z)] = (short) biome.getTopBlocks()[0].getId();
                        else if (y < lakeMidY)
                        	result[index(x, y, z)] = (short) biome.getTopBlocks()[1].getId();
                    } else if (hasLake && mainDistance <= lakeRadius) {
                    	// Icy biomes freeze the top layer of the lake. Other lakes fill with fluid
                    	// up to lakeMidY.
                    	if (y == lakeMidY && (biome == BiosphereBiome.ICE_PLAINS_SPIKES || biome == BiosphereBiome.ICE_PLAINS))
                    		result[index(x, y, z)] = (short) Material.ICE.getId();
                    	else if (y <= lakeMidY)
                    		result[index(x, y, z)] = (short) biome.getFluid().getId();
					} else if (hasLake && y < lakeMidY - 1 && mainDistance <= lakeRadius + 1)
						result[index(x, y, z)] = (short) (biome.getFluid() == Material.WATER ? Material.SAND : Material.GRASS).getId();
					else if (y == surface)
						result[index(x, y, z)] = (short) biome.getTopBlocks()[0].getId();
                    else if (y + 1 == surface || y + 2 == surface)
                    	result[index(x, y, z)] = (short) biome.getTopBlocks()[1].getId();
                    else if (y < surface)
                    	result[index(x, y, z)] = (short) Material.STONE.getId();
                    else if (waterWorld)
						result[index(x, y, z)] = (short) Material.AIR.getId();
				} else {
					// Outside the sphere, only the bridge cross is built, following this column's
					// surface. Neighbours on the same grid line share these axes, so bridges meet.
					if (y == surface) {
						if (Math.abs(realX - midX) <= 2 || Math.abs(realZ - midZ) <= 2)
	                    	result[index(x, y, z)] = bridgeSupport;
					} else if (waterWorld) {
	                	int relX = Math.abs(realX - midX);
	                	int relZ = Math.abs(realZ - midZ);
		                
	                	// The tunnel has walls on the edges and a roof at surface + 4.
	                	if ((relX <= 2 || relZ <= 2) && y > surface && y < surface + 5)
	                		if (relX == 2 || relZ == 2 || y == surface + 4)
	                			result[index(x, y, z)] = tunnelType;
	                		else result[index(x, y, z)] = (short) Material.AIR.getId();
					} else if (y == surface + 1 && (Math.abs(realX - midX) == 2 || Math.abs(realZ - midZ) == 2))
            			result[index(x, y, z)] = bridgeRail;
				}
			}
		}
        
        return convert(result);
    }
	
	int getSurfaceLevel(int x, int z) {
		return hasNoise ? (int) Math.round(63 + noise[x * 16 + z] * 8) : 63;
	}
	
	Block getSurfaceBlock(World world, int x, int z) {
		if (hasNoise && (x >> 4 != noiseChunkX || z >> 4 != noiseChunkZ)) setNoise(world, x >> 4, z >> 4);
		return world.getBlockAt(x, getSurfaceLevel(x & 0xf, z & 0xf), z);
	}
    
    /**
     * Splits the buffer into 16 sections of 16 heights in (y << 8) | (z << 4) | x order.
     */
    private short[][] convert(short[] input) {
        short[][] output = new short[16][];
        for (int section = 0; section < 16; section++) {
            output[section] = new short[4096];
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++)
                output[section][(y << 8) | (z << 4) | x] = input[index(x, section * 16 + y, z)];
        }
        return output;
    }
    
    private int index(int x, int y, int z) {
        // y takes the low 8 bits, so heights must stay below 256.
        return (x << 12) | (z << 8) | y;
    }
    
    static {
        try {
            structurePopulator = Class.forName("me.lorvinia.biospheres.structures.BiosphereStructurePopulator").
                    getConstructor(BiosphereGenerator.class);
        } catch (Exception e) {
            structurePopulator = null;
        }
    }
}
