// Stand-in for the Bukkit server: the world, the players, the plug-in that plugin.yml names, the ticks and their physics.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	PrintStream out;
	File folder;
	World world = new World("world");
	Location spawn = new Location(world, 0, 65, 0);
	Map<String, Player> players = new LinkedHashMap<String, Player>();
	Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
	JavaPlugin plugin;
	PluginManager pluginManager;
	BukkitScheduler scheduler;

	public Server(File folder, PrintStream out) throws Exception {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		world.getBlockAt(0, 64, 0).setType(Material.STONE);
		enable();
	}

	void enable() throws Exception {
		pluginManager = new PluginManager();
		scheduler = new BukkitScheduler();
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	void disable() {
		plugin.onDisable();
	}

	public World getWorld(String name) {
		// Only the one world named "world" is found and any other name gives null, whereas Bukkit
		// looks the name up among all loaded worlds.
		return name.equals(world.getName()) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void broadcastMessage(String message) {
		// Prints to the console stream only, whereas Bukkit also sends the message to every online
		// player and returns a count.
		print("[broadcast] " + message);
	}

	public void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	@SuppressWarnings("unchecked")
	public boolean dispatchCommand(Player player, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String name = words[0].toLowerCase();
		Map<String, Object> command = ((Map<String, Map<String, Object>>) description.get("commands")).get(name);
		if (command == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		if (!plugin.onCommand(player, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length)))
			player.sendMessage((String) command.get("usage"));
		return true;
	}

	void tick() {
		scheduler.tick();
		for (Player player : players.values()) {
			Location at = player.getLocation();
			if (at.getBlock().getType() != Material.AIR || at.getBlock().getRelative(BlockFace.DOWN).getType() != Material.AIR)
				continue;
			if (at.getY() > 0) {
				player.location = new Location(world, at.getX(), at.getY() - 1, at.getZ(), at.getYaw(), at.getPitch());
				continue;
			}
			EntityDamageEvent damage = new EntityDamageEvent(player, 4);
			pluginManager.callEvent(damage);
			if (!damage.isCancelled() && (player.health -= 4) <= 0) {
				player.health = 20;
				player.location = spawn;
			}
		}
		Iterator<FallingBlock> fallingBlocks = world.fallingBlocks.iterator();
		while (fallingBlocks.hasNext()) {
			FallingBlock falling = fallingBlocks.next();
			Block block = falling.getLocation().getBlock();
			boolean inWorld = !falling.removed && falling.getLocation().getBlockY() >= 0;
			if (inWorld && block.getRelative(BlockFace.DOWN).getType() == Material.AIR) {
				falling.location = block.getRelative(BlockFace.DOWN).getLocation();
				continue;
			}
			if (inWorld) {
				EntityChangeBlockEvent landing = new EntityChangeBlockEvent(falling, block);
				pluginManager.callEvent(landing);
				if (!landing.isCancelled()) {
					block.setType(falling.getMaterial());
					block.setData(falling.data);
				}
			}
			fallingBlocks.remove();
		}
	}
}
