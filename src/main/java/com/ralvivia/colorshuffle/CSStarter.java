/*
 * Runs an arena's start countdown as a task that reschedules itself. It announces 30, 10, 5, 4, 3,
 * 2 and 1 seconds left, then starts the game if any players remain. The same instance is
 * rescheduled each time, so timeleft carries the stage between runs; it is counted in server
 * ticks, 20 per second.
 */
package com.ralvivia.colorshuffle;

import org.bukkit.Bukkit;

public class CSStarter implements Runnable {

    CSArena arena;
    ColorShuffle plugin;
    /**
     * Starts at 600 ticks, which is 30 seconds, so the first run announces 30 seconds left.
     */
    int timeleft = 600;

    public CSStarter(CSArena arena, ColorShuffle plugin) {
        this.arena = arena;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Each case announces its value, sets timeleft to the next stage and reschedules after the
        // gap in ticks: 600 to 200 waits 400, 200 to 100 waits 100, then each step waits 20 down
        // to 0.
        switch (timeleft) {
            case 600:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 30 seconds left until the start of the game.");
                timeleft = 200;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 400L);
                break;
            case 200:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 10 seconds left until the start of the game.");
                timeleft = 100;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 100L);
                break;
            case 100:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 5 seconds left until the start of the game.");
                timeleft = 80;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 20L);
                break;
            case 80:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 4 seconds left until the start of the game.");
                timeleft = 60;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 20L);
                break;
            case 60:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 3 seconds left until the start of the game.");
                timeleft = 40;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 20L);
                break;
            case 40:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 2 seconds left until the start of the game.");
                timeleft = 20;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 20L);
                break;
            case 20:
                arena.sendMessageToPlayers(plugin.getColorShufflePrefix() + " 1 second left until the start of the game.");
                timeleft = 0;
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, 20L);
                break;
            // Reached at 0, or at any value not listed. The game starts only if the arena still
            // has players, and the countdown flag is cleared either way.
            default:
                if (arena.getPlayers().size() > 0) {
                    arena.startGame();
                }
                arena.setCountDownStarted(false);
                break;
        }
    }
}
