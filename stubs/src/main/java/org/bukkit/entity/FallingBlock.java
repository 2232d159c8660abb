// Stand-in for the Bukkit server API: a block falling through the air.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {
	Material material;
	public byte data;
	public boolean removed;

	public FallingBlock(Location location, Material material, byte data) {
		super(location);
		this.material = material;
		this.data = data;
	}

	public Material getMaterial() {
		return material;
	}

	/**
	 * Only sets the flag; the world's list still holds it.
	 */
	public void remove() {
		removed = true;
	}
}
