/*
 * Checks Level's rules on small maps written to disk: pushing, goals and winning, the four items
 * and their counts, restarting, the extra rows after the map, and the editing calls. Maps are
 * given as digit strings for their top rows. row0 shows the first six cells of row 0 after each
 * move. write encrypts the file the way Level reads it.
 */
package lap.box.lite;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class LevelTest extends ScreenTest {

	/** Writes DIR/name as a level file: the given top rows padded with 0s, then the extra rows. */
	static void write(String name, String[] rows, String... extra) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int y = 0; y < 15; y++) {
			// Each row is padded with 0s and cut to 15 cells, so "234" becomes 234 followed by
			// twelve 0s.
			s.append(((y < rows.length ? rows[y] : "") + "000000000000000").substring(0, 15)).append("\n");
		}
		for (String e : extra) {
			s.append(e).append("\n");
		}
		FileWriter w = new FileWriter(DIR + name);
		w.write(C.encrypt(KEY, s.toString()));
		w.close();
	}

	static Level level(String... rows) throws IOException {
		write("t.map", rows);
		// false makes Level read the file from the folder itself; the downloads test passes true
		// to read from downloads.
		return new Level(null, "t.map", false);
	}

	static String row0(Level l) {
		String s = "";
		for (int x = 0; x < 6; x++) {
			s += l.getMap()[x][0] + ",";
		}
		return s;
	}

	@Test
	public void blocksArePushedOntoGoalsAndStopAtWallsBlocksAndTheEdge() throws IOException {
		// In 2340 the move pushes the 3 onto the 4, which shows as 9 and wins; the next move
		// pushes it off again, the hero takes the goal cell, and the win is gone.
		Level l = level("2340");
		l.move(Level.DIR_RIGHT);
		assertEquals("0,2,9,0,0,0,", row0(l));
		assertTrue(l.checkWin());
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,2,3,0,0,", row0(l));
		assertFalse(l.checkWin());

		// The 3 stays put when a wall, another 3 or a 9 is behind it.
		for (String blocked : new String[] {"2310", "2330", "2391"}) {
			l = level(blocked);
			l.move(Level.DIR_RIGHT);
			assertEquals(blocked, row0(l).replace(",", "").substring(0, 4));
		}
		// At the left edge nothing moves, and a move up off row 0 is refused as well.
		l = level("320");
		l.move(Level.DIR_LEFT);
		assertEquals("3,2,0,0,0,0,", row0(l));
		l.move(Level.DIR_UP);
		assertEquals("3,2,0,0,0,0,", row0(l));
	}

	@Test
	public void hammerAndAppleActOnWallsOnlyWhileCounted() throws IOException {
		// setItem(1) does nothing until the 5 has been stepped on. After that the hero becomes 14
		// and walks through the wall, using up the hammer count, and the next setItem(1) moves as
		// a plain hero.
		Level l = level("2510");
		l.setItem(1);
		assertEquals("2,5,1,0,0,0,", row0(l));
		l.move(Level.DIR_RIGHT);
		l.setItem(1);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,14,0,0,0,", row0(l));
		assertEquals(0, l.getNbrOfHammers());
		l.setItem(1);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,0,2,0,0,", row0(l));

		// As 11, the hero pushes a single wall one cell. In 27110 two walls in a row block it; in
		// 2710 the wall moves to cell 3 and the apple count drops to 0.
		l = level("27110");
		l.move(Level.DIR_RIGHT);
		l.setItem(2);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,11,1,1,0,0,", row0(l));
		l = level("2710");
		l.move(Level.DIR_RIGHT);
		l.setItem(2);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,11,1,0,0,", row0(l));
		assertEquals(0, l.getNbrOfApples());
	}

	@Test
	public void wingsJumpTwoTilesAndCollectButNeverPush() throws IOException {
		// As 12, the hero jumps over the next cell: here it clears the 3, lands on the 5, gains a
		// hammer and uses its only pair of wings.
		Level l = level("26351");
		l.move(Level.DIR_RIGHT);
		l.setItem(3);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,3,12,1,0,", row0(l));
		assertEquals(1, l.getNbrOfHammers());
		assertEquals(0, l.getNbrOfWings());

		// With two pairs, the first jump clears a wall and the second a box; the box isn't pushed,
		// and the hero lands at 6.
		l = level("2661030");
		l.move(Level.DIR_RIGHT);
		l.move(Level.DIR_RIGHT);
		l.setItem(3);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,0,1,12,3,", row0(l));
		l.move(Level.DIR_RIGHT);
		assertEquals("0,0,0,1,0,3,", row0(l));
		assertEquals(12, l.getMap()[6][0]);

		// When the landing cell is a wall the jump is refused and the hero stays.
		l = level("2631");
		l.move(Level.DIR_RIGHT);
		l.setItem(3);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,12,3,1,0,0,", row0(l));
	}

	@Test
	public void glovesDragTheTileBehindAndLeaveAGoalUnderADraggedBlock() throws IOException {
		// As 13, a move away pulls the tile behind, so the 3 follows from cell 0 to cell 1.
		Level l = level("3820");
		l.move(Level.DIR_LEFT);
		l.setItem(4);
		l.move(Level.DIR_RIGHT);
		assertEquals("0,3,13,0,0,0,", row0(l));
		assertEquals(0, l.getNbrOfGloves());

		// Dragging a block off a goal leaves a 4 behind, so the level is no longer won.
		l = level("9820");
		l.move(Level.DIR_LEFT);
		l.setItem(4);
		l.move(Level.DIR_RIGHT);
		assertEquals("4,3,13,0,0,0,", row0(l));
		assertFalse(l.checkWin());
	}

	@Test
	public void itemsWithoutCountsLeaveThePlainHeroAndRestartPutsAllBack() throws IOException {
		// Without counts every setItem leaves the plain hero. restartLevel puts back the map and
		// takes away the wings picked up, and the next move goes one cell as usual.
		Level l = level("2615");
		for (int i = 1; i <= 4; i++) {
			l.setItem(i);
			assertEquals(Level.MAP_HERO, l.getMap()[0][0]);
		}
		l.move(Level.DIR_RIGHT);
		l.setItem(3);
		l.restartLevel();
		assertEquals("2,6,1,5,0,0,", row0(l));
		assertEquals(0, l.getNbrOfWings());
		l.move(Level.DIR_RIGHT);
		assertEquals("0,2,1,5,0,0,", row0(l));
	}

	@Test
	public void aLevelWithoutGoalsIsWonAndACustomOneIsMarkedCleared() throws IOException {
		// Level 0 has no goals, so it counts as won. For a file loaded from the folder, the
		// winning move also leaves the status row reading Cleared.
		assertTrue(new Level(null, 0).checkWin());
		write("c.map", new String[] {"234"}, "Not cleared", "Ann", "N/A");
		Level l = new Level(null, "c.map", false);
		assertFalse(l.checkWin());
		l.move(Level.DIR_RIGHT);
		assertTrue(l.checkWin());
		assertTrue(read(DIR + "c.map").endsWith("\nCleared\nAnn\nN/A\n"));
	}

	@Test
	public void aLevelFileMayLackItsExtraRowsAndADownloadCarriesNameAndVote() throws IOException {
		// A file with only the 15 map rows gives an empty status, NULL as the creator and N/A as
		// the ID.
		write("plain.map", new String[] {"2"});
		Level l = new Level(null, "plain.map", false);
		assertEquals(Arrays.asList("", "NULL", "N/A"), Arrays.asList(l.getStatus(), l.getCreator(), l.getMapId()));

		write("downloads/7.x.map", new String[] {"2"}, "Not cleared", "Bo", "7", "7.x.map");
		write("downloads/8.y.map", new String[] {"2"}, "Not cleared", "Bo", "8", "7.x.map");
		// box2.data holds id|vote lines; for ID 7 it has 2 and then 4, and the later 4 is the one
		// reported.
		FileWriter w = new FileWriter(DIR + "box2.data");
		w.write(C.encrypt(KEY, "7|2\n8|5\n7|4\n"));
		w.close();
		l = new Level(null, "7.x.map", true);
		assertEquals(Arrays.asList("Not cleared", "Bo", "7", "4"), Arrays.asList(l.getStatus(), l.getCreator(), l.getMapId(), l.getYourVote()));
		// checkGameName compares the file's last row with its own name, so 8.y.map, which names
		// 7.x.map, fails.
		assertTrue(l.checkGameName());
		assertFalse(new Level(null, "8.y.map", true).checkGameName());
	}

	@Test
	public void changeRowReplacesAnExistingRowOnly() throws IOException {
		write("short.map", new String[] {"2"});
		String before = read(DIR + "short.map");
		// setMapId writes the ID into the third extra row only where that row exists; a file of
		// map rows alone is left exactly as it was.
		new Level(null, "short.map", false).setMapId("5");
		assertEquals(before, read(DIR + "short.map"));

		write("full.map", new String[] {"2"}, "Cleared", "Ann", "N/A");
		new Level(null, "full.map", false).setMapId("5");
		assertEquals(before + "Cleared\nAnn\n5\n", read(DIR + "full.map"));
	}

	@Test
	public void editMapKeepsOneHeroAndMoveAllShiftsTheInside() {
		Level l = new Level(null, 0);
		int[][] map = l.getMap();
		// A wall painted on the hero's cell is ignored.
		l.editMap(7, 7, 1);
		assertEquals(2, map[7][7]);
		l.editMap(1, 1, 3);
		int[][] expected = {{2, 1}, {2, 2}, {1, 2}, {1, 1}};
		// Directions 0 to 3 shift the inside right, down, left and up, taking the box from 1, 1
		// round a square and back; the border rows and columns stay walls throughout.
		for (int dir = 0; dir < 4; dir++) {
			l.moveAll(dir);
			assertEquals("direction " + dir, 3, map[expected[dir][0]][expected[dir][1]]);
			assertEquals(1, map[0][expected[dir][1]]);
			assertEquals(1, map[expected[dir][0]][0]);
		}
		assertEquals(2, map[7][7]);

		// Painting a hero at 5, 1 clears the one at 7, 7. After the left shift the hero still
		// stands at 5, 1, and 1, 1 is floor.
		l.editMap(5, 1, 2);
		assertEquals(0, map[7][7]);
		l.moveAll(Level.DIR_LEFT);
		assertEquals(2, map[5][1]);
		assertEquals(0, map[1][1]);
	}
}
