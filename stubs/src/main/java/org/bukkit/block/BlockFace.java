// Stand-in for the Bukkit server API: the faces of a block that the plug-in steps through.
package org.bukkit.block;

public enum BlockFace {
	UP(1), DOWN(-1);

	int height;

	BlockFace(int height) {
		this.height = height;
	}
}
