// Stand-in for the Bukkit server API: a player moves something in an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class InventoryInteractEvent extends Event {
	Entity whoClicked;

	public InventoryInteractEvent(Entity whoClicked) {
		this.whoClicked = whoClicked;
	}

	public Entity getWhoClicked() {
		return whoClicked;
	}
}
