/*
 * Runs the ColorShuffle plugin: it keeps the registry of arenas, handles every /color subcommand,
 * and reads and writes arena data as YAML in the plugin data folder. onEnable reads the
 * falling-blocks setting, then loadArenas rebuilds the registry from arenas.yml and replaces sign
 * data from signs.yml, and only then registers the event listener. Arena lookups always lower-case
 * the name first, while each arena keeps its original casing for messages and file keys. Queue and
 * game membership is tracked on players through the "CSJoined" and "CSArena" metadata, whose first
 * value is an arena name. One comma-separated location string format is shared by saving, loading,
 * backup and restore.
 */
package com.ralvivia.colorshuffle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class ColorShuffle extends JavaPlugin
{
	/**
	 * Keys are lower-cased arena names, so every lookup must lower-case the user's argument first.
	 * Values keep their original casing, and that casing is what gets written to the YAML files.
	 */
	ConcurrentHashMap<String, CSArena> arenas = new ConcurrentHashMap<String, CSArena>();
	/**
	 * Keyed by player name, so running setup again replaces that player's earlier CSArenaSetup.
	 */
	ConcurrentHashMap<String, CSArenaSetup> setups = new ConcurrentHashMap<String, CSArenaSetup>();
	/**
	 * Eleven chat colors; colorize picks one of them at random for each character.
	 */
	ChatColor colors[] = { ChatColor.AQUA, ChatColor.BLUE, ChatColor.DARK_AQUA, ChatColor.DARK_BLUE, ChatColor.DARK_GRAY, ChatColor.DARK_GREEN,
						ChatColor.DARK_PURPLE, ChatColor.DARK_RED, ChatColor.GOLD, ChatColor.GRAY, ChatColor.GREEN };
	Random rand = new Random();

	/**
	 * Starts as true, is overwritten from config in onEnable, and is flipped and saved again by
	 * the togglefallingblocks subcommand.
	 */
	public boolean showfallingblocks = true;

	/**
	 * Sets every registered arena to Closed on shutdown; whatever cleanup that involves happens
	 * inside CSArena.setStatus.
	 */
	@Override
	public void onDisable()
	{
		// close all arenas!
		Enumeration<CSArena> arenaelements = arenas.elements();
		while(arenaelements.hasMoreElements())
		{
			CSArena arena = arenaelements.nextElement();
			arena.setStatus(CSArena.Status.Closed);
		}
	}

	@Override
	public void onEnable()
	{
		FileConfiguration config = this.getConfig();
		// The current field value of true is the default when the key is missing, so a fresh
		// config turns falling blocks on.
		showfallingblocks = config.getBoolean("ShowFallingBlocks", showfallingblocks);
		// Arenas are loaded before the listener is registered, so listener events always see a
		// filled registry.
		loadArenas();
		getServer().getPluginManager().registerEvents(new CSListener(this), this);
	}

	/**
	 * Puts a randomly chosen color code before each character. For example, "ab" becomes color +
	 * 'a' + color + 'b', which is six characters because each Bukkit color code is two characters.
	 */
	public String colorize(String message)
	{
		char[] csarray = message.toCharArray();
		StringBuilder colorized = new StringBuilder();

		for(char c : csarray)
		{
			colorized.append(colors[rand.nextInt(colors.length)]);
			colorized.append(c);
		}

		return colorized.toString();
	}

	public String getColorShufflePrefix()
	{
		// The prefix is built again on every call, so each message gets different random colors.
		return colorize("[ColorShuffle]");
	}

	/**
	 * Only players get a response; other senders fall through to the final return true. Each
	 * permission failure returns false, which makes Bukkit show the command's usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		if((sender instanceof Player == false))
		{
			//Non-players commands go here:
		}
		else
		{
			Player player = (Player)sender;

			if(command.getLabel().equalsIgnoreCase("color"))
			{
				if(args.length == 0)
				{
					// With no subcommand the player gets a join hint and nothing else happens.
					player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! to join arena do /color join [arena]");
					return true;
				}
				else if(args[0].equalsIgnoreCase("setup"))
				{
					if(sender.hasPermission("colorshuffle.setup"))
					{
						// Only creates and stores the setup session; this method sends no message
						// here.
						setups.put(player.getName(), new CSArenaSetup(this, player));
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("togglefallingblocks"))
				{
					if(sender.hasPermission("colorshuffle.setup"))
					{
						// The toggle is written to config and saved at once, so the new value
						// survives a restart.
						showfallingblocks = !showfallingblocks;
						FileConfiguration config = this.getConfig();
						config.set("ShowFallingBlocks", showfallingblocks);
						this.saveConfig();
						if(showfallingblocks)
						{
							player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_GREEN + " Block falling has been turned on.");
						}
						else
						{
							player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_GREEN + " Block falling has been turned off.");
						} 
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("delete"))
				{
					if(sender.hasPermission("colorshuffle.delete"))
					{
						// A delete with no arena name returns true and sends no message.
						if(args.length > 1)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							} else {
								// Only a Closed arena can be removed. saveArenas then writes
								// arenas.yml again from the map, so the deleted arena drops out of
								// the file.
								if(arena.getStatus() == CSArena.Status.Closed)
								{
									arenas.remove(arena.getArenaName().toLowerCase());
									this.saveArenas();
									player.sendMessage(getColorShufflePrefix() + ChatColor.RED + " Arena successfully removed.");
									return true;
								}
								else
								{
									player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " You have to close an arena before editing it!");
									return true;
								}
							}
						}
						return true;
					}
					else
					{
						return false;
					}
				} 
				else if(args[0].equalsIgnoreCase("list"))
				{
					if(sender.hasPermission("colorshuffle.list"))
					{
						// Names are joined with ", " and each one is colored by status; Started
						// and Resetting both show gold. The order follows map enumeration.
						Enumeration<CSArena> arenalist = arenas.elements();
						StringBuilder alist = new StringBuilder();
						while(arenalist.hasMoreElements())
						{
							if(alist.length() > 0)
							{
								alist.append(", ");
							}
							CSArena arena = arenalist.nextElement();
							switch(arena.getStatus())
							{
							case Waiting:
								alist.append(ChatColor.GREEN);
								break;
							case Started:
								alist.append(ChatColor.GOLD);
								break;
							case Closed:
								alist.append(ChatColor.RED);
								break;
							case Resetting:
								alist.append(ChatColor.GOLD);
								break;
							default:
								alist.append(ChatColor.GRAY);
								break;
							}
							alist.append(arena.getArenaName());
						}
						sender.sendMessage(getColorShufflePrefix() + " Arena list: " + alist.toString());
						return true;
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("close"))
				{
					if(sender.hasPermission("colorshuffle.close"))
					{
						if(args.length > 1)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							} else {
								// Closing does not check the current status, so it also applies to
								// a game that is running.
								arena.setStatus(CSArena.Status.Closed);
								player.sendMessage(getColorShufflePrefix() + ChatColor.RED + " Arena successfully closed.");
								return true;
							}
						}
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " You need to specify an arena to close.");
						return true;
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("open"))
				{
					if(sender.hasPermission("colorshuffle.open"))
					{
						if(args.length > 1)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							}
							else
							{
								// Opening needs the arena to be both Closed and ready; any other
								// state gives the same failure message.
								if(arena.getStatus() == CSArena.Status.Closed && arena.isArenaReady())
								{
									arena.setStatus(CSArena.Status.Waiting);
									player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_GREEN + " Arena successfully opened.");
								}
								else
								{
									player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Unable to open the arena, is it already open or not set up correctly?");
								}
								return true;
							}
						}
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " You need to specify an arena to open.");
						return true;
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("rename"))
				{
					if(sender.hasPermission("colorshuffle.rename"))
					{
						// Needs both the old and the new name after the subcommand, as in "/color
						// rename Red Blue".
						if(args.length > 2)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							}
							else
							{
								// The old name is captured before setArenaName so its map key can
								// be removed. Renaming Red to Blue removes key "red" and adds key
								// "blue". Both files are saved again because both are keyed by
								// arena name.
								String oldname = arena.getArenaName();
								arena.setArenaName(args[2]);
								arenas.remove(oldname.toLowerCase());
								arenas.put(arena.getArenaName().toLowerCase(), arena);
								this.saveArenas();
								this.saveSigns();
								player.sendMessage(getColorShufflePrefix() + ChatColor.GOLD + oldname + ChatColor.AQUA + " successfully renamed to " + ChatColor.GOLD + arena.getArenaName());
								return true;
							}
						}
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + "/color rename OldName NewName");
						return true;
					}
					else
					{
						return false;
					}
				}
				else if(args[0].equalsIgnoreCase("leave"))
				{
					// "CSArena" metadata means the player is in a running game, so leaving is
					// handled as a death through playerDied. "CSJoined" means the player is only
					// queued, so the player is dequeued and the marker is removed.
					if(player.hasMetadata("CSArena"))
					{
						String soldarena = player.getMetadata("CSArena").get(0).asString();
						CSArena oldarena = arenas.get(soldarena.toLowerCase());
						if(oldarena != null)
						{
							oldarena.playerDied(player);
							return true;
						}
						else
						{
							player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Whoops! You're not in an arena.");
							return true;
						}
					}
					else if(player.hasMetadata("CSJoined"))
					{
						String soldarena = player.getMetadata("CSJoined").get(0).asString();
						CSArena oldarena = arenas.get(soldarena.toLowerCase());
						if(oldarena != null)
						{
							oldarena.removePlayer(player);
							player.sendMessage(getColorShufflePrefix() + " You have left the queue of arena " + oldarena.getArenaName());
							player.removeMetadata("CSJoined", this);
							return true;
						}
						else
						{
							player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Whoops! You're not in an arena.");
							return true;
						}
					}
					else
					{
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Whoops! You're not in an arena.");
						return true;
					}
				}
				else if(args[0].equalsIgnoreCase("join"))
				{
					// Players already in a running game cannot join another arena, but queued
					// players may switch.
					if(player.hasMetadata("CSArena"))
					{
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Whoops! You're already in an arena.");
						return true;
					}
					// This is the arena the player is currently queued for, if any. It stops a
					// rejoin of that same arena and is dequeued once a new join succeeds.
					CSArena oldarena = null;
					if(player.hasMetadata("CSJoined"))
					{
						String soldarena = player.getMetadata("CSJoined").get(0).asString();
						oldarena = arenas.get(soldarena.toLowerCase());
					}
					if(args.length > 1)
					{
						CSArena arena = arenas.get(args[1].toLowerCase());
						if(arena == null)
						{
							player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
							return true;
						}
						else
						{
							if(oldarena != null && arena.getArenaName().equals(oldarena.getArenaName()))
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " You're already in that arena!");
								return true;
							}

							// The old queue spot is released only after addPlayer succeeds, so a
							// failed join leaves the player's current queue untouched.
							if(arena.addPlayer(player))
							{
								if(player.hasMetadata("CSJoined"))
								{
									if(oldarena != null)
									{
										oldarena.removePlayer(player);
									}
									player.removeMetadata("CSJoined", this);
								}
								
								player.setMetadata("CSJoined", new FixedMetadataValue(this, arena.getArenaName()));

								player.sendMessage(getColorShufflePrefix() + " Awesome! You're in line for a game of ColorShuffle in arena " + arena.getArenaName() + "! It should start in less than a minute, so hang tight!");

								return true;
							}
							else
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Whoops! That arena is in use right now, please pick another one.");
							}
						}
					}
					else
					{
						// With no arena named, the keys are copied into a list and tried in random
						// order. Each pick is removed from the list, so every arena is tried at
						// most once. With three arenas the loop makes at most three attempts
						// before the "all in use" message.
						Iterator<String> ar = arenas.keySet().iterator();

						ArrayList<String> list = new ArrayList<String>();

						while(ar.hasNext())
						{
							list.add(ar.next());
						}

						boolean found = false;
						while(!found && list.size() > 0)
						{
							int ia = rand.nextInt(list.size());
							CSArena arena = arenas.get(list.get(ia));

							list.remove(ia);

							// The arena the player is already queued for is skipped, but it still
							// counts as tried.
							if((oldarena == null || !arena.getArenaName().equals(oldarena.getArenaName()))
									&& arena.addPlayer(player))
							{
								if(player.hasMetadata("CSJoined"))
								{
									if(oldarena != null)
									{
										oldarena.removePlayer(player);
									}
									player.removeMetadata("CSJoined", this);
								}
								
								player.setMetadata("CSJoined", new FixedMetadataValue(this, arena.getArenaName()));

								player.sendMessage(getColorShufflePrefix() + ChatColor.GOLD + " Awesome! You're in line for a game of ColorShuffle in arena " + arena.getArenaName() + "! It should start in less than a minute, so hang tight!");

								found = true;
								return true;
							} 
						}

						// Reached only when no arena accepted the player, or when the registry is
						// empty.
						player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Aww, bummer, you're going to have to wait, all the arenas are being used.");
						return true;
					}
				}
				else if(args[0].equalsIgnoreCase("start"))
				{
					if(sender.hasPermission("colorshuffle.start"))
					{
						if(args.length > 1)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							}
							// Calls startGame directly; this method does no status or player-count
							// check first.
							arena.startGame();
						}
					}
				}
				else if(args[0].equalsIgnoreCase("backup"))
				{
					if(sender.hasPermission("colorshuffle.backup"))
					{
						if(args.length > 1)
						{
							CSArena arena = arenas.get(args[1].toLowerCase());
							if(arena == null)
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! I couldn't find an arena with that name, did you spell it right?");
								return true;
							}
							// backupArena returns the new file's name, or an empty string when the
							// write failed.
							String result = backupArena(arena);
							if(result.equals(""))
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " Oops! Unable to save that arena.");
							}
							else
							{
								player.sendMessage(getColorShufflePrefix() + " Arena backed up successfully to file: " + result + ".");
							}
						}
					}
				}else if(args[0].equalsIgnoreCase("restore"))
				{
					if(sender.hasPermission("colorshuffle.restore"))
					{
						if(args.length > 1)
						{
							// The argument is a backup file's base name. loadBackup lower-cases it
							// and adds ".yml", so "Red1" reads red1.yml.
							String arena = args[1];
							if(loadBackup(arena))
							{
								// After a restore, arenas.yml is written again so the restored
								// arenas persist.
								this.saveArenas();
								player.sendMessage(getColorShufflePrefix() + " Arena restored successfully!");
							}
							else
							{
								player.sendMessage(getColorShufflePrefix() + ChatColor.DARK_RED + " There was an error restoring the arena. Did you spell it correctly?");
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Builds a new YamlConfiguration on each call, so arenas.yml ends up holding exactly the
	 * arenas in the map under arenas.<name>. Floor and sign blocks use integer block coordinates.
	 * Each mat becomes one string with ';' after every block, e.g. "world,1,64,2;world,2,64,2;".
	 * The spawn keeps full precision plus pitch and yaw.
	 */
	public void saveArenas()
	{
		File arenafile = new File(this.getDataFolder(), "arenas.yml");

		try {
			YamlConfiguration config = new YamlConfiguration();
			Enumeration<CSArena> arenaelements = arenas.elements();
			while(arenaelements.hasMoreElements())
			{
				CSArena arena = arenaelements.nextElement();
				ArrayList<String> floorblocks = new ArrayList<String>();
				for(Location loc: arena.getArenaBlocks())
				{
					floorblocks.add(getStringFromBlockLocation(loc));
				}
				// Keys use the original name casing, which loadArenas reads back as the arena
				// name.
				config.set("arenas." + arena.getArenaName() + ".floorblocks", floorblocks);
				ArrayList<String> mattlist = new ArrayList<String>();
				for(CSMat matt : arena.getMats())
				{
					StringBuilder matlocations = new StringBuilder();
					for(Location loc : matt.getBlocks())
					{
						matlocations.append(getStringFromBlockLocation(loc) + ";");
					}
					mattlist.add(matlocations.toString());
				}
				config.set("arenas." + arena.getArenaName() + ".mats", mattlist);
				ArrayList<String> signblocks = new ArrayList<String>();
				for(Location loc: arena.getSignBlocks())
				{
					signblocks.add(getStringFromBlockLocation(loc));
				}
				config.set("arenas." + arena.getArenaName() + ".signblocks", signblocks);
				ArrayList<String> colorlist = new ArrayList<String>();
				for(DyeColor color: arena.getAllowedColors())
				{
					colorlist.add(color.name());
				}
				config.set("arenas." + arena.getArenaName() + ".colorlist", colorlist);
				config.set("arenas." + arena.getArenaName() + ".spawn", getStringFromLocation(arena.getSpawnPoint()));
				
				config.set("arenas." + arena.getArenaName() + ".firstroundticks", arena.getFirstRoundTicks());
				config.set("arenas." + arena.getArenaName() + ".decayvalue", arena.getDecay());
				config.set("arenas." + arena.getArenaName() + ".floorcolor", arena.getFloorColor().name());
			}
			// On an IOException the stack trace is printed and callers are not told that the save
			// failed.
			config.save(arenafile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each arena's status signs and player signs to signs.yml. A player sign is stored as
	 * "world,x,y,z;id", which the loaders split on ';'.
	 */
	public void saveSigns()
	{
		File signfile = new File(this.getDataFolder(), "signs.yml");

		try {
			YamlConfiguration config = new YamlConfiguration();
			// With no arenas it returns before saving, so an existing signs.yml is left as it was.
			if(arenas.size() == 0)
			{
				return;
			}
			Enumeration<CSArena> arenaelements = arenas.elements();
			while(arenaelements.hasMoreElements())
			{
				CSArena arena = arenaelements.nextElement();
				ArrayList<String> joinsigns = new ArrayList<String>();
				for(Location loc: arena.getStatussigns())
				{
					joinsigns.add(getStringFromBlockLocation(loc));
				}
				config.set("signs." + arena.getArenaName() + ".joinsigns", joinsigns);
				ArrayList<String> playersigns = new ArrayList<String>();
				for(PlayerSign psign : arena.getPlayerSigns())
				{
					playersigns.add(getStringFromBlockLocation(psign.getLocation()) + ";" + psign.getSignid());
				}
				config.set("signs." + arena.getArenaName() + ".playersigns", playersigns);
			}
			config.save(signfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs in two phases. arenas.yml builds the arenas, and then signs.yml replaces the sign lists
	 * of arenas that were registered.
	 */
	public void loadArenas()
	{
		File arenafile = new File(this.getDataFolder(), "arenas.yml");

		if(arenafile.exists())
		{
			try {
				YamlConfiguration config = new YamlConfiguration();
				config.load(arenafile);
				ConfigurationSection arenasection = config.getConfigurationSection("arenas");
				// A missing "arenas" section returns before the map is cleared and before
				// signs.yml is read.
				if(arenasection == null) return;
				// The map is cleared only after a readable file with an arenas section is found,
				// so a reload replaces the arenas instead of merging them.
				arenas.clear();
				Set<String> arenakeys = arenasection.getKeys(false);
				for(String arenaname : arenakeys)
				{
					// Starts with an empty allowed-color list, which the colorlist entries then
					// fill.
					CSArena arena = new CSArena(this, arenaname, new ArrayList<DyeColor>());
					List<String> floorblocks = arenasection.getStringList(arenaname + ".floorblocks");
					for(String block : floorblocks)
					{
						Location loc = getLocationFromString(block);
						if(loc != null)
						{
							arena.addArenaBlock(loc);
						}
					}
					List<String> matblocks = arenasection.getStringList(arenaname + ".mats");
					for(String mat: matblocks)
					{
						// Java's split drops trailing empty strings, so the ';' after the last
						// block adds no extra entry. Blocks that fail to parse are left out of the
						// mat.
						String mblocks[] = mat.split(";");
						CSMat csmat = new CSMat();
						for(String block : mblocks)
						{
							Location loc = getLocationFromString(block);
							if(loc != null)
							{
								csmat.addBlock(loc);
							}
						}
						arena.addMat(csmat);
					}
					List<String> signblocks = arenasection.getStringList(arenaname + ".signblocks");
					for(String block : signblocks)
					{
						Location loc = getLocationFromString(block);
						if(loc != null)
						{
							arena.addSignBlock(loc);
						}
					}
					List<String> colorlist = arenasection.getStringList(arenaname + ".colorlist");
					for(String color : colorlist)
					{
						// Colors are stored by enum constant name, so a saved name maps back
						// through valueOf.
						DyeColor dcolor = DyeColor.valueOf(color);
						if(dcolor != null)
						{
							arena.addAllowedColor(dcolor);
						}
					}
					String spawn = arenasection.getString(arenaname + ".spawn");
					// The spawn string has six fields, so it is parsed with pitch and yaw.
					Location lspawn = getLocationFromString(spawn);
					if(lspawn != null)
					{
						arena.setSpawnPoint(lspawn);
					}

					// Sign entries found in the arena section are loaded here; the signs.yml phase
					// below clears and replaces them for every arena it lists.
					List<String> joinsigns = arenasection.getStringList(arenaname + ".joinsigns");
					if(joinsigns != null)
					{
						for(String block : joinsigns)
						{
							Location loc = getLocationFromString(block);
							if(loc != null)
							{
								arena.addStatussign(loc);
							}
						}
					}

					List<String> playersigns = arenasection.getStringList(arenaname + ".playersigns");
					if(playersigns != null)
					{
						for(String block : playersigns)
						{
							// Each entry is "location;id". An entry with no ';' part or a
							// non-numeric id throws inside the try and is skipped.
							String[] split = block.split(";");
							Location loc = getLocationFromString(split[0]);
							try {
								int id = Integer.parseInt(split[1]);
								if(loc != null)
								{
									arena.addPlayerSign(new PlayerSign(loc, id));
								}
							} catch(Exception e)
							{
								
							}
						}
					}

					// Each default is the value the new arena already holds, so missing keys keep
					// CSArena's own defaults.
					arena.setFirstRoundTicks(arenasection.getInt(arenaname + ".firstroundticks", arena.getFirstRoundTicks()));
					arena.setDecayValue(arenasection.getDouble(arenaname + ".decayvalue", arena.getDecay()));
					String floorcolor = arenasection.getString(arenaname + ".floorcolor", arena.getFloorColor().name());
					DyeColor fcolor = DyeColor.valueOf(floorcolor);
					if(fcolor != null)
					{
						arena.setFloorColor(fcolor);
					}

					// Arenas that fail isArenaReady are logged and left out of the registry; ready
					// ones are set to Waiting and registered under their lower-cased name.
					if(!arena.isArenaReady())
					{
						this.getLogger().severe("Unable to load arena \"" + arena.getArenaName() + "\" did you delete the world it was in?");
					}
					else
					{
						arena.setStatus(CSArena.Status.Waiting);
						arenas.put(arena.getArenaName().toLowerCase(), arena);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			}
		}

		File signfile = new File(this.getDataFolder(), "signs.yml");
		if(signfile.exists())
		{
			try {
				YamlConfiguration config = new YamlConfiguration();
				config.load(signfile);
				ConfigurationSection arenasection = config.getConfigurationSection("signs");
				// A missing "signs" section skips all sign loading without affecting the arenas
				// already loaded.
				if(arenasection == null) return;
				Set<String> arenakeys = arenasection.getKeys(false);
				for(String arenaname : arenakeys)
				{
					// Sign entries for arena names that were not registered above are ignored.
					CSArena arena = arenas.get(arenaname.toLowerCase());
					if(arena != null)
					{
						// Both lists are cleared first, so signs.yml fully replaces any signs
						// loaded from arenas.yml.
						arena.getStatussigns().clear();
						arena.getPlayerSigns().clear();

						List<String> joinsigns = arenasection.getStringList(arenaname + ".joinsigns");
						for(String block : joinsigns)
						{
							Location loc = getLocationFromString(block);
							if(loc != null)
							{
								arena.addStatussign(loc);
							}
						}

						List<String> playersigns = arenasection.getStringList(arenaname + ".playersigns");
						for(String block : playersigns)
						{
							// Player sign entries use the same "location;id" format as above, with
							// the same skip on a bad id.
							String[] split = block.split(";");
							Location loc = getLocationFromString(split[0]);
							try {
								int id = Integer.parseInt(split[1]);
								if(loc != null)
								{
									arena.addPlayerSign(new PlayerSign(loc, id));
								}
							} catch(Exception e)
							{

							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives integer block coordinates, e.g. "world,10,64,-3", for blocks where rotation does not
	 * matter.
	 */
	public String getStringFromBlockLocation(Location loc)
	{
		return loc.getWorld().getName() +
			"," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
	}

	/**
	 * Gives exact coordinates followed by pitch and then yaw, e.g.
	 * "world,10.5,64.0,-3.5,12.0,90.0"; getLocationFromString reads them back in that order.
	 */
	public String getStringFromLocation(Location loc)
	{
		return loc.getWorld().getName() +
				"," + loc.getX() + "," + loc.getY() + "," + loc.getZ() +
				"," + loc.getPitch() + "," + loc.getYaw();
	}

	/**
	 * Turns a status into a colored label; Started and Resetting both read "In Progress".
	 */
	public String arenaStatus(CSArena arena)
	{
		switch(arena.getStatus())
		{
		case Waiting:
			return ChatColor.GREEN + "Open";
		case Started:
		case Resetting:
			return ChatColor.GOLD + "In Progress";
		case Closed:
			return ChatColor.RED + "Closed";
		default:
			return ChatColor.GRAY + "Broken";
		}
	}

	/**
	 * Needs at least four fields and a world that is currently loaded, or it returns null. With
	 * exactly six fields, index 4 is pitch and index 5 is yaw, and they are passed in the
	 * constructor's (yaw, pitch) order. Any other count gives a Location with no rotation.
	 * "world,10,64,-3" gives (10.0, 64.0, -3.0), and any non-numeric field gives null.
	 */
	public Location getLocationFromString(String location)
	{
		String split[] = location.split(",");
		if(split.length > 3)
		{
			World world = getServer().getWorld(split[0]);
			if(world != null)
			{
				try {
					double x = Double.parseDouble(split[1]);
					double y = Double.parseDouble(split[2]);
					double z = Double.parseDouble(split[3]);
					if(split.length == 6)
					{
						float pitch = Float.parseFloat(split[4]);
						float yaw = Float.parseFloat(split[5]);

						return new Location(world, x, y, z, yaw, pitch);
					} else {
						return new Location(world, x, y, z);
					}
				} catch(NumberFormatException e)
				{
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Reads one backup file with the same parsing as loadArenas, but it does not clear the
	 * registry. A ready arena is added and replaces any entry with the same lower-cased name. It
	 * returns true once the file is parsed, even if no arena in it was ready, and false when the
	 * file or its arenas section is missing or cannot be read.
	 */
	public boolean loadBackup(String sarena)
	{
		File arenafile = new File(this.getDataFolder(), sarena.toLowerCase() + ".yml");

		if(arenafile.exists())
		{
			try {
				YamlConfiguration config = new YamlConfiguration();
				config.load(arenafile);
				ConfigurationSection arenasection = config.getConfigurationSection("arenas");
				if(arenasection == null) return false;

				Set<String> arenakeys = arenasection.getKeys(false);
				for(String arenaname : arenakeys)
				{
					CSArena arena = new CSArena(this, arenaname, new ArrayList<DyeColor>());
					List<String> floorblocks = arenasection.getStringList(arenaname + ".floorblocks");
					for(String block : floorblocks)
					{
						Location loc = getLocationFromString(block);
						if(loc != null)
						{
							arena.addArenaBlock(loc);
						}
					}
					List<String> matblocks = arenasection.getStringList(arenaname + ".mats");
					for(String mat: matblocks)
					{
						String mblocks[] = mat.split(";");
						CSMat csmat = new CSMat();
						for(String block : mblocks)
						{
							Location loc = getLocationFromString(block);
							if(loc != null)
							{
								csmat.addBlock(loc);
							}
						}
						arena.addMat(csmat);
					}
					List<String> signblocks = arenasection.getStringList(arenaname + ".signblocks");
					for(String block : signblocks)
					{
						Location loc = getLocationFromString(block);
						if(loc != null)
						{
							arena.addSignBlock(loc);
						}
					}
					List<String> colorlist = arenasection.getStringList(arenaname + ".colorlist");
					for(String color : colorlist)
					{
						DyeColor dcolor = DyeColor.valueOf(color);
						if(dcolor != null)
						{
							arena.addAllowedColor(dcolor);
						}
					}
					String spawn = arenasection.getString(arenaname + ".spawn");
					Location lspawn = getLocationFromString(spawn);
					if(lspawn != null)
					{
						arena.setSpawnPoint(lspawn);
					}

					List<String> joinsigns = arenasection.getStringList(arenaname + ".joinsigns");
					if(joinsigns != null)
					{
						for(String block : joinsigns)
						{
							Location loc = getLocationFromString(block);
							if(loc != null)
							{
								arena.addStatussign(loc);
							}
						}
					}

					List<String> playersigns = arenasection.getStringList(arenaname + ".playersigns");
					if(playersigns != null)
					{
						for(String block : playersigns)
						{
							String[] split = block.split(";");
							Location loc = getLocationFromString(split[0]);
							try {
								int id = Integer.parseInt(split[1]);
								if(loc != null)
								{
									arena.addPlayerSign(new PlayerSign(loc, id));
								}
							} catch(Exception e)
							{

							}
						}
					}

					arena.setFirstRoundTicks(arenasection.getInt(arenaname + ".firstroundticks", arena.getFirstRoundTicks()));
					arena.setDecayValue(arenasection.getDouble(arenaname + ".decayvalue", arena.getDecay()));
					String floorcolor = arenasection.getString(arenaname + ".floorcolor", arena.getFloorColor().name());
					DyeColor fcolor = DyeColor.valueOf(floorcolor);
					if(fcolor != null)
					{
						arena.setFloorColor(fcolor);
					}

					if(!arena.isArenaReady())
					{
						this.getLogger().severe("Unable to load arena \"" + arena.getArenaName() + "\" did you delete the world it was in?");
					}
					else
					{
						arena.setStatus(CSArena.Status.Waiting);
						arenas.put(arena.getArenaName().toLowerCase(), arena);
					}
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes one arena in the arenas.yml layout so loadBackup can read it back. It picks the first
	 * free name: name.yml, then name1.yml, name2.yml and so on. If red.yml and red1.yml exist, the
	 * loop checks red1, raises i to 2, finds red2.yml free and writes there.
	 */
	public String backupArena(CSArena arena)
	{
		File arenafile = new File(this.getDataFolder(), arena.getArenaName().toLowerCase() + ".yml");
		int i = 1;
		while(arenafile.exists() == true)
		{
			arenafile = new File(this.getDataFolder(), arena.getArenaName().toLowerCase() + String.valueOf(i) + ".yml");
			i++;
		}
		
		try {
			YamlConfiguration config = new YamlConfiguration();
			ArrayList<String> floorblocks = new ArrayList<String>();
			for(Location loc: arena.getArenaBlocks())
			{
				floorblocks.add(getStringFromBlockLocation(loc));
			}
			config.set("arenas." + arena.getArenaName() + ".floorblocks", floorblocks);
			ArrayList<String> mattlist = new ArrayList<String>();
			for(CSMat matt : arena.getMats())
			{
				StringBuilder matlocations = new StringBuilder();
				for(Location loc : matt.getBlocks())
				{
					matlocations.append(getStringFromBlockLocation(loc) + ";");
				}
				mattlist.add(matlocations.toString());
			}
			config.set("arenas." + arena.getArenaName() + ".mats", mattlist);
			ArrayList<String> signblocks = new ArrayList<String>();
			for(Location loc: arena.getSignBlocks())
			{
				signblocks.add(getStringFromBlockLocation(loc));
			}
			config.set("arenas." + arena.getArenaName() + ".signblocks", signblocks);
			ArrayList<String> colorlist = new ArrayList<String>();
			for(DyeColor color: arena.getAllowedColors())
			{
				colorlist.add(color.name());
			}
			config.set("arenas." + arena.getArenaName() + ".colorlist", colorlist);
			config.set("arenas." + arena.getArenaName() + ".spawn", getStringFromLocation(arena.getSpawnPoint()));

			config.set("arenas." + arena.getArenaName() + ".firstroundticks", arena.getFirstRoundTicks());
			config.set("arenas." + arena.getArenaName() + ".decayvalue", arena.getDecay());
			config.set("arenas." + arena.getArenaName() + ".floorcolor", arena.getFloorColor().name());
			config.save(arenafile);
			// Returns the file name with ".yml", e.g. "red2.yml"; restore takes the name without
			// the extension because loadBackup adds it.
			return arenafile.getName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
