// Stand-in for the Bukkit server API: a player logged in to the console host; an op has every permission.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Player extends Entity implements CommandSender {
	String name;
	boolean op;
	public double health = 20;

	public Player(String name, boolean op, Location location) {
		super(location);
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public double getHealth() {
		return health;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public boolean performCommand(String command) {
		return Bukkit.getServer().dispatchCommand(this, command);
	}

	public boolean teleport(Location to) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(this);
		Bukkit.getServer().getPluginManager().callEvent(event);
		// The move always goes to the given location, while in Bukkit a handler may change the
		// destination.
		if (!event.isCancelled())
			location = to;
		return !event.isCancelled();
	}
}
