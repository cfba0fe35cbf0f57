/*
 * Maps each kind of biosphere to a Bukkit biome, plus the numbers and blocks used to build it, and
 * picks a tree generator for it. The constructor resolves the Bukkit biome by name. getTree draws
 * from the caller's Random with odds that depend on the constant. fromBiome maps a Bukkit biome
 * back by linear search. Top blocks are a varargs array: the generator uses entry 0 for the
 * surface and entry 1 for the two layers beneath.
 */
package me.lorvinia.biospheres;

import java.util.Random;

import me.lorvinia.biospheres.generators.tree.BigTreeGenerator;
import me.lorvinia.biospheres.generators.tree.ForestTreeGenerator;
import me.lorvinia.biospheres.generators.tree.GroundBushGenerator;
import me.lorvinia.biospheres.generators.tree.JungleTreeGenerator;
import me.lorvinia.biospheres.generators.tree.PackedIce1Generator;
import me.lorvinia.biospheres.generators.tree.PackedIce2Generator;
import me.lorvinia.biospheres.generators.tree.RoofedForestTreeGenerator;
import me.lorvinia.biospheres.generators.tree.SavannaTreeGenerator;
import me.lorvinia.biospheres.generators.tree.SpruceTreeGenerator;
import me.lorvinia.biospheres.generators.tree.SwampTreeGenerator;
import me.lorvinia.biospheres.generators.tree.TallSpruceTreeGenerator;
import me.lorvinia.biospheres.generators.tree.TreeGenerator;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.block.Biome;
import org.bukkit.material.Tree;

public enum BiosphereBiome
{
	/**
	 * Arguments are biome name, trees, tall grass, fluid and then top blocks. A null fluid, as in
	 * DESERT and SKY, means the biosphere never rolls a lake.
	 */
	PLAINS("PLAINS", 0, 10, Material.WATER, Material.GRASS, Material.DIRT),
	DESERT("DESERT", 0, 1, null, Material.SAND, Material.SAND),
	SAVANNA("SAVANNA", 1, 20, Material.WATER, Material.GRASS, Material.DIRT),
	SWAMPLAND("SWAMPLAND", 2, 5, Material.WATER, Material.GRASS, Material.DIRT),	
	FOREST("FOREST", 20, 2, Material.WATER, Material.GRASS, Material.DIRT),
	BIRCH_FOREST("BIRCH_FOREST", 20, 2, Material.WATER, Material.GRASS, Material.DIRT),
	ROOFED_FOREST("ROOFED_FOREST", 50, 2, Material.WATER, Material.GRASS, Material.DIRT),
	JUNGLE("JUNGLE", 50, 25, Material.WATER, Material.GRASS, Material.DIRT),
	TAIGA("TAIGA", 10, 1, Material.WATER, Material.GRASS, Material.DIRT),
	/**
	 * The first name is tried against Biome, and the second is used only when that lookup fails,
	 * so the constant resolves under either name.
	 */
	ICE_PLAINS("ICE_PLAINS", "ICE_FLATS", 0, 1, Material.WATER, Material.GRASS, Material.DIRT),
	ICE_PLAINS_SPIKES("ICE_PLAINS_SPIKES", "MUTATED_ICE_FLATS", 10, 1, Material.WATER, Material.SNOW_BLOCK, Material.DIRT),
	MUSHROOM_ISLAND("MUSHROOM_ISLAND", -100, -100, Material.WATER, Material.MYCEL, Material.DIRT),
	MESA("MESA", -100, -100, Material.WATER, Material.HARD_CLAY, Material.HARD_CLAY),
	HELL("HELL", 0, 1, Material.LAVA, Material.NETHERRACK, Material.NETHERRACK),
	SKY("SKY", 0, 1, null, Material.ENDER_STONE, Material.ENDER_STONE);
	
	private final Biome biome;
	private final int trees;
	private final int tallGrass;
	private final Material fluid;
	private final Material[] top;
	
	/**
	 * These are instance fields, so each constant owns one plain and one big generator that
	 * getTree hands out again on every such pick. All other generators are built new on each call.
	 */
	private final TreeGenerator tree = new TreeGenerator(false), bigTree = new BigTreeGenerator(false);
	
	/**
	 * If neither name is a Biome constant, the IllegalArgumentException from the second valueOf
	 * leaves the constructor and the enum fails to initialise.
	 */
	private BiosphereBiome(String oldBiome, String newBiome, int trees, int tallGrass, Material fluid, Material... top) {
        Biome biome;
        try {
            biome = Biome.valueOf(oldBiome);
        } catch (IllegalArgumentException ex) {
            biome = Biome.valueOf(newBiome);
        }
        this.biome = biome;
		this.trees = trees;
		this.tallGrass = tallGrass;
		this.fluid = fluid;
		this.top = top;
	}
	
	private BiosphereBiome(String biome, int trees, int tallGrass, Material fluid, Material... top) {
        this(biome, biome, trees, tallGrass, fluid, top); 
	}
	
	public Biome getBiome() {
		return biome;
	}
	
	public int getTrees() {
		return trees;
	}
	
	public int getTallGrassCount() {
		return tallGrass;
	}
	
	public Material getFluid() {
		return fluid;
	}
	
	public Material[] getTopBlocks() {
		return top;
	}
            
    /**
     * Branches use different numbers of draws from random, so changing any odds also shifts what
     * later draws on the same Random return.
     */
    public TreeGenerator getTree(Random random) {
        switch (this) {
        	case JUNGLE:
        		// Jungle odds are: big tree 1/10; bush 9/10 × 1/2 = 45%; jungle tree 45% × 1/3 =
        		// 15%. The remaining 30% get a plain generator with 4 + nextInt(7), which is 4 to
        		// 10.
        		if (random.nextInt(10) == 0)
        			return bigTree;
        		if (random.nextInt(2) == 0)
        			return new GroundBushGenerator(new Tree(TreeSpecies.JUNGLE), new Tree(TreeSpecies.GENERIC));
        		else if (random.nextInt(3) == 0)
        			return new JungleTreeGenerator(false, 10, 20, new Tree(TreeSpecies.JUNGLE),
        					new Tree(TreeSpecies.JUNGLE));
        		else
					return new TreeGenerator(false, new Tree(TreeSpecies.JUNGLE),
							new Tree(TreeSpecies.JUNGLE), 4 + random.nextInt(7), true);
        	case FOREST: case BIRCH_FOREST: case ROOFED_FOREST:
                // ROOFED_FOREST gets the roofed generator 2/3 of the time, the forest generator
                // 1/3 × 1/5 = 1/15, and the plain one 4/15. BIRCH_FOREST always gets the forest
                // generator, and FOREST gets it 1/5 of the time.
                if (this == ROOFED_FOREST && random.nextInt(3) > 0) return new RoofedForestTreeGenerator(false);
                if (this == BIRCH_FOREST || random.nextInt(5) == 0) return new ForestTreeGenerator(false, false);
                return tree;            
            case ICE_PLAINS:
                return new SpruceTreeGenerator(false);
            case SWAMPLAND:
                return new SwampTreeGenerator();
            case TAIGA:
                return random.nextInt(3) == 0 ? new TallSpruceTreeGenerator() : new SpruceTreeGenerator(false);
            case SAVANNA:
                return random.nextInt(5) > 0 ? new SavannaTreeGenerator(false) : tree;
            case ICE_PLAINS_SPIKES:
            	// nextInt(5) < 3 covers 0 to 2, so PackedIce2 is chosen 3/5 of the time.
            	return random.nextInt(5) < 3 ? new PackedIce2Generator() : new PackedIce1Generator();
            default:
                // PLAINS, DESERT, MUSHROOM_ISLAND, MESA, HELL and SKY land here and get the big
                // tree 1/10 of the time.
                return random.nextInt(10) == 0 ? bigTree : tree;
        }
    }
    
    /**
     * Returns the first constant with the identical biome, or null when none matches.
     */
    public static BiosphereBiome fromBiome(Biome biome) {
        for (BiosphereBiome bio : values()) {
            if (bio.getBiome() == biome) {
                return bio;
            }
        }
        
        return null;
    }
}
