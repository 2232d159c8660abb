// Stand-in for the Bukkit server API: a value that a plug-in keeps on an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
	Object value;

	public FixedMetadataValue(JavaPlugin plugin, Object value) {
		this.value = value;
	}

	public String asString() {
		return String.valueOf(value);
	}
}
