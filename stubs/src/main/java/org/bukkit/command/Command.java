// Stand-in for the Bukkit server API: a command that plugin.yml names.
package org.bukkit.command;

public class Command {
	String label;

	public Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
