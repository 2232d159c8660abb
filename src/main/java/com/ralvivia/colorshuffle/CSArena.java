/*
 * Runs one ColorShuffle arena: it keeps the layout (floor carpet, colour pads, sign blocks,
 * spawn), a queue of waiting players and the players in a game with where each stood before. The
 * first join while Waiting schedules a CSStarter; startGame moves the queue into the game, and
 * scheduled tasks then alternate nextRound, which rebuilds the floor and calls a colour, with
 * dropFloor, which removes the floor and each pad block not of that colour. playerDied takes
 * players out, and when the last one leaves the floor is rebuilt, the rank signs are rewritten and
 * the arena is set Waiting again.
 */
package com.ralvivia.colorshuffle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class CSArena {
	public enum Status { Waiting, Started, Resetting, Closed }

	ColorShuffle plugin;
	String arenaname;
	/**
	 * Closed until something sets it otherwise; addPlayer accepts players only while Waiting, and
	 * the scheduled round tasks act only while Started.
	 */
	Status status = Status.Closed;
	ArrayList<DyeColor> allowedcolors;
	ArrayList<Location> arenablocks = new ArrayList<Location>();
	ArrayList<CSMat> mats = new ArrayList<CSMat>();
	ArrayList<Location> signblocks = new ArrayList<Location>();
	ArrayList<Location> statussigns = new ArrayList<Location>();
	ArrayList<PlayerSign> playersigns = new ArrayList<PlayerSign>();
	ArrayList<Player> players = new ArrayList<Player>();
	/**
	 * Players in the current game, each mapped to where they stood before it began, so sendBack
	 * can return them there.
	 */
	HashMap<Player, Location> ingame = new HashMap<Player, Location>();
	/**
	 * Each player's name and the round they went out in, in order of leaving with the winner added
	 * last; updateSigns reads it backwards.
	 */
	ArrayList<PlayerRank> ranks = new ArrayList<PlayerRank>();
	Location spawnpoint = null;
	/**
	 * Ticks between calling a colour and dropping the floor in round 1; each later round
	 * multiplies it by decay once more.
	 */
	int firstroundticks = 100;
	double decay = 0.9;
	DyeColor floorcolor = DyeColor.WHITE;
	DyeColor roundcolor = null;
	int round = 0;
	/**
	 * Counts started games so that tasks scheduled in an earlier game can tell they are stale.
	 */
	int game = 0;
	int startplayers = 0;
	/**
	 * Set by the first join so that later joins do not schedule a second CSStarter while it stays
	 * true.
	 */
	boolean countdownstarted = false;
	Random rand = new Random();

	public CSArena(ColorShuffle plugin, String name, ArrayList<DyeColor> allowedColors) {
		this.plugin = plugin;
		this.arenaname = name;
		this.allowedcolors = allowedColors;
	}

	public Status getStatus(){
		return status;
	}

	/**
	 * Closing returns every in-game player and empties the queue; the floor is rebuilt only if a
	 * game was running.
	 */
	public void setStatus(Status status){
		if(status == Status.Closed){
			// Iterates over a copy because sendBack removes each player from ingame while the loop
			// runs.
			for(Player player : new ArrayList<Player>(ingame.keySet()))
				sendBack(player, ChatColor.DARK_RED + " The arena has been closed, so you're back where you were before the game.");
			for(Player player : players)
				player.removeMetadata("CSJoined", plugin);
			players.clear();
			// Runs before the new status is stored, so this still sees the old one.
			if(this.status == Status.Started)
				resetArena();
		}
		this.status = status;
		for(Location loc : statussigns)
			writeStatus(loc);
	}

	void writeStatus(Location loc){
		if(loc.getBlock().getState() instanceof Sign){
			Sign sign = (Sign)loc.getBlock().getState();
			sign.setLine(2, ChatColor.DARK_AQUA + arenaname);
			sign.setLine(3, plugin.arenaStatus(this));
			sign.update();
		}
	}

	public String getArenaName(){
		return arenaname;
	}

	public void setArenaName(String name){
		arenaname = name;
		for(Location loc : statussigns)
			writeStatus(loc);
	}

	public boolean isArenaReady(){
		// Needs the spawn point, more than 10 floor blocks, at least 2 pads, at least 3 sign
		// blocks and at least 2 colours.
		return spawnpoint != null && arenablocks.size() > 10 && mats.size() > 1 && signblocks.size() > 2 && allowedcolors.size() >= 2;
	}

	public boolean addPlayer(Player player){
		// Returns false while not Waiting or when the player is already queued, so the caller can
		// tell the join failed.
		if(status != Status.Waiting || players.contains(player))
			return false;
		players.add(player);
		if(!countdownstarted){
			setCountDownStarted(true);
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new CSStarter(this, plugin), 0L);
		}
		return true;
	}

	public void removePlayer(Player player){
		players.remove(player);
	}

	public ArrayList<Player> getPlayers(){
		return players;
	}

	public void setCountDownStarted(boolean started){
		countdownstarted = started;
	}

	public void sendMessageToPlayers(String message){
		for(Player player : players)
			player.sendMessage(message);
		for(Player player : ingame.keySet())
			player.sendMessage(message);
	}

	public void startGame(){
		if(status != Status.Waiting || players.isEmpty())
			return;
		// Status becomes Started before anyone moves, which rewrites the status signs and stops
		// further joins.
		setStatus(Status.Started);
		round = 0;
		// A new game number makes any task still pending from an earlier game return without
		// acting.
		game++;
		ranks.clear();
		startplayers = players.size();
		for(Player player : players){
			// The place the player leaves from is stored before the teleport, for sendBack.
			ingame.put(player, player.getLocation());
			player.removeMetadata("CSJoined", plugin);
			player.setMetadata("CSArena", new FixedMetadataValue(plugin, arenaname));
			player.teleport(spawnpoint);
		}
		players.clear();
		sendMessageToPlayers(plugin.getColorShufflePrefix() + ChatColor.GOLD + " Let the game begin! When a color is called, get on a pad of that color before the floor drops.");
		schedule(false, 40);
	}

	void schedule(final boolean drop, long ticks){
		// Copied into a final local so the task can compare it with game when it fires.
		final int thisgame = game;
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run(){
				// A task fired after a close, or after a newer game began, does nothing, and since
				// it schedules nothing the old chain of rounds ends there.
				if(status != Status.Started || game != thisgame)
					return;
				if(drop)
					dropFloor();
				else
					nextRound();
			}
		}, ticks);
	}

	void nextRound(){
		round++;
		// The floor and pads are rebuilt before each call, so blocks dropped last round come back
		// and every pad draws a fresh colour.
		resetArena();
		roundcolor = allowedcolors.get(rand.nextInt(allowedcolors.size()));
		// Paints one random pad in the called colour, so a pad matches the call even when no pad
		// drew that colour.
		for(Location loc : mats.get(rand.nextInt(mats.size())).getBlocks())
			loc.getBlock().setData(roundcolor.getWoolData());
		for(Location loc : signblocks)
			loc.getBlock().setData(roundcolor.getWoolData());
		sendMessageToPlayers(plugin.getColorShufflePrefix() + ChatColor.RESET + " Round " + round + ": get on " + getColorFromWool(roundcolor) + roundcolor.toString().toLowerCase().replace("_", " ") + ChatColor.RESET + "!");
		// The wait shrinks each round: with 100 ticks and decay 0.9, round 1 waits 100, round 2
		// waits 90, and round 4 waits 72 because the cast drops the fraction of 72.9.
		schedule(true, (long)(firstroundticks * Math.pow(decay, round - 1)));
	}

	void dropFloor(){
		for(Location loc : arenablocks)
			dropBlock(loc);
		for(CSMat mat : mats){
			for(Location loc : mat.getBlocks()){
				// Pad blocks are kept or dropped by their data value alone.
				if(loc.getBlock().getData() != roundcolor.getWoolData())
					dropBlock(loc);
			}
		}
		schedule(false, 100);
	}

	void dropBlock(Location loc){
		Block carpet = loc.getBlock();
		// The falling block takes the carpet's data before the carpet and the ice under it are
		// cleared.
		if(plugin.showfallingblocks)
			loc.getWorld().spawnFallingBlock(loc, Material.WOOL, carpet.getData());
		carpet.setType(Material.AIR);
		carpet.getRelative(BlockFace.DOWN).setType(Material.AIR);
	}

	void resetArena(){
		for(Location loc : arenablocks)
			placeCarpet(loc, floorcolor);
		for(CSMat mat : mats){
			// One colour per pad, so each pad is a single colour, though two pads may share one.
			DyeColor color = allowedcolors.get(rand.nextInt(allowedcolors.size()));
			for(Location loc : mat.getBlocks())
				placeCarpet(loc, color);
		}
		for(Location loc : signblocks){
			loc.getBlock().setType(Material.STAINED_CLAY);
			// Between rounds the sign blocks show brown clay, data 12.
			loc.getBlock().setData(DyeColor.BROWN.getWoolData());
		}
	}

	void placeCarpet(Location loc, DyeColor color){
		// Ice goes under the carpet first, restoring what dropBlock removed.
		loc.getBlock().getRelative(BlockFace.DOWN).setType(Material.ICE);
		loc.getBlock().setType(Material.CARPET);
		loc.getBlock().setData(color.getWoolData());
	}

	public void playerDied(Player player){
		// Players not in a game are ignored, so a second call for the same player does nothing.
		if(!ingame.containsKey(player))
			return;
		ranks.add(new PlayerRank(player.getName(), round));
		sendBack(player, ChatColor.DARK_RED + " You're out! You're back where you were before the game.");
		// With one player left from a game that started with several, that player wins; a game
		// started alone has no winner and ends when its only player goes out.
		if(ingame.size() == 1 && startplayers > 1){
			Player winner = ingame.keySet().iterator().next();
			// The winner is added after the last loser, so updateSigns puts the winner at #1.
			ranks.add(new PlayerRank(winner.getName(), round));
			sendBack(winner, ChatColor.GOLD + " You won! You're back where you were before the game.");
			plugin.getServer().broadcastMessage(plugin.getColorShufflePrefix() + " " + winner.getDisplayName() + " won the game in arena " + arenaname + "!");
		}
		// setStatus rebuilds only on Closed, so the rebuild here is explicit, done while the
		// status signs read Resetting.
		if(ingame.isEmpty()){
			setStatus(Status.Resetting);
			resetArena();
			updateSigns();
			setStatus(Status.Waiting);
		}
	}

	/**
	 * The player must be in ingame: the stored place is removed from the map and used as the
	 * teleport target.
	 */
	void sendBack(Player player, String message){
		player.removeMetadata("CSArena", plugin);
		player.teleport(ingame.remove(player));
		player.sendMessage(plugin.getColorShufflePrefix() + message);
	}

	public int getRound(){
		return round;
	}

	public ArrayList<Location> getArenaBlocks(){
		return arenablocks;
	}

	public void addArenaBlock(Block block){
		arenablocks.add(block.getLocation());
	}

	public void addArenaBlock(Location loc){
		arenablocks.add(loc);
	}

	public ArrayList<CSMat> getMats(){
		return mats;
	}

	public void addMat(CSMat mat){
		mats.add(mat);
	}

	public ArrayList<Location> getSignBlocks(){
		return signblocks;
	}

	public void addSignBlock(Block block){
		signblocks.add(block.getLocation());
	}

	public void addSignBlock(Location loc){
		signblocks.add(loc);
	}

	public ArrayList<DyeColor> getAllowedColors(){
		return allowedcolors;
	}

	public void addAllowedColor(DyeColor color){
		allowedcolors.add(color);
	}

	public Location getSpawnPoint(){
		return spawnpoint;
	}

	public void setSpawnPoint(Location loc){
		spawnpoint = loc;
	}

	public int getFirstRoundTicks(){
		return firstroundticks;
	}

	public void setFirstRoundTicks(int ticks){
		firstroundticks = ticks;
	}

	public double getDecay(){
		return decay;
	}

	public void setDecayValue(double decay){
		this.decay = decay;
	}

	public DyeColor getFloorColor(){
		return floorcolor;
	}

	public void setFloorColor(DyeColor color){
		floorcolor = color;
	}

	public ArrayList<Location> getStatussigns(){
		return statussigns;
	}

	public void addStatussign(Location loc){
		statussigns.add(loc);
		writeStatus(loc);
	}

	public ArrayList<PlayerSign> getPlayerSigns(){
		return playersigns;
	}

	public void addPlayerSign(PlayerSign sign){
		playersigns.add(sign);
	}

	/**
	 * Gives the chat colour for the colour's name in the round message; WHITE and any colour not
	 * listed give WHITE.
	 */
	public ChatColor getColorFromWool(DyeColor color){
		switch(color){
			case BLACK: return ChatColor.BLACK;
			case BLUE: return ChatColor.DARK_BLUE;
			case BROWN: return ChatColor.BOLD;
			case CYAN: return ChatColor.AQUA;
			case GRAY: return ChatColor.DARK_GRAY;
			case GREEN: return ChatColor.DARK_GREEN;
			case LIGHT_BLUE: return ChatColor.BLUE;
			case LIME: return ChatColor.GREEN;
			case MAGENTA: return ChatColor.LIGHT_PURPLE;
			case ORANGE: return ChatColor.GOLD;
			case PINK: return ChatColor.RED;
			case PURPLE: return ChatColor.DARK_PURPLE;
			case RED: return ChatColor.DARK_RED;
			case SILVER: return ChatColor.GRAY;
			case YELLOW: return ChatColor.YELLOW;
			default: return ChatColor.WHITE;
		}
	}

	/**
	 * Builds four sign lines per place, writes them to each player sign whose block still holds a
	 * sign, and returns them.
	 */
	public String[][] updateSigns(){
		int places = ranks.size();
		for(PlayerSign psign : playersigns)
			places = Math.max(places, psign.getSignid() + 1);
		String[][] lines = new String[places][];
		for(int i = 0; i < places; i++){
			lines[i] = new String[]{ ChatColor.DARK_AQUA + arenaname, ChatColor.GOLD + "#" + (i + 1), "", "" };
			if(i < ranks.size()){
				// Places count from the end of ranks: after bob then alice are added, #1 is alice
				// and #2 is bob.
				PlayerRank rank = ranks.get(ranks.size() - 1 - i);
				lines[i][2] = rank.getPlayer();
				lines[i][3] = "Round " + rank.getRound();
			}
		}
		for(PlayerSign psign : playersigns){
			// Negative sign ids have no place and are skipped.
			if(psign.getSignid() >= 0 && psign.getLocation().getBlock().getState() instanceof Sign){
				Sign sign = (Sign)psign.getLocation().getBlock().getState();
				for(int i = 0; i < 4; i++)
					sign.setLine(i, lines[psign.getSignid()][i]);
				sign.update();
			}
		}
		return lines;
	}
}
