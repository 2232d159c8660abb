// Stand-in for the Bukkit server API: the block types that the plug-in and the console host use.
package org.bukkit;

public enum Material {
	AIR, STONE, ICE, CARPET, STAINED_CLAY, WOOL, SIGN_POST
}
