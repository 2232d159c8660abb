// Stand-in for the Bukkit server API: a copy of a sign's lines, written back to the block by update().
package org.bukkit.block;

public class Sign extends BlockState {
	String[] lines;

	public Sign(Block block) {
		super(block);
		lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	/**
	 * Always true; Bukkit returns false once the block type no longer matches.
	 */
	public boolean update() {
		block.lines = lines.clone();
		return true;
	}
}
