// Stand-in for the Bukkit server API: a world of blocks and the blocks falling in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.FallingBlock;

/**
 * Spawned falling blocks are only kept in a list and never fall, unlike in Bukkit.
 */
public class World {
	String name;
	HashMap<String, Block> blocks = new HashMap<String, Block>();
	ArrayList<FallingBlock> fallingBlocks = new ArrayList<FallingBlock>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		if (!blocks.containsKey(key))
			blocks.put(key, new Block(this, x, y, z));
		return blocks.get(key);
	}

	public FallingBlock spawnFallingBlock(Location location, Material material, byte data) {
		FallingBlock falling = new FallingBlock(location, material, data);
		fallingBlocks.add(falling);
		return falling;
	}
}
