// Stand-in for the server: a block of the in-memory world, a position that reads and writes the
// chunk it lies in. Heights outside 0..255 read as air and ignore writes.
package standin;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.material.MaterialData;

public class MemoryBlock implements Block {
	private final MemoryWorld world;
	private final int x, y, z;

	MemoryBlock(MemoryWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	private boolean inWorld() {
		return y >= 0 && y < 256;
	}

	private MemoryChunk chunk() {
		return world.getChunkAt(x >> 4, z >> 4);
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public Material getType() {
		return MemoryWorld.material(getTypeId());
	}

	@Override
	public int getTypeId() {
		return inWorld() ? chunk().getId(x, y, z) : 0;
	}

	byte getData() {
		return inWorld() ? chunk().getData(x, y, z) : 0;
	}

	@Override
	public void setType(Material type) {
		setType(type, true);
	}

	@Override
	public void setType(Material type, boolean applyPhysics) {
		setTypeIdAndData(type.getId(), (byte) 0, applyPhysics);
	}

	/** There is no physics in this world: applyPhysics changes nothing. */
	@Override
	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
		if (inWorld())
			chunk().set(x, y, z, type, data);
		return true;
	}

	@Override
	public BlockState getState() {
		// Unlike a server's block state, setData here also takes the block type from the data, and
		// update ignores force. A server's update without force writes nothing and returns false
		// if the block's type has changed.
		return new BlockState() {
			private int type = getTypeId();
			private byte data = getData();

			@Override
			public void setData(MaterialData data) {
				type = data.getItemTypeId();
				this.data = data.getData();
			}

			@Override
			public boolean update(boolean force, boolean applyPhysics) {
				return setTypeIdAndData(type, data, applyPhysics);
			}
		};
	}

	@Override
	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	@Override
	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	@Override
	public Block getRelative(int modX, int modY, int modZ) {
		return new MemoryBlock(world, x + modX, y + modY, z + modZ);
	}

	@Override
	public boolean isEmpty() {
		return getType() == Material.AIR;
	}

	@Override
	public boolean isLiquid() {
		// Stationary lava does not count as liquid here, unlike on a server.
		Material type = getType();
		return type == Material.WATER || type == Material.STATIONARY_WATER || type == Material.LAVA;
	}

	@Override
	public double getTemperature() {
		return chunk().getBiome(x, z).getTemperature();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MemoryBlock && ((MemoryBlock) other).world == world && ((MemoryBlock) other).x == x
				&& ((MemoryBlock) other).y == y && ((MemoryBlock) other).z == z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y, z);
	}
}
