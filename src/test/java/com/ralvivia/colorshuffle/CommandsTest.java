/*
 * Drives the plugin's commands through a Console over a temporary server folder, with a fresh
 * Console for each test. Most tests first build Arena1 through the wizard with Console.ARENA, then
 * check the chat output, the YAML files under plugins/ColorShuffle and blocks read back with look.
 * reload restarts the plugin against the same files to show what persists.
 */
package com.ralvivia.colorshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Console console;

	@Before
	public void start() throws Exception {
		console = new Console(folder.getRoot());
	}

	/**
	 * A file the plugin keeps in its data folder inside the temporary server root.
	 */
	File data(String name) {
		return new File(folder.getRoot(), "plugins/ColorShuffle/" + name);
	}

	@Test
	public void wizardBuildsAnArena() throws Exception {
		// Console.ARENA answers pink2 where a colour is asked, which the wizard rejects before
		// taking white; 89 is the 100 carpets of the 10 by 10 fill less the 8 in the two 2 by 2
		// pads and the 3 cleared to air above the clay.
		String out = console.run(Console.ARENA);
		assertTrue(out.contains("pink2 is NOT a valid color"));
		assertTrue(out.contains("There are 89 blocks of arena carpet, 2 color pads and 3 sign blocks registered."));
		assertTrue(out.contains("You hit the max number of colors for this arena"));
		assertTrue(out.contains("Phew, you made it!"));
		assertTrue(data("arenas.yml").exists());
		assertTrue(data("arena1.yml").exists());
		assertTrue(console.run("admin /color list").contains("Arena list: Arena1"));
	}

	@Test
	public void wizardRefusesTooFewBlocksAndAborts() throws Exception {
		String out = console.run("login admin op", "admin /color setup", "admin chat Empty", "admin chat white", "admin walk 0 8 0", "admin chat ready",
				"admin walk 3 11 3", "admin chat ready");
		assertTrue(out.contains("we found 0 blocks of arena, 0 color pads and 0 sign blocks."));
		assertTrue(console.run("admin chat abort").contains("abandoning arena creation"));
		// Only the plain chat line comes back, so after abort the wizard no longer takes the
		// admin's chat.
		assertEquals("[admin] <admin> hello\n", console.run("admin chat hello"));
	}

	@Test
	public void colorWithoutArgumentOrPermission() throws Exception {
		assertTrue(console.run("login bob", "bob /color").contains("Oops! to join arena do /color join [arena]"));
		// bob has no op, so setup answers with the command usage instead of starting the wizard.
		assertTrue(console.run("bob /color setup").startsWith("[bob] /color join|leave"));
	}

	@Test
	public void togglefallingblocksIsSavedToConfig() throws Exception {
		// The toggle is written to config.yml at once and outlives reload: toggling again after
		// reload turns falling back on.
		assertTrue(console.run("login admin op", "admin /color togglefallingblocks").contains("Block falling has been turned off."));
		assertTrue(new String(Files.readAllBytes(data("config.yml").toPath()), StandardCharsets.UTF_8).contains("ShowFallingBlocks: false"));
		console.run("reload");
		assertTrue(console.run("admin /color togglefallingblocks").contains("Block falling has been turned on."));
	}

	@Test
	public void closeOpenRenameDelete() throws Exception {
		console.run(Console.ARENA);
		// The wizard leaves the arena open, so delete is refused and open fails until it is
		// closed; the status sign at 20 65 0 follows each change.
		assertTrue(console.run("admin /color delete arena1").contains("You have to close an arena before editing it!"));
		assertTrue(console.run("admin /color open arena1").contains("Unable to open the arena"));
		assertTrue(console.run("admin /color close arena1").contains("Arena successfully closed."));
		assertTrue(console.look(20, 65, 0).endsWith("|Closed"));
		assertTrue(console.run("admin /color open arena1").contains("Arena successfully opened."));
		assertTrue(console.run("admin /color close").contains("You need to specify an arena to close."));
		assertTrue(console.run("admin /color rename arena1 Pit").contains("Arena1 successfully renamed to Pit"));
		console.run("reload");
		assertEquals("SIGN_POST 0 ColorShuffle|*************|Pit|Open", console.look(20, 65, 0));
		assertTrue(console.run("admin /color open arena1").contains("I couldn't find an arena with that name"));
		console.run("admin /color close pit");
		assertTrue(console.run("admin /color delete pit").contains("Arena successfully removed."));
		assertEquals("[admin] [ColorShuffle] Arena list: \n", console.run("admin /color list"));
		assertEquals("[admin] [ColorShuffle] Arena list: \n", console.run("reload", "admin /color list"));
	}

	@Test
	public void backupAndRestore() throws Exception {
		console.run(Console.ARENA);
		// The backup file is the arena name with 1 added; restore takes a file name without .yml,
		// and a missing file and a malformed one give the same error.
		assertTrue(console.run("admin /color backup arena1").contains("Arena backed up successfully to file: arena11.yml."));
		console.run("admin /color close arena1", "admin /color delete arena1");
		assertTrue(console.run("admin /color restore arena11").contains("Arena restored successfully!"));
		assertTrue(console.run("admin /color list").contains("Arena1"));
		assertTrue(console.run("admin /color restore missing").contains("There was an error restoring the arena."));
		// The unclosed bracket makes this YAML invalid.
		Files.write(data("broken.yml").toPath(), "not: [a yaml".getBytes(StandardCharsets.UTF_8));
		assertTrue(console.run("admin /color restore broken").contains("There was an error restoring the arena."));
	}

	@Test
	public void arenaInAMissingWorldIsNotLoaded() throws Exception {
		console.run(Console.ARENA);
		console.host.stop();
		String arenas = new String(Files.readAllBytes(data("arenas.yml").toPath()), StandardCharsets.UTF_8);
		// Every "world," in arenas.yml becomes "gone,", so the saved arena names a world the new
		// server lacks and is not loaded.
		Files.write(data("arenas.yml").toPath(), arenas.replace("world,", "gone,").getBytes(StandardCharsets.UTF_8));
		console = new Console(folder.getRoot());
		assertTrue(console.run("login admin op", "admin /color open arena1").contains("I couldn't find an arena with that name"));
	}

	@Test
	public void joinSigns() throws Exception {
		console.run(Console.ARENA);
		assertEquals("SIGN_POST 0 ColorShuffle|*************|Arena1|Open", console.look(20, 65, 0));
		// bob's [csarena] sign is left as typed, while the admin's sign for an unknown arena is
		// rewritten as an error; bob's break of the join sign is cancelled and the admin's goes
		// through.
		console.run("login bob", "bob sign 21 65 0 [csarena]|arena1", "admin sign 22 65 0 [csarena]|nowhere");
		assertEquals("SIGN_POST 0 [csarena]|arena1||", console.look(21, 65, 0));
		assertEquals("SIGN_POST 0 ColorShuffle|Unknown Arena|Please try|again", console.look(22, 65, 0));
		assertTrue(console.run("bob click 20 65 0").contains("You're in line for a game of ColorShuffle in arena Arena1"));
		assertEquals("cancelled\n", console.run("bob break 20 65 0"));
		assertEquals("", console.run("admin break 20 65 0"));
		assertEquals("AIR 0", console.look(20, 65, 0));
	}

	@Test
	public void rankSignBeforeAnyGame() throws Exception {
		console.run(Console.ARENA);
		// Before any game a sign for place 2 shows the arena and the number, with empty name and
		// round lines, as updateSigns builds them.
		console.run("admin sign 21 65 0 [csstatus]|arena1|2");
		assertEquals("SIGN_POST 0 Arena1|#2||", console.look(21, 65, 0));
	}

	@Test
	public void playerInAGameCannotChangeAnything() throws Exception {
		console.run(Console.ARENA);
		// After 601 ticks bob is in a game; each listed action is cancelled for him, while the
		// admin, not in a game, may break the same block.
		console.run("login bob", "bob /color join arena1", "wait 601");
		for (String action : new String[] { "drop", "pickup", "inventory", "place 2 65 2 stone", "break 5 10 5", "hunger" })
			assertEquals(action, "cancelled\n", console.run("bob " + action));
		assertEquals("", console.run("admin break 5 10 5"));
	}

	@Test
	public void reloadKeepsArenasAndSigns() throws Exception {
		console.run(Console.ARENA);
		console.run("admin sign 21 65 0 [csstatus]|arena1|1", "reload");
		assertTrue(console.run("admin /color list").contains("Arena1"));
		assertEquals("SIGN_POST 0 ColorShuffle|*************|Arena1|Open", console.look(20, 65, 0));
		assertTrue(console.run("login bob", "bob click 20 65 0").contains("in arena Arena1"));
		// The status sign is saved in signs.yml with its world and coordinates.
		assertTrue(new String(Files.readAllBytes(data("signs.yml").toPath()), StandardCharsets.UTF_8).contains("world,21,65,0;0"));
		assertFalse(console.run("wait 1").isEmpty());
	}
}
