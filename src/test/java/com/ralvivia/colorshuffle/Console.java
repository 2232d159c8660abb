package com.ralvivia.colorshuffle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.ConsoleHost;

/**
 * Wraps a ConsoleHost and captures all it prints as UTF-8 text.
 */
public class Console {
	// a 10 by 10 arena of white carpet on ice, an orange and a lime pad, three sign blocks, built by the admin through the wizard
	static final String[] ARENA = { "fill 0 9 0 9 9 9 ice", "fill 0 10 0 9 10 9 carpet 0", "fill 0 10 0 1 10 1 carpet 1", "fill 7 10 7 8 10 8 carpet 5",
			"fill 4 9 9 6 9 9 stained_clay 12", "fill 4 10 9 6 10 9 air", "login admin op", "admin /color setup", "admin chat Arena1", "admin chat pink2",
			"admin chat white", "admin walk 0 8 0", "admin chat ready", "admin walk 9 11 9", "admin chat ready", "admin chat orange, lime", "admin walk 5 11 5",
			"admin chat spawn", "admin chat finished", "admin walk 0 65 0", "admin sign 20 65 0 [csarena]|arena1" };

	ConsoleHost host;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	public Console(File folder) throws Exception {
		host = new ConsoleHost(folder, new PrintStream(out, true, "UTF-8"));
	}

	public String run(String... lines) throws Exception {
		// Cleared first, so the result holds only what these lines printed.
		out.reset();
		for (String line : lines)
			host.run(line);
		return out.toString("UTF-8");
	}

	// the type, data and lines of a block, as the host's look prints them
	public String look(int x, int y, int z) throws Exception {
		String seen = run("look " + x + " " + y + " " + z).trim();
		return seen.substring(seen.indexOf(": ") + 2);
	}
}
