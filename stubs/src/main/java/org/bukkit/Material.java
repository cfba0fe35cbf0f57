// Stand-in for the Bukkit API: only the block types that the plug-in names, with the game's
// block ids and its solid and occluding flags.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1, true), GRASS(2, true), DIRT(3, true), WOOD(5, true), SAPLING(6),
	WATER(8), STATIONARY_WATER(9), LAVA(10), SAND(12, true), GOLD_ORE(14, true),
	IRON_ORE(15, true), COAL_ORE(16, true), LOG(17, true), LEAVES(18, false), GLASS(20, false),
	LAPIS_ORE(21, true), LONG_GRASS(31), DEAD_BUSH(32), YELLOW_FLOWER(37), RED_ROSE(38),
	BROWN_MUSHROOM(39), RED_MUSHROOM(40), FIRE(51), DIAMOND_ORE(56, true), SOIL(60, false),
	REDSTONE_ORE(73, true), SNOW(78), ICE(79, false), SNOW_BLOCK(80, true), CACTUS(81, false),
	CLAY(82, true), SUGAR_CANE_BLOCK(83), FENCE(85, false), PUMPKIN(86, true), NETHERRACK(87, true),
	HUGE_MUSHROOM_1(99, true), HUGE_MUSHROOM_2(100, true), VINE(106), MYCEL(110, true),
	ENDER_STONE(121, true), COCOA(127), EMERALD_ORE(129, true), STAINED_CLAY(159, true),
	LEAVES_2(161, false), LOG_2(162, true), HARD_CLAY(172, true), PACKED_ICE(174, true),
	DOUBLE_PLANT(175);

	private final int id;
	private final boolean solid, occluding;

	Material(int id) {
		this(id, false, false);
	}

	/** A solid block; occluding when it is a full opaque cube. */
	Material(int id, boolean occluding) {
		this(id, true, occluding);
	}

	Material(int id, boolean solid, boolean occluding) {
		this.id = id;
		this.solid = solid;
		this.occluding = occluding;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	public boolean isSolid() {
		return solid;
	}

	public boolean isOccluding() {
		return occluding;
	}
}
