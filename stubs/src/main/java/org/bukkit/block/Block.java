// Stand-in for the Bukkit server API: one block of a world, with its type, data and sign lines.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	World world;
	int x, y, z;
	Material type = Material.AIR;
	byte data;
	String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		data = 0;
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	/**
	 * Unlike Bukkit, only the face's height moves; x and z stay.
	 */
	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x, y + face.height, z);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public BlockState getState() {
		if (type == Material.SIGN_POST)
			return new Sign(this);
		return new BlockState(this);
	}
}
