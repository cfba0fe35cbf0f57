/*
 * Grows a large branched tree at a block. generate seeds its own Random and picks or keeps a
 * height, and canGrow checks the ground and the vertical space, sometimes lowering the height.
 * calculateLogs then scatters leaf-cluster points around the upper trunk and records, for each
 * one, the trunk height its branch joins at. generateLeaves, generateTrunk and generateBranchLogs
 * read that map in turn to place leaf layers, the trunk column and sloped branch logs. The random,
 * world, block, height and logs fields carry state between these steps, so the helpers only work
 * after generate has set them.
 */
package me.lorvinia.biospheres.generators.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Tree;
import org.bukkit.util.NumberConversions;

public class BigTreeGenerator extends TreeGenerator {

    /**
     * Set at the start of each generate call, and read by every helper instead of being passed as
     * parameters.
     */
    private Random random;
    private World world;
    private Block block;
    /**
     * A height of 0 means one is picked at random in generate; any other value is used as it is,
     * and canGrow may lower it. generate sets it back to 0, so each tree draws its own.
     */
    int height, trunkHeight;

    /**
     * trunkRatio sets trunkHeight as a fraction of height, branchSlope sets how far a branch drops
     * per block of horizontal distance, spread scales how far clusters sit from the trunk, and
     * branchScale sets how fast branchDensity grows with height.
     */
    double trunkRatio = 0.618,
            branchSlope = 0.381,
            spread = 1,
            branchScale = 1;

    /**
     * trunkCount 2 gives a 2x2 trunk, heightVariance bounds the random height (5 to 16 with 12),
     * and leafHeight is the number of leaf layers per cluster.
     */
    int trunkCount = 1,
            heightVariance = 12,
            leafHeight = 4;

    /**
     * Key is the lowest block of a leaf cluster, and value is the absolute y on the trunk column
     * where its branch starts; a repeated key keeps the last value put.
     */
    Map<Block, Integer> logs;

    public BigTreeGenerator(boolean physics) {
        super(physics);
    }

    void calculateLogs() {
        // Truncated fraction, e.g. height 16 gives 9; the clamp keeps the trunk top below the tree
        // top.
        trunkHeight = (int) (height * trunkRatio);
        if (trunkHeight >= height) trunkHeight = height - 1;
        // Height 13 gives 1.382 + 1 = 2.382, so 2 tries per layer; height 17 gives 1.382 + 1.71,
        // so 3.
        int branchDensity = (int) (1.382 + Math.pow(branchScale * height / 13, 2));
        if (branchDensity < 1) branchDensity = 1;
        int offset = block.getY() + trunkHeight;
        int y = height - leafHeight;
        logs = new HashMap<>();
        // The top cluster starts leafHeight below the tree top, directly above the base, and links
        // to the trunk top.
        logs.put(block.getRelative(BlockFace.UP, y), offset);

        // Walks down from the top cluster; radiusAt gives -1 for the lowest 30 percent of the
        // height, so those layers get no clusters.
        for (; y >= 0; y--) {
            float radius = radiusAt(y);
            if (radius >= 0) {
                for (int i = 0; i < branchDensity; i++) {
                    // Distance is about 0.33 to 1.33 times spread times radius at a random angle;
                    // the added 0.5 centres the offset on a block before flooring.
                    double r = spread * radius * (random.nextFloat() + 0.328),
                            theta = random.nextFloat() * 2 * Math.PI,
                            rx = r * Math.sin(theta) + 0.5,
                            ry = r * Math.cos(theta) + 0.5;
                    Block b = getRelative(block, rx, y - 1, ry);
                    // A cluster is kept only when its whole leaf column is free.
                    if (findObstruction(b, b.getRelative(BlockFace.UP, leafHeight)) == -1) {
                        int dx = block.getX() - b.getX(),
                                dz = block.getZ() - b.getZ();
                        double slopeRadius = Math.sqrt(dx * dx + dz * dz);
                        // Clusters further out join the trunk lower, e.g. 4 blocks out with
                        // branchSlope 0.381 drops about 1.5 blocks; the join point is then capped
                        // at the trunk top.
                        double treeY = b.getY() - slopeRadius * branchSlope;
                        if (treeY > offset) treeY = offset;
                        Block treeBlock = world.getBlockAt(block.getX(), (int) treeY, block.getZ());
                        // The branch line must also be clear, or the cluster is dropped.
                        if (findObstruction(treeBlock, b) == -1)
                            logs.put(b, treeBlock.getY());
                    }
                }
            }
        }
    }

    /**
     * Fills one horizontal disc.
     */
    void setLeaves(Block block, float r, MaterialData material) {
        // A cell counts when its far corner lies within r of the centre, which trims the corners:
        // r = 2 gives a 5-cell plus and r = 3 a 5x5 square minus its corners. Only air and leaves
        // are replaced.
        int diff = (int) (r + 0.618);

        for (int x = -diff; x <= diff; ++x) {
            for (int z = -diff; z <= diff; ++z) {
                if (Math.pow(Math.abs(x) + 0.5, 2) + Math.pow(Math.abs(z) + 0.5, 2) <= r * r) {
                    Block block1 = block.getRelative(x, 0, z);
                    Material material1 = block1.getType();

                    if (material1 == Material.AIR || material1 == Material.LEAVES || material1 == Material.LEAVES_2)
                        setLeaves(block1, material);
                }
            }
        }
    }

    Block getRelative(Block base, double x, double y, double z) {
        return base.getWorld().getBlockAt(NumberConversions.floor(base.getX() + x),
                NumberConversions.floor(base.getY() + y), NumberConversions.floor(base.getZ() + z));
    }

    /**
     * Clusters spread widest at mid-height along a half circle: for height 10, y = 5 gives 2.5, y
     * = 3 gives sqrt(25 - 4) * 0.5, about 2.29, and y = 2 gives -1.
     */
    float radiusAt(int y) {
        if (y < height * 0.3F) return -1;

        float halfHeight = height / 2F,
            dist = halfHeight - y,
            result = (float) Math.sqrt(halfHeight * halfHeight - dist * dist);
        // A layer half the height or more from the middle returns 0, which calculateLogs still
        // treats as a branch layer.
        if (dist == 0) result = halfHeight;
        else if (Math.abs(dist) >= halfHeight) return 0;

        return result * 0.5F;
    }

    /**
     * Radius 2 on the first and last layer, 3 between them, and -1 outside the layer range.
     */
    float leafSize(int y) {
        if (y < 0 || y >= leafHeight) return -1;
        else if (y != 0 && y != leafHeight - 1) return 3;
        else return 2;
    }

    void addLeaves(Block base) {
        for (int y = 0; y < leafHeight; y++)
            setLeaves(base.getRelative(BlockFace.UP, y), leafSize(y), new Tree());
    }

    /**
     * Steps once per unit of the longest axis of the base-to-target offset, including both ends,
     * and rounds each point by adding 0.5 before flooring. LOG gives generic logs; any other
     * material gives acacia.
     */
    void addTrunk(Block base, Block target, Material material) {
        Block dist = target.getRelative(-base.getX(), -base.getY(), -base.getZ());
        int length = maxAxis(dist);
        float nx = (float) dist.getX() / length,
            ny = (float) dist.getY() / length,
            nz = (float) dist.getZ() / length;

        for(int i = 0; i <= length; ++i) {
            Block tBase = getRelative(base, 0.5F + i * nx, 0.5F + i * ny, 0.5F + i * nz);
            BlockFace face = facing(base, target);
            setLog(tBase, new Tree(material == Material.LOG ? TreeSpecies.GENERIC : TreeSpecies.ACACIA, face));
        }
    }

    /**
     * Largest absolute component of an offset, used as the step count of a line walk.
     */
    private int maxAxis(Block endpoint) {
        int x = Math.abs(endpoint.getX());
        int y = Math.abs(endpoint.getY());
        int z = Math.abs(endpoint.getZ());
        return z > x && z > y ? z : (y > x ? y : x);
    }

    /**
     * WEST when the x distance is nonzero and at least the z distance, NORTH when z is larger, and
     * UP for a vertical line, so the log lies along the branch's main axis.
     */
    private BlockFace facing(Block base, Block endpoint) {
        BlockFace face = BlockFace.UP;
        int x = Math.abs(endpoint.getX() - base.getX());
        int z = Math.abs(endpoint.getZ() - base.getZ());
        int max = Math.max(x, z);
        if (max > 0) {
            if (x == max) {
                face = BlockFace.WEST;
            } else if (z == max) {
                face = BlockFace.NORTH;
            }
        }

        return face;
    }

    void generateLeaves() {
        for (Block base : logs.keySet())
            addLeaves(base);
    }

    boolean isLongEnough(int offset) {
        return offset >= height * 0.2;
    }

    /**
     * A vertical log column up to trunkHeight; with trunkCount 2, columns to the east, south-east
     * and south make it 2x2.
     */
    void generateTrunk() {
        Block base = block;
        Block target = block.getRelative(BlockFace.UP, trunkHeight);
        Material material = Material.LOG;
        addTrunk(base, target, material);
        if (trunkCount == 2) {
            addTrunk(base.getRelative(BlockFace.EAST), target.getRelative(BlockFace.EAST), material);
            addTrunk(base.getRelative(BlockFace.SOUTH_EAST), target.getRelative(BlockFace.SOUTH_EAST), material);
            addTrunk(base.getRelative(BlockFace.SOUTH), target.getRelative(BlockFace.SOUTH), material);
        }
    }

    /**
     * Skips a cluster whose join block is the cluster block itself, or whose join point is less
     * than a fifth of the height above the base, e.g. under 2 for height 10.
     */
    void generateBranchLogs() {
        for (Map.Entry<Block, Integer> e: logs.entrySet()) {
            int yOffset = e.getValue();
            Block trunkBlock = world.getBlockAt(block.getX(), yOffset, block.getZ());
            if (!e.getKey().equals(trunkBlock) && this.isLongEnough(yOffset - block.getY()))
                addTrunk(trunkBlock, e.getKey(), Material.LOG);
        }
    }

    // Returns the step at which the line from base to endpoint first hits a non-replaceable block, or -1 if clear
    int findObstruction(Block base, Block endpoint) {
        Block dist = endpoint.getRelative(-base.getX(), -base.getY(), -base.getZ());
        int length = maxAxis(dist);
        float xInc = (float) dist.getX() / length,
            yInc = (float) dist.getY() / length,
            zInc = (float) dist.getZ() / length;

        // Dividing by a zero length above gives NaN in float and does not throw; this return
        // covers that case.
        if (length == 0) return -1;

        // Step 0 tests base itself, so a blocked base returns 0.
        for (int j = 0; j <= length; ++j) {
            Block point = base.getRelative(NumberConversions.floor(0.5F + j * xInc),
                    NumberConversions.floor(0.5F + j * yInc),
                    NumberConversions.floor(0.5F + j * zInc));

            if (!isReplaceable(point.getType())) return j;
        }

        return -1;
    }

    /**
     * Five layers per cluster; this also lowers the top cluster by one, since calculateLogs starts
     * it at height - leafHeight.
     */
    public void setLeafHeight() {
        this.leafHeight = 5;
    }

    @Override
    public boolean generate(Block b, Random random) {
        world = b.getWorld();
        block = b;
        // The caller's Random advances by one value per tree, however many draws this tree makes.
        this.random = new Random(random.nextLong());
        if (height == 0) height = 5 + this.random.nextInt(heightVariance);

        if (!canGrow()) {
            // Reset on both exits, so a height chosen or lowered here does not carry into the next
            // tree.
            height = 0;
            return false;
        }

        calculateLogs();

        generateLeaves();
        generateTrunk();
        generateBranchLogs();

        height = 0;
        return true;
    }

    /**
     * Needs dirt, grass or SOIL below. A clear column keeps the height, an obstruction fewer than
     * 6 steps up rejects the spot, and otherwise the height becomes that step, e.g. a block 8
     * above the base gives height 8.
     */
    private boolean canGrow() {
        Material ground = block.getRelative(BlockFace.DOWN).getType();
        if (ground != Material.DIRT && ground != Material.GRASS && ground != Material.SOIL)
            return false;
        int check = findObstruction(block, block.getRelative(BlockFace.UP, height - 1));
        if (check == -1) return true;
        if (check < 6) return false;
        height = check;
        return true;
    }
}
