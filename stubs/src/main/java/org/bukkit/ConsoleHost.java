// Stand-in for a Bukkit server's console: each line read is a player's action or the server's, and what players get is printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConsoleHost {
	Server server;

	public ConsoleHost(File folder, PrintStream out) throws Exception {
		server = new Server(folder, out);
	}

	public static void main(String[] args) throws Exception {
		ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				host.run(line);
			} catch (Exception e) {
				System.out.println("Unable to run \"" + line + "\": " + e);
			}
		}
		host.stop();
	}

	public void stop() {
		server.disable();
	}

	public void run(String line) throws Exception {
		String[] words = line.trim().split(" +");
		if (words[0].isEmpty() || words[0].startsWith("#"))
			return;
		if (words[0].equals("login")) {
			server.players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), server.spawn));
		} else if (words[0].equals("where")) {
			Location at = server.players.get(words[1]).getLocation();
			server.print(words[1] + " is at " + at.getX() + " " + at.getY() + " " + at.getZ());
		} else if (words[0].equals("fill")) {
			int[] low = new int[3], high = new int[3];
			for (int i = 0; i < 3; i++) {
				low[i] = Math.min(number(words[i + 1]), number(words[i + 4]));
				high[i] = Math.max(number(words[i + 1]), number(words[i + 4]));
			}
			for (int x = low[0]; x <= high[0]; x++)
				for (int y = low[1]; y <= high[1]; y++)
					for (int z = low[2]; z <= high[2]; z++)
						set(server.world.getBlockAt(x, y, z), words, 7);
		} else if (words[0].equals("look")) {
			Block block = block(words, 1);
			String text = words[1] + " " + words[2] + " " + words[3] + ": " + block.getType() + " " + block.getData();
			if (block.getState() instanceof Sign) {
				Sign sign = (Sign) block.getState();
				text += " " + sign.getLine(0) + "|" + sign.getLine(1) + "|" + sign.getLine(2) + "|" + sign.getLine(3);
			}
			server.print(text);
		} else if (words[0].equals("wait")) {
			for (int tick = 0; tick < number(words[1]); tick++)
				server.tick();
		} else if (words[0].equals("reload")) {
			server.disable();
			server.enable();
		} else if (!server.players.containsKey(words[0]) || words.length < 2) {
			server.print("Unknown line: " + line);
		} else {
			act(server.players.get(words[0]), words, line.trim().split(" +", words[1].equals("chat") ? 3 : 6));
		}
	}

	void act(Player player, String[] words, String[] rest) {
		Event event = null;
		if (words[1].startsWith("/")) {
			player.performCommand(line(words, 1).substring(1));
		} else if (words[1].equals("quit")) {
			server.getPluginManager().callEvent(new PlayerQuitEvent(player));
			server.players.remove(player.getName());
		} else if (words[1].equals("chat")) {
			event = new PlayerChatEvent(player, rest[2]);
		} else if (words[1].equals("walk")) {
			// walk sets the location directly and fires no event, unlike a Bukkit server, where a
			// player's movement fires PlayerMoveEvent.
			player.location = location(words);
		} else if (words[1].equals("tp")) {
			if (!player.teleport(location(words)))
				server.print("cancelled");
		} else if (words[1].equals("place")) {
			// Here the block is set only after the event and only when it was not cancelled;
			// Bukkit fires BlockPlaceEvent with the block already placed and puts it back if the
			// event is cancelled.
			event = new BlockPlaceEvent(block(words, 2), player);
		} else if (words[1].equals("break")) {
			event = new BlockBreakEvent(block(words, 2), player);
		} else if (words[1].equals("sign")) {
			block(words, 2).setType(Material.SIGN_POST);
			event = new SignChangeEvent(block(words, 2), player, Arrays.copyOf((rest[5] + "|||").split("\\|", -1), 4));
		} else if (words[1].equals("click")) {
			event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words, 2));
		} else if (words[1].equals("drop")) {
			event = new PlayerDropItemEvent(player);
		} else if (words[1].equals("pickup")) {
			event = new PlayerPickupItemEvent(player);
		} else if (words[1].equals("inventory")) {
			event = new InventoryInteractEvent(player);
		} else if (words[1].equals("hunger")) {
			event = new FoodLevelChangeEvent(player);
		} else {
			server.print("Unknown line: " + line(words, 0));
		}
		if (event == null)
			return;
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			server.print("cancelled");
		} else if (event instanceof PlayerChatEvent) {
			for (Player other : server.players.values())
				other.sendMessage("<" + player.getName() + "> " + rest[2]);
		} else if (event instanceof BlockPlaceEvent) {
			set(block(words, 2), words, 5);
		} else if (event instanceof BlockBreakEvent) {
			block(words, 2).setType(Material.AIR);
		} else if (event instanceof SignChangeEvent) {
			Sign sign = (Sign) block(words, 2).getState();
			for (int i = 0; i < 4; i++)
				sign.setLine(i, ((SignChangeEvent) event).getLines()[i]);
			sign.update();
		}
	}

	int number(String word) {
		return Integer.parseInt(word);
	}

	String line(String[] words, int from) {
		return String.join(" ", Arrays.copyOfRange(words, from, words.length));
	}

	Block block(String[] words, int from) {
		return server.world.getBlockAt(number(words[from]), number(words[from + 1]), number(words[from + 2]));
	}

	Location location(String[] words) {
		return new Location(server.world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
	}

	void set(Block block, String[] words, int from) {
		block.setType(Material.valueOf(words[from].toUpperCase()));
		if (words.length > from + 1)
			block.setData(Byte.parseByte(words[from + 1]));
	}
}
