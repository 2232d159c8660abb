/*
 * Runs a chat-driven, step-by-step wizard that builds a CSArena from one player's replies. The
 * constructor greets the player. Each later chat line goes to messageRecieved, which uses the step
 * counter to decide what the line means: the arena name, the floor color, two corner positions,
 * the pad colors, the spawn point, and then a confirmation. In step 3 the wizard scans the box
 * between the two corners for ice topped with carpet and for brown stained clay. It sorts that
 * carpet into arena floor blocks and color pads. On "finished" it stores the arena in the plugin's
 * arena map, saves and backs it up, and drops this wizard from the plugin's setups map; "abort"
 * also drops it at any stage.
 */
package com.ralvivia.colorshuffle;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class CSArenaSetup {
	/**
	 * Stays null until the top corner is confirmed in step 3, and steps 4 to 6 dereference it, so
	 * they rely on step 3 having succeeded first.
	 */
	CSArena arena = null;
	String arenaname = "";
	ColorShuffle plugin;
	/**
	 * Current wizard stage, 0 to 6. It advances only on an accepted reply; step 3 can send it back
	 * to 2, and "restart" in step 6 sends it back to 0.
	 */
	int step = 0;
	Player player;
	/**
	 * Bottom and top corners, taken from the player's own position; their block coordinates are
	 * sorted per axis before the scan, so either corner can be the larger.
	 */
	Location loc1 = null;
	Location loc2 = null;
	/**
	 * Floor carpet color; pads may not use it, because carpet of this color is counted as arena
	 * floor instead.
	 */
	DyeColor arenacolor = DyeColor.WHITE;
	/**
	 * Used as a set of carpet positions already assigned to a pad, so each pad is built once, from
	 * its first-scanned block, instead of once per block.
	 */
	ConcurrentHashMap<Location, Boolean> matsalreadyin = new ConcurrentHashMap<Location, Boolean>();

	/**
	 * Sends the first question; step starts at 0, which already waits for the arena name.
	 */
	public CSArenaSetup(ColorShuffle plugin, Player player) {
		this.plugin = plugin;
		this.player = player;
		player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Welcome to the arena setup wizard! What is this arena's name?");
	}

	public boolean messageRecieved(String message){

		// Checked before the step switch, so abort works at every stage.
		if(message.equalsIgnoreCase("abort")){
			player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + message + " Okay then, abandoning arena creation immediately!");
			plugin.setups.remove(player.getName());
			return true;
		}

		DyeColor lcolor;
		String[] split;
		String color;
		int maxcolors;
		StringBuilder padcolors;
		DyeColor dcolor;
		switch(step){
			case 0: //What is the arena name?
				// All spaces are removed, so "My Arena" becomes "MyArena".
				message = message.replaceAll(" ", "");
				arenaname = message;
				player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + message + " it is then!");
				player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Now you need to pick the color that the arena will be. Here are your choices:");
				player.sendMessage(ChatColor.BLACK + "Black, " + ChatColor.DARK_BLUE + "blue," +  ChatColor.RESET + ChatColor.BOLD  + "brown," +  ChatColor.RESET + ChatColor.AQUA + "cyan, " + ChatColor.DARK_GRAY + "gray, " + ChatColor.DARK_GREEN + "green, " + ChatColor.BLUE + "light_blue, " + ChatColor.GREEN + "lime, " + ChatColor.LIGHT_PURPLE + "magenta, " + ChatColor.GOLD + "orange," + ChatColor.RED + "pink, " + ChatColor.DARK_PURPLE + "purple, " + ChatColor.DARK_RED +"red, " + ChatColor.GRAY + "silver, " + ChatColor.YELLOW + " yellow, " + ChatColor.WHITE + "and white.");
				step++;
				return true;

			case 1: //What is the carpet color?
				try{
					// valueOf needs the exact enum name, so "light_blue" is accepted while "light
					// blue" throws and counts as invalid, leaving the step unchanged for another
					// try.
					lcolor = DyeColor.valueOf(message.toUpperCase());
				}catch(IllegalArgumentException e){
					lcolor = null;
				}
				if(lcolor == null){
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + " Seriously?!? " + message + " is NOT a valid color, I'd check your spelling if I were you.");
					return true;
				}
				arenacolor = lcolor;
				player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Well, " + lcolor.toString().toLowerCase() + " it is then!");
				player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Now, stand below the bottom corner of the arena and type \"ready\" when you are there.");
				step++;
				return true;

			case 2:	//Measure the bottom corner
				if(message.toLowerCase().contains("ready")){
					loc1 = player.getLocation();
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Perfect! Now stand above the top corner of the arena and type \"ready\" when you are there.");
					step++;
					return true;
				}
				return false;

			case 3:	//Measure the top corner
				if(message.toLowerCase().contains("ready")){
					// A fresh arena and a cleared pad set on each attempt keep a rescan after a
					// failed check from adding blocks twice.
					arena = new CSArena(plugin, arenaname, new ArrayList<DyeColor>());
					arena.setFloorColor(arenacolor);
					matsalreadyin.clear();
					loc2 = player.getLocation();
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Awesome! Now that both corners are set please wait as we scan the arena.");
					int lowx = loc1.getBlockX();
					int lowy = loc1.getBlockY();
					int lowz = loc1.getBlockZ();
					int highx = loc2.getBlockX();
					int highy = loc2.getBlockY();
					int highz = loc2.getBlockZ();
					if(highx < lowx){
						int lowestx = highx;
						highx = lowx;
						lowx = lowestx;
					}
					if(highy < lowy){
						int lowesty = highy;
						highy = lowy;
						lowy = lowesty;
					}
					if(highz < lowz){
						int lowestz = highz;
						highz = lowz;
						lowz = lowestz;
					}
					// y stops below the top corner's block Y, while x and z include both ends;
					// each block here is checked as ice, and its carpet is looked for one block
					// above.
					for(int y = lowy; y < highy; y++){
						for(int x = lowx; x <= highx; x++){
							for(int z = lowz; z <= highz; z++){


								Location loc3 = new Location(loc1.getWorld(), x, y, z);
								Block block = loc3.getBlock();
								switch(block.getType()){
									case ICE:
										Block carpet = block.getRelative(BlockFace.UP);
										if(carpet.getType() != Material.CARPET)
											break;

										// Carpet matching the floor color becomes arena floor;
										// carpet of any other color on ice is treated as part of a
										// pad.
										if(carpet.getData() == arenacolor.getWoolData()){
											arena.addArenaBlock(carpet);
											break;
										}

										if(!matsalreadyin.containsKey(carpet.getLocation())){
											CSMat mat = new CSMat();
											boolean morex = true;
											// Grows the pad from this block, which has the lowest
											// x and then the lowest z the scan reached. Each row
											// x1 takes matching carpet along z until a mismatch,
											// and a row whose first block mismatches ends the pad.
											// Example: a 3 by 3 pad at x 10 to 12, z 5 to 7 gets
											// three blocks from each of rows 10, 11 and 12, each
											// stopping at z 8. Row 13 then fails at z 5, so the
											// pad has nine blocks.
											for(int x1 = x; morex; x1++){
												boolean morez = true;
												for(int z1 = z; morez; z1++){
													//get the block at the carpet's height for this column
													Location loc4 = new Location(loc1.getWorld(), x1, carpet.getLocation().getBlockY(), z1);
													Block carpettemp = loc4.getBlock();
													// Only carpet with the starting carpet's data value
													// joins, so neighboring pads of different colors
													// stay separate.
													if(carpettemp.getType() == Material.CARPET && carpettemp.getData() == carpet.getData()){
														mat.addBlock(carpettemp);
														matsalreadyin.put(carpettemp.getLocation(), true);
													}else{
														if(z == z1)
															morex = false;
														morez = false;
													}
												}
											}
											arena.addMat(mat);
										}
										break;
									case STAINED_CLAY:
										// Only brown stained clay is kept as a sign block,
										// compared by wool data value.
										if(block.getData() == DyeColor.BROWN.getWoolData())
											arena.addSignBlock(block);
										break;

								}
							}
						}
					}
					// Needs more than 10 floor blocks, at least 2 pads and at least 3 sign blocks;
					// otherwise the wizard returns to step 2 so both corners are measured again.
					if(arena.getArenaBlocks().size() > 10 && arena.getMats().size() > 1 && arena.getSignBlocks().size() > 2){
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Almost done! There are " + arena.getArenaBlocks().size() + " blocks of arena carpet, " + arena.getMats().size() + " color pads and " + arena.getSignBlocks().size() + " sign blocks registered.");
						// At most one color per pad, capped at 15; for example, 4 pads allow 4
						// colors and 20 pads allow 15.
						maxcolors = arena.getMats().size();
						if(maxcolors > 15)
							maxcolors = 15;
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Now you need to pick up to " + maxcolors + " colors that the color pads can be. Here are your choices:");
						player.sendMessage(ChatColor.BLACK + "Black, " + ChatColor.DARK_BLUE + "blue," +  ChatColor.RESET + ChatColor.BOLD  + "brown," +  ChatColor.RESET + ChatColor.AQUA + "cyan, " + ChatColor.DARK_GRAY + "gray, " + ChatColor.DARK_GREEN + "green, " + ChatColor.BLUE + "light_blue, " + ChatColor.GREEN + "lime, " + ChatColor.LIGHT_PURPLE + "magenta, " + ChatColor.GOLD + "orange," + ChatColor.RED + "pink, " + ChatColor.DARK_PURPLE + "purple, " + ChatColor.DARK_RED +"red, " + ChatColor.GRAY + "silver, " + ChatColor.YELLOW + "and yellow.");
						player.sendMessage(ChatColor.ITALIC + "You can either put them on the same line with spaces and/or commas between, or you can enter them one at a time.");
						player.sendMessage(ChatColor.BOLD + "When you are done entering colors just type in the word \"done\" at the end");
						step++;
					}else{
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! Something went wrong, we didn't get enough blocks of each type for the arena! Make sure that the actual arena surface is made with ice with white carpet on top, the pads are square and a different color, and the sign blocks are brown clay");
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " we found " + arena.getArenaBlocks().size() + " blocks of arena, " + arena.getMats().size() + " color pads and " + arena.getSignBlocks().size() + " sign blocks.");
						player.sendMessage(ChatColor.DARK_GREEN + "It could also be that you picked the corners wrong. When you are sure everything is set up right just stand below the lower corner again and type in \"ready\"");
						step = 2;
					}
					return true;
				}
				return false;
			case 4:
				// Any comma makes commas the only separator, so "red, blue green" yields "red" and
				// "blue green", and the second is rejected as a color; without commas, spaces
				// separate.
				if(message.contains(",") && message.contains(" "))
					split = message.split(",");
				else if(message.contains(","))
					split = message.split(",");
				else if(message.contains(" "))
					split = message.split(" ");
				else
					split = new String[]{message};
				maxcolors = arena.getMats().size();
				if(maxcolors > 15)
					maxcolors = 15;

				for(int i = 0; i < split.length; i++){
					// Colors build up across messages in the arena itself. Once the cap is hit,
					// the remaining words, including "done", are ignored, and the check after the
					// loop moves on.
					if(arena.getAllowedColors().size() >= maxcolors)
						break;

					color = split[i].trim().toUpperCase();
					// "done" ends the list only with 2 or more colors; otherwise the step stays at
					// 4 and any later tokens in the same message are dropped.
					if(color.equals("DONE")){
						if(arena.getAllowedColors().size() < 2){
							player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + "You need at least 2 colors for the arena work! Please add more colors. The colors you can choose from are:");
							player.sendMessage(ChatColor.BLACK + "Black, " + ChatColor.DARK_BLUE + "blue," +  ChatColor.RESET + ChatColor.BOLD  + "brown," +  ChatColor.RESET + ChatColor.AQUA + "cyan, " + ChatColor.DARK_GRAY + "gray, " + ChatColor.DARK_GREEN + "green, " + ChatColor.BLUE + "light_blue, " + ChatColor.GREEN + "lime, " + ChatColor.LIGHT_PURPLE + "magenta, " + ChatColor.GOLD + "orange," + ChatColor.RED + "pink, " + ChatColor.DARK_PURPLE + "purple, " + ChatColor.DARK_RED +"red, " + ChatColor.GRAY + "silver, " + ChatColor.YELLOW + "and yellow.");
							return true;
						}
						padcolors = new StringBuilder();
						for(DyeColor dcolor2 : arena.getAllowedColors()){
							if(padcolors.length() > 0)
								padcolors.append(", ");
							padcolors.append(arena.getColorFromWool(dcolor2) + dcolor2.toString().toLowerCase().replace("_", " "));
						}
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "Pad colors: " + padcolors.toString());
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_GREEN + "We're almost done, and there's only 2 things left to do: set the spawn point and verify everything is correct, then it's live! Woo hoo!");
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "To set the spawn just stand where you want the players to spawn and type in \"spawn\"");
						step++;
						return true;
					}
					try{
						// Empty tokens, such as the middle of "red,,blue", also throw here and are
						// skipped with the invalid-color message.
						dcolor = DyeColor.valueOf(color);
					}catch(IllegalArgumentException e){
						dcolor = null;
					}
					if(dcolor == null){
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + " Seriously?!? " + color + " is NOT a valid color, so we're skipping it. I'd check your spelng if I were you.");
						continue;
					}

					if(dcolor == arenacolor){
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + " You're sneaky, but unfortunately you can't choose " + dcolor.toString().toLowerCase().replace("_", " ") + " as a pad color, they would be invisible!");
						continue;
					}

					if(arena.getAllowedColors().contains(dcolor)){
						player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_RED + " Lol, you really want to try that?!? " + color + " is already in the list, so we're skipping it.");
						continue;
					}

					arena.addAllowedColor(dcolor);
				}

				// Echoes the whole list after each message so the player sees what has been
				// accepted so far.
				padcolors = new StringBuilder();
				for(DyeColor dcolor2 : arena.getAllowedColors()){
					if(padcolors.length() > 0)
						padcolors.append(", ");
					padcolors.append(arena.getColorFromWool(dcolor2) + dcolor2.toString().toLowerCase().replace("_", " "));
				}
				player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "Pad colors: " + padcolors.toString());

				// Reaching the cap advances to the spawn step without waiting for "done".
				if(arena.getAllowedColors().size() >= maxcolors){
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GREEN + "You hit the max number of colors for this arena, so we are moving on!");
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.DARK_GREEN + "We're almost done, and there's only 2 things left to do: set the spawn point and verify everything is correct, then it's live! Woo hoo!");
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "To set the spawn just stand where you want the players to spawn and type in \"spawn\"");
					step++;
					return true;
				}

				return true;

			case 5:
				if(message.toLowerCase().contains("spawn")){
					// The spawn is the player's exact position, including facing, as returned by
					// getLocation.
					arena.setSpawnPoint(player.getLocation());
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GREEN + "Now that spawn is set, we just need to make sure that everything is exactly the way you want it.");
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "Arena name: " + ChatColor.BOLD + arena.getArenaName());
					padcolors = new StringBuilder();
					for(DyeColor color2 : arena.getAllowedColors()){
						if(padcolors.length() > 0)
							padcolors.append(", ");
						padcolors.append(arena.getColorFromWool(color2) + color2.toString().toLowerCase().replace("_", " "));
					}
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + "Pad colors: " + padcolors.toString());
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GREEN + "If this is correct, type \"finished\", if it isn't just type \"restart\" to setup the arena again.");
					step++;
					return true;
				}
				return false;

			case 6:
				if(message.toLowerCase().contains("finished")){
					// Arenas are stored under the lowercase name, then saved and backed up before
					// this wizard is removed.
					plugin.arenas.put(arena.getArenaName().toLowerCase(), arena);
					plugin.saveArenas();
					plugin.backupArena(arena);
					plugin.setups.remove(player.getName());
					arena.setStatus(CSArena.Status.Waiting);
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.GOLD + " Phew, you made it! Now that it's set up it's time to go test it out! Do \"/color join " + arena.getArenaName() + "\" to join the arena and try it out. :D");
					return true;
				}
				if(message.toLowerCase().contains("restart")){
					// Only the step is reset; the arena and the pad set are rebuilt when step 3
					// runs again, and the name, color and corners are overwritten by the new
					// answers.
					step = 0;
					player.sendMessage(plugin.getColorShufflePrefix() + ChatColor.RESET + " Welcome to the arena setup wizard! What is this arena's name?");
					return true;
				}
				return false;
		}
		// Reached only when step holds a value outside 0 to 6.
		return false;
	}


}
