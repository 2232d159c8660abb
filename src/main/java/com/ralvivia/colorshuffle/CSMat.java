/*
 * Collects block locations in insertion order, from a Block or a Location, keeping duplicates;
 * getBlocks returns the very list it fills.
 */
package com.ralvivia.colorshuffle;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class CSMat {
	ArrayList<Location> blocks = new ArrayList<Location>();

	public void addBlock(Block block){
		blocks.add(block.getLocation());
	}

	public void addBlock(Location loc){
		blocks.add(loc);
	}

	public ArrayList<Location> getBlocks(){
		return blocks;
	}
}
