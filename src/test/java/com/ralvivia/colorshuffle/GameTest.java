/*
 * Plays whole games through the console host on the arena that Console.ARENA builds afresh before
 * each test. The tests check the calling and dropping of colours, the winner and the rank signs,
 * how leaving, quitting and teleporting end a player's game, the rules for joining and starting,
 * and that closing mid-game sends players back and rebuilds the floor.
 */
package com.ralvivia.colorshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Console console;

	@Before
	public void start() throws Exception {
		console = new Console(folder.getRoot());
		console.run(Console.ARENA);
	}

	@Test
	public void twoPlayerGame() throws Exception {
		// stone under one floor pad: the falling wool must not land on it
		console.run("fill 3 2 3 3 2 3 stone", "admin sign 21 65 0 [csstatus]|arena1|1", "admin sign 22 65 0 [csstatus]|arena1|2", "login alice", "login bob",
				"alice /color join arena1", "bob /color join arena1");
		assertTrue(console.run("wait 601").contains("[alice] [ColorShuffle] Let the game begin!"));
		// Players start at the spawn the wizard set at 5 11 5.
		assertEquals("bob is at 5.0 11.0 5.0\n", console.run("where bob"));
		// The first colour comes 40 ticks after the start, as startGame schedules.
		assertTrue(console.run("wait 40").contains("[bob] [ColorShuffle] Round 1: get on "));
		// the sign blocks show the called colour; one of the two pads has it
		String called = console.look(4, 9, 9);
		assertTrue(called.startsWith("STAINED_CLAY"));
		// The called pad is the one whose carpet data matches the clay's, 0 0 or 7 7.
		int pad = console.look(0, 10, 0).equals(called.replace("STAINED_CLAY", "CARPET")) ? 0 : 7;
		assertEquals(called.replace("STAINED_CLAY", "CARPET"), console.look(pad, 10, pad));
		// Only alice moves onto the called pad; bob stays on the floor, which drops with the first
		// call.
		console.run("alice walk " + pad + " 11 " + pad);
		// 130 ticks is more than the 100 ticks between the round-1 call and the drop.
		String end = console.run("wait 130");
		assertTrue(end.contains("[broadcast] [ColorShuffle] alice won the game in arena Arena1!"));
		assertTrue(end.contains("[broadcast] [ColorShuffle] bob fell in round 1 in arena Arena1"));
		// bob went out first and alice, the winner, was added last, so reading ranks backwards
		// puts her at #1.
		assertEquals("SIGN_POST 0 Arena1|#1|alice|Round 1", console.look(21, 65, 0));
		assertEquals("SIGN_POST 0 Arena1|#2|bob|Round 1", console.look(22, 65, 0));
		// After the game the arena is rebuilt: white carpet on ice at the spawn and brown clay,
		// data 12, on the sign blocks, while nothing is left above the stone at 3 2 3.
		assertEquals("CARPET 0", console.look(5, 10, 5));
		assertEquals("ICE 0", console.look(5, 9, 5));
		assertEquals("AIR 0", console.look(3, 3, 3));
		assertEquals("STAINED_CLAY 12", console.look(4, 9, 9));
		assertTrue(console.look(20, 65, 0).endsWith("|Open"));
		assertEquals("alice is at 0.0 65.0 0.0\n", console.run("where alice"));
	}

	@Test
	public void leavingQuittingOrTeleportingIsOut() throws Exception {
		console.run("login a", "login b", "login c", "login d", "a /color join arena1", "b /color join arena1", "c /color join arena1",
				"d /color join arena1", "wait 641");
		assertTrue(console.run("b /color leave").contains("[b] [ColorShuffle] You're out!"));
		assertTrue(console.run("b /color leave").contains("Whoops! You're not in an arena."));
		console.run("c quit");
		// d's teleport is the third exit and leaves only a, who wins at once; the game ends there,
		// so the next tick prints nothing and the sign reads Open again.
		assertTrue(console.run("d tp 100 65 100").contains("[broadcast] [ColorShuffle] d quit in round 1 in arena Arena1"));
		assertTrue(console.run("wait 1").isEmpty());
		assertTrue(console.look(20, 65, 0).endsWith("|Open"));
	}

	@Test
	public void startAndJoinRules() throws Exception {
		console.run("login alice", "login bob", "alice /color join arena1");
		assertTrue(console.run("alice /color join arena1").contains("You're already in that arena!"));
		assertTrue(console.run("admin /color start nowhere").contains("I couldn't find an arena with that name"));
		assertTrue(console.run("admin /color start arena1").contains("[alice] [ColorShuffle] Let the game begin!"));
		assertTrue(console.run("bob /color join arena1").contains("That arena is in use right now"));
		assertEquals("[alice] [ColorShuffle] Whoops! You're already in an arena.\n", console.run("alice /color join"));
		assertTrue(console.run("wait 40").contains("[alice] [ColorShuffle] Round 1"));
		assertTrue(console.run("alice /color leave").contains("You're out!"));
		assertTrue(console.run("bob /color join").contains("You're in line for a game of ColorShuffle in arena Arena1"));
		assertTrue(console.run("bob /color leave").contains("You have left the queue of arena Arena1"));
		// A queued player who quits no longer counts, so the start finds nobody.
		assertFalse(console.run("bob /color join", "bob quit", "admin /color start arena1").contains("Let the game begin"));
	}

	@Test
	public void closingMidGameSendsPlayersBackAndMendsTheFloor() throws Exception {
		// 745 ticks is 601 to the start, 40 to round 1, 100 to the drop and 4 more, so the floor
		// at the spawn is gone.
		console.run("login alice", "login bob", "alice /color join arena1", "bob /color join arena1", "wait 745");
		assertEquals("AIR 0", console.look(5, 10, 5));
		String out = console.run("admin /color close arena1");
		assertTrue(out.contains("[bob] [ColorShuffle] The arena has been closed"));
		assertEquals("bob is at 0.0 65.0 0.0\n", console.run("where bob"));
		assertEquals("CARPET 0", console.look(5, 10, 5));
		assertTrue(console.look(20, 65, 0).endsWith("|Closed"));
		// Tasks scheduled for the closed game no longer act, so 200 ticks pass in silence.
		assertTrue(console.run("wait 200").isEmpty());
	}
}
