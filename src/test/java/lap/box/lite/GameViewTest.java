/*
 * Drives GameView through Main as a player would: menu taps, level picks, keys, flicks and
 * item-bar taps. It then reads the game's level and play flag back through ScreenTest's reflection
 * helpers. Each test starts from an emptied data folder, so the Start Game picker begins with only
 * level 1, and progress shows up as box.data.
 */
package lap.box.lite;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

public class GameViewTest extends ScreenTest {

	@Test
	public void menuEntryFiresOnReleaseOnlyWhenNotDraggedOff() {
		// The press lands on the Start entry's centre, but the finger then slides to y 20, off its
		// hit box, so the release opens no picker.
		touch(game, MotionEvent.ACTION_DOWN, MENU[START][0], MENU[START][1]);
		touch(game, MotionEvent.ACTION_MOVE, MENU[START][0], 20);
		touch(game, MotionEvent.ACTION_UP, MENU[START][0], 20);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A fresh press and release on the same entry does open it, and with no saved progress
		// only level 1 is offered.
		menu(START);
		assertEquals(Arrays.asList("1"), items(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void clearingLevelOneSavesProgressAndStartsLevelTwo() throws Exception {
		play(1);
		assertTrue(playing());
		// The keys and item-bar taps below are a full solution of level 1; each item tap switches
		// the hero's item between runs of moves.
		keys(KEYCODE_DPAD_UP, KEYCODE_A, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN);
		item(3);
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_W, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
		item(4);
		keys(KEYCODE_S, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
		item(2);
		keys(KEYCODE_DPAD_UP, KEYCODE_X, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP,
				KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
		item(1);
		// Until the last two moves no progress file exists, so the write comes with the clear
		// itself.
		assertFalse(new File(DIR + "box.data").exists());
		keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);

		// Clearing stores the next level number, 2, in box.data and loads level 2 at once, equal
		// to a freshly built Level 2.
		assertEquals("2", read(DIR + "box.data"));
		assertTrue(playing());
		assertArrayEquals(new Level(null, 2).getMap(), level().getMap());
		keys(KEYCODE_BACK);
		menu(START);
		// Back on the menu, the picker reads that progress and offers both levels.
		assertEquals(Arrays.asList("1", "2"), items(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void flingsAndDragsOfTheTouchSensitivityMoveTheHero() throws Exception {
		play(1);
		long t = SystemClock.uptimeMillis();
		// A flick: 18 px of drag in 20 ms, then release 60 px above the press at 40 ms; it ends
		// with the hero at 7, 11.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 282, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 240, 0));
		assertEquals(2, level().getMap()[7][11]);

		// Options menu item 1 is the touch sensitivity picker, with 20 as the current choice.
		shadowOf(main).clickMenuItem(1);
		assertEquals(Arrays.asList("10", "15", "20 (selected)", "25", "30"), items(ShadowAlertDialog.getLatestAlertDialog()));
		choose("30");
		// With sensitivity 30, a 25 px drag (300 to 275) falls short and leaves the hero where it
		// is; 31 px (to 269) moves it one cell up, to 7, 10.
		touch(game, MotionEvent.ACTION_DOWN, 150, 300);
		touch(game, MotionEvent.ACTION_MOVE, 150, 275);
		assertEquals(2, level().getMap()[7][11]);
		touch(game, MotionEvent.ACTION_MOVE, 150, 269);
		touch(game, MotionEvent.ACTION_UP, 150, 269);
		assertEquals(2, level().getMap()[7][10]);
	}

	@Test
	public void itemsAreCountedAndSelectedFromTheBarByDoubleTapAndCentre() throws Exception {
		play(1);
		// Three moves up on level 1 pick up one pair of wings.
		keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
		assertEquals(1, level().getNbrOfWings());
		// With a wing count of one, tapping bar item 3 turns the hero into the winged hero, and a
		// second tap turns it back.
		item(3);
		assertEquals(Level.MAP_WINGSHERO, level().getMap()[7][9]);
		item(3);
		assertEquals(Level.MAP_HERO, level().getMap()[7][9]);
		// Three centre presses step through the items and end on the winged hero again.
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals(Level.MAP_WINGSHERO, level().getMap()[7][9]);
		// a second touch within 250 ms cycles on to gloves, of which there are none
		tap(game, 150, 400);
		tap(game, 150, 400);
		frame(game);
		assertEquals(Level.MAP_HERO, level().getMap()[7][9]);
	}

	@Test
	public void restartLevelPutsTheLevelBackAsLoaded() {
		play(1);
		keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
		// Options menu item 0 restarts the level: the map matches a new Level 1 and the wings
		// picked up are gone.
		shadowOf(main).clickMenuItem(0);
		assertArrayEquals(new Level(null, 1).getMap(), level().getMap());
		assertEquals(0, level().getNbrOfWings());
	}

	@Test
	public void backReturnsToTheMenuAndQuitFinishes() {
		play(1);
		// Back leaves the level for the main menu without finishing the activity; only the Quit
		// entry does that.
		keys(KEYCODE_BACK);
		assertFalse(playing());
		assertFalse(main.isFinishing());
		menu(QUIT);
		assertTrue(main.isFinishing());
	}

	@Test
	public void howToPlayShowsTheGuide() {
		// The How to Play entry starts the HowToPlay activity, and the test checks the page its
		// WebView loaded.
		menu(HOWTO);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HowToPlay.class.getName(), started.getComponent().getClassName());
		HowToPlay h = Robolectric.buildActivity(HowToPlay.class, started).setup().get();
		WebView wv = find(h.getWindow().getDecorView(), WebView.class);
		assertEquals("http://www.mapshare.example/guide/", shadowOf(wv).getLastLoadedUrl());
	}
}
