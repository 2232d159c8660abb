// Stand-in for the Bukkit server API: runs each task when its tick comes, the soonest one tick on.
package org.bukkit.scheduler;

import java.util.ArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	long tick;
	ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	ArrayList<Long> due = new ArrayList<Long>();

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(task);
		due.add(tick + Math.max(delay, 1));
	}

	public void tick() {
		tick++;
		for (int i = 0; i < tasks.size(); i++) {
			if (due.get(i) <= tick) {
				due.remove(i);
				tasks.remove(i--).run();
			}
		}
	}
}
