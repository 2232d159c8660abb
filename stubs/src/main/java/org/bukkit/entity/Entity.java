// Stand-in for the Bukkit server API: a thing in a world, with its location and metadata.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Entity {
	public Location location;
	HashMap<String, FixedMetadataValue> metadata = new HashMap<String, FixedMetadataValue>();

	public Entity(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public boolean hasMetadata(String key) {
		return metadata.containsKey(key);
	}

	public List<FixedMetadataValue> getMetadata(String key) {
		List<FixedMetadataValue> values = new ArrayList<FixedMetadataValue>();
		if (metadata.containsKey(key))
			values.add(metadata.get(key));
		return values;
	}

	public void setMetadata(String key, FixedMetadataValue value) {
		metadata.put(key, value);
	}

	/**
	 * The plugin is ignored and one value is kept per key, whereas Bukkit keeps and removes values
	 * per plugin.
	 */
	public void removeMetadata(String key, JavaPlugin plugin) {
		metadata.remove(key);
	}
}
