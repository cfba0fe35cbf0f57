// Stand-in for the server: loads the plug-in from its jar as a server does, asks it for the world
// generator, makes an in-memory world around the spawn, populates it and prints what came out.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.jar.JarFile;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Server <plug-in jar> [world name] [generator id] [seed] [radius in chunks]");
			System.exit(2);
		}
		File jar = new File(args[0]);
		String worldName = args.length > 1 ? args[1] : "world";
		String id = args.length > 2 ? args[2] : null;
		long seed = args.length > 3 ? Long.parseLong(args[3]) : new Random().nextLong();
		int radius = args.length > 4 ? Integer.parseInt(args[4]) : 8;

		String mainClass = null;
		try (JarFile file = new JarFile(jar);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						file.getInputStream(file.getEntry("plugin.yml")), StandardCharsets.UTF_8))) {
			// Only lines starting exactly with main: are read, and the rest is trimmed rather than
			// parsed as YAML the way a server reads plugin.yml, so a quoted class name keeps its
			// quotes here; a later main: line overrides an earlier one.
			for (String line; (line = reader.readLine()) != null;)
				if (line.startsWith("main:"))
					mainClass = line.substring(5).trim();
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(mainClass).getDeclaredConstructor().newInstance();
		ChunkGenerator generator = plugin.getDefaultWorldGenerator(worldName, id);
		System.out.println("Plug-in " + mainClass + " gives world '" + worldName + "' (id " + id + ", seed " + seed
				+ ") the generator " + generator.getClass().getName());

		MemoryWorld world = new MemoryWorld(seed, generator);
		// The API lets getFixedSpawnLocation return null, and a server then picks a spawn itself,
		// but here a null spawn fails with a NullPointerException when it is read below.
		Location spawn = generator.getFixedSpawnLocation(world, new Random(seed));
		Block at = world.getBlockAt((int) Math.floor(spawn.getX()), (int) Math.floor(spawn.getY()),
				(int) Math.floor(spawn.getZ()));
		System.out.println("Spawn " + spawn + ": " + at.getType() + " on " + at.getRelative(BlockFace.DOWN).getType()
				+ ", canSpawn " + generator.canSpawn(world, at.getX(), at.getZ()));

		int spawnX = at.getX() >> 4, spawnZ = at.getZ() >> 4;
		for (int x = spawnX - radius; x <= spawnX + radius; x++)
			for (int z = spawnZ - radius; z <= spawnZ + radius; z++)
				world.getChunkAt(x, z);
		System.out.println("Terrain of " + world.getChunks().size() + " chunks; spheres with their centre in it:");
		for (MemoryChunk chunk : world.getChunks())
			printSphere(generator, world, chunk.getX(), chunk.getZ());

		Map<String, Integer> counts = new TreeMap<>();
		int populated = 0;
		for (MemoryChunk chunk : world.populate()) {
			populated++;
			for (int y = 0; y < 256; y++)
				for (int x = 0; x < 16; x++)
					for (int z = 0; z < 16; z++) {
						Material type = MemoryWorld.material(chunk.getId(x, y, z));
						counts.merge(type == null ? "id " + chunk.getId(x, y, z) : type.name(), 1, Integer::sum);
					}
		}
		System.out.println("Blocks in the " + populated + " populated chunks:");
		counts.forEach((name, count) -> System.out.println("  " + name + " " + count));
	}

	/** Reads the generator's sphere for the chunk through its public getData and fields. */
	private static void printSphere(ChunkGenerator generator, World world, int chunkX, int chunkZ) throws Exception {
		Class<?> type = generator.getClass();
		type.getMethod("getData", World.class, int.class, int.class).invoke(generator, world, chunkX, chunkZ);
		int midX = type.getField("midX").getInt(generator), midZ = type.getField("midZ").getInt(generator);
		if (midX >> 4 == chunkX && midZ >> 4 == chunkZ)
			System.out.println("  centre (" + midX + ", " + type.getField("midY").getInt(generator) + ", " + midZ
					+ "), radius " + type.getField("sphereRadius").getDouble(generator) + ", biome "
					+ type.getField("biome").get(generator) + (type.getField("hasLake").getBoolean(generator) ? ", lake" : ""));
	}
}
