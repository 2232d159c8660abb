/*
 * Enforces arena rules for players carrying "CSArena" metadata and manages ColorShuffle signs.
 * Several handlers simply cancel item, block and hunger events for marked players. The damage,
 * teleport and quit handlers read the metadata's first value as an arena name, look it up
 * lowercased in plugin.arenas, and pass the player to the arena. When no arena matches, they drop
 * the stale metadata instead. The sign handlers turn typed "[csarena]", "[colorshuffle]" and
 * "[csstatus]" signs into formatted join or status signs, register their locations with the arena
 * and persist them through plugin.saveSigns(). Right-clicking a join sign runs the join command.
 */
package com.ralvivia.colorshuffle;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class CSListener implements Listener {

    /**
     * Shared plugin instance, used for the arena and setup maps, the chat prefix, arena status
     * text and sign saving.
     */
    ColorShuffle plugin;

    public CSListener(ColorShuffle plugin) {
        this.plugin = plugin;
    }

    /**
     * Arena players cannot drop items; ignoreCancelled makes this and similar handlers skip events
     * that are already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void itemDrop(PlayerDropItemEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            event.setCancelled(true);
        }
    }

    /**
     * The clicker is checked as a Player before its metadata is read; other clickers pass through
     * untouched.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void itemMove(InventoryInteractEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            if (event.getWhoClicked().hasMetadata("CSArena")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void itemPickup(PlayerPickupItemEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            event.setCancelled(true);
        }
    }

    /**
     * Arena players can neither place blocks nor, in the next handler, break them.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void blockPlace(BlockPlaceEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void blockBreak(BlockBreakEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            event.setCancelled(true);
        }
    }

    /**
     * While plugin.setups holds an entry under the player's name, each chat line goes to that
     * setup object, and its boolean result decides whether the chat event is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerChat(PlayerChatEvent event) {
        if (plugin.setups.containsKey(event.getPlayer().getName())) {
            CSArenaSetup setup = plugin.setups.get(event.getPlayer().getName());
            event.setCancelled(setup.messageRecieved(event.getMessage()));
        }
    }

    /**
     * A hit that would bring health to zero or below, or any damage taken at Y 0 or lower, counts
     * as a death. For example, 4 health and 6 damage gives -2, so the arena handles the loss and
     * the event is cancelled, so the server never applies the damage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeath(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (player.hasMetadata("CSArena")) {
                if (player.getHealth() - event.getDamage() <= 0 || player.getLocation().getY() <= 0) {
                    // The first metadata value holds the arena name, and it is lowercased before
                    // the lookup in plugin.arenas.
                    String arenaname = player.getMetadata("CSArena").get(0).asString();
                    CSArena arena = plugin.arenas.get(arenaname.toLowerCase());
                    if (arena != null) {
                        arena.playerDied(player);
                        // Sent after playerDied, so the round shown is the value the arena reports
                        // once the player has been handled.
                        plugin.getServer().broadcastMessage(plugin.getColorShufflePrefix() + " " + player.getDisplayName() + " fell in round " + arena.getRound() + " in arena " + arena.getArenaName());
                    } else {
                        // No arena has that name, so the metadata is removed and later events
                        // ignore the player.
                        player.removeMetadata("CSArena", plugin);
                    }
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Right-clicking a sign whose first line is the gold ColorShuffle title makes the player run
     * the join command for the arena named on its third line.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getClickedBlock() != null && event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getState() instanceof Sign) {
            Sign sign = (Sign) event.getClickedBlock().getState();
            if (sign.getLine(0).equals(ChatColor.GOLD + "ColorShuffle")) {
                // onSignPlace writes this line as a color code followed by the arena name.
                // substring(2) strips the two-character code, so DARK_AQUA plus "Arena1" yields
                // "Arena1".
                String arenaname = sign.getLine(2).substring(2);
                event.getPlayer().performCommand("color join " + arenaname);
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            Player player = event.getPlayer();
            String arenaname = player.getMetadata("CSArena").get(0).asString();
            CSArena arena = plugin.arenas.get(arenaname.toLowerCase());
            if (arena != null) {
                // A teleport counts as quitting only when the arena's round is non-zero; at round
                // 0 the player is left alone.
                if (arena.getRound() != 0) {
                    arena.playerDied(player);
                    plugin.getServer().broadcastMessage(plugin.getColorShufflePrefix() + " " + player.getDisplayName() + " quit in round " + arena.getRound() + " in arena " + arena.getArenaName());
                }
            } else {
                player.removeMetadata("CSArena", plugin);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHunger(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player) {
            if (event.getEntity().hasMetadata("CSArena")) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Runs at LOWEST, so it acts before other handlers of the quit. A player marked CSArena goes
     * to playerDied. A player marked only CSJoined goes to removePlayer, and the CSJoined marker
     * is cleared even if the arena no longer exists.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLogout(PlayerQuitEvent event) {
        if (event.getPlayer().hasMetadata("CSArena")) {
            Player player = event.getPlayer();
            String arenaname = player.getMetadata("CSArena").get(0).asString();
            CSArena arena = plugin.arenas.get(arenaname.toLowerCase());
            if (arena != null) {
                arena.playerDied(player);
            } else {
                player.removeMetadata("CSArena", plugin);
            }
        } else if (event.getPlayer().hasMetadata("CSJoined")) {
            Player player = event.getPlayer();
            CSArena arena = plugin.arenas.get(player.getMetadata("CSJoined").get(0).asString().toLowerCase());
            if (arena != null) {
                arena.removePlayer(player);
            }
            player.removeMetadata("CSJoined", plugin);
        }
    }

    /**
     * Only players with colorshuffle.setup may break a sign with the ColorShuffle title; anyone
     * else has the break cancelled. An allowed break removes the location from the arena's status
     * signs and saves the sign list.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSignBreak(BlockBreakEvent event) {
        if (event.getBlock().getState() instanceof Sign) {
            Sign sign = (Sign) event.getBlock().getState();
            if (sign.getLine(0).equals(ChatColor.GOLD + "ColorShuffle")) {
                if (event.getPlayer().hasPermission("colorshuffle.setup")) {
                    String arenaname = sign.getLine(2).substring(2);
                    CSArena arena = plugin.arenas.get(arenaname.toLowerCase());
                    if (arena != null) {
                        arena.getStatussigns().remove(event.getBlock().getLocation());
                        plugin.saveSigns();
                    }
                } else {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Only players with colorshuffle.setup get their sign converted; for anyone else the text
     * stays as typed. Line two names the arena, which is matched lowercased.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSignPlace(SignChangeEvent event) {
        String[] signlines = event.getLines();
        if (signlines[0].equals("[csarena]") || signlines[0].equals("[colorshuffle]")) {
            if (event.getPlayer().hasPermission("colorshuffle.setup")) {
                CSArena arena = plugin.arenas.get(signlines[1].toLowerCase());
                if (arena != null) {
                    // The typed text is replaced with the title, a separator, the arena's own name
                    // in DARK_AQUA and its current status. The click and break handlers later read
                    // the title and the name back from these lines.
                    event.setLine(0, ChatColor.GOLD + "ColorShuffle");
                    event.setLine(1, ChatColor.BOLD + "*************");
                    event.setLine(2, ChatColor.DARK_AQUA + arena.getArenaName());
                    event.setLine(3, plugin.arenaStatus(arena));
                    arena.addStatussign(event.getBlock().getLocation());
                    plugin.saveSigns();
                } else {
                    // This title has no gold color, so the click and break handlers do not treat
                    // the sign as a ColorShuffle sign.
                    event.setLine(0, "ColorShuffle");
                    event.setLine(1, ChatColor.BOLD + "Unknown Arena");
                    event.setLine(2, "Please try");
                    event.setLine(3, "again");
                }
            }
        } else if (signlines[0].equals("[csstatus]")) {
            if (event.getPlayer().hasPermission("colorshuffle.setup")) {
                CSArena arena = plugin.arenas.get(signlines[1].toLowerCase());
                int id = 0;
                try {
                    // Line three is a 1-based slot number, so "3" gives index 2; text that is not
                    // a number leaves the index at 0.
                    id = Integer.parseInt(signlines[2].trim()) - 1;
                } catch (NumberFormatException nfe) {
                }
                if (arena != null) {
                    arena.addPlayerSign(new PlayerSign(event.getBlock().getLocation(), id));
                    plugin.saveSigns();
                    // The arena's current sign texts are fetched, and the new sign shows the four
                    // lines for its slot straight away.
                    String[][] lines = arena.updateSigns();
                    event.setLine(0, lines[id][0]);
                    event.setLine(1, lines[id][1]);
                    event.setLine(2, lines[id][2]);
                    event.setLine(3, lines[id][3]);
                } else {
                    event.setLine(0, "ColorShuffle");
                    event.setLine(1, ChatColor.BOLD + "Unknown Arena");
                    event.setLine(2, "Please try");
                    event.setLine(3, "again");
                }
            }
        }
    }

    /**
     * A falling wool block landing in air is cancelled and its entity removed, so the falling wool
     * never turns into a placed block.
     */
    @EventHandler
    public void onFallingBlockLand(EntityChangeBlockEvent event) {
        if (event.getEntity() instanceof FallingBlock) {
            FallingBlock fallingBlock = (FallingBlock) event.getEntity();
            if (fallingBlock.getMaterial() == Material.WOOL && event.getBlock().getType() == Material.AIR) {
                event.setCancelled(true);
                fallingBlock.remove();
            }
        }
    }
}
