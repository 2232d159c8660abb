// Stand-in for the Bukkit server API: the base of a plug-in, with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
	Server server;
	File dataFolder;
	YamlConfiguration config;

	public void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return Logger.getLogger(getClass().getSimpleName());
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			// Only the file in the data folder is read; Bukkit also takes defaults from the
			// config.yml bundled in the plug-in jar.
			config = new YamlConfiguration();
			File file = new File(dataFolder, "config.yml");
			try {
				if (file.exists())
					config.load(file);
			} catch (Exception e) {
				getLogger().severe("Unable to read " + file + ": " + e.getMessage());
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			config.save(new File(dataFolder, "config.yml"));
		} catch (Exception e) {
			getLogger().severe("Unable to save config.yml: " + e.getMessage());
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
