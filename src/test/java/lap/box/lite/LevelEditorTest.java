/*
 * Drives the level editor. It opens the editor from the main menu, picks palette tiles and paints
 * cells by tapping LevelEditorView at fixed pixel spots. It then checks the grid, the save and
 * load dialogs, the files they write and the Custom Levels list. The MENU_ constants are the
 * indexes of the editor's options menu items passed to clickMenuItem. Saved files are read back
 * decrypted through ScreenTest.read, so their rows can be compared as text.
 */
package lap.box.lite;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelEditorTest extends ScreenTest {
	static final int MENU_SAVE = 1, MENU_LOAD = 2, MENU_MOVE = 3, MENU_CLEAR = 4;

	LevelEditor editor;
	LevelEditorView view;

	void openEditor() {
		menu(EDITOR);
		// The editor is built from the intent that the Level Editor entry started, so each call
		// gives a new editor and a new view.
		editor = Robolectric.buildActivity(LevelEditor.class, shadowOf(main).getNextStartedActivity()).setup().get();
		view = find(editor.getWindow().getDecorView(), LevelEditorView.class);
	}

	/** Selects a palette tile: types 0, 5, 7, 6, 8 on the first row, 2, 3, 4, 9, 1 on the second. */
	void palette(int type) {
		// The place in the palette order gives the cell: type 3 is at index 6, so the tap lands at
		// 40 + 60 * 1 = 100, 40 + 60 * 1 = 100.
		int i = Arrays.asList(0, 5, 7, 6, 8, 2, 3, 4, 9, 1).indexOf(type);
		tap(view, 40 + 60 * (i % 5), 40 + 60 * (i / 5));
	}

	void paint(int x, int y) {
		// Cell x, y is tapped at 20 + 20x, 155 + 20y; cell 8, 7 is at 180, 295.
		tap(view, 20 + 20 * x, 155 + 20 * y);
	}

	List<EditText> saveDialog() {
		// A frame is drawn before the save item is chosen; of the returned fields, the name comes
		// first and the creator second.
		frame(view);
		shadowOf(editor).clickMenuItem(MENU_SAVE);
		return all(dialog().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
	}

	/** Makes a level with a box right of the hero and a star right of that, saved as NAME.map. */
	void saveLevel(String name, String creator) {
		openEditor();
		palette(3);
		paint(8, 7);
		palette(4);
		paint(9, 7);
		List<EditText> fields = saveDialog();
		fields.get(0).setText(name);
		fields.get(1).setText(creator);
		click("Ok");
	}

	@Test
	public void paletteAndTouchesPaintAndTheGridShifts() {
		openEditor();
		// map is the view's own array, so later touches and shifts show up in it without fetching
		// it again.
		int[][] map = view.getMap();
		// Before any palette pick, painting leaves the cell at 0.
		paint(3, 3);
		assertEquals(0, map[3][3]);
		palette(1);
		// The drag from x 80 to 120 at y 215 paints cells 3, 4 and 5 of row 3 by the paint formula
		// and leaves cell 6 untouched.
		touch(view, MotionEvent.ACTION_DOWN, 80, 215);
		touch(view, MotionEvent.ACTION_MOVE, 100, 215);
		touch(view, MotionEvent.ACTION_MOVE, 120, 215);
		touch(view, MotionEvent.ACTION_UP, 120, 215);
		assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(map[3][3], map[4][3], map[5][3], map[6][3]));
		// Painting the hero at 5, 5 clears the one at 7, 7, so the grid keeps a single hero.
		palette(2);
		paint(5, 5);
		assertEquals(2, map[5][5]);
		assertEquals(0, map[7][7]);

		// DPAD_RIGHT shifts the grid one cell right, and the run of walls moves from 3..5 to 4..6.
		key(editor, KEYCODE_DPAD_RIGHT);
		assertEquals(Arrays.asList(0, 1, 1, 1), Arrays.asList(map[3][3], map[4][3], map[5][3], map[6][3]));
		shadowOf(editor).clickMenuItem(MENU_MOVE);
		// Down shifts everything one row down: 4, 3 moves to 4, 4, the hero goes from 6, 5 to 6,
		// 6, and border column 14 still holds a wall at row 4.
		choose("Down");
		assertEquals(Arrays.asList(0, 1), Arrays.asList(map[4][3], map[4][4]));
		assertEquals(2, map[6][6]);
		assertEquals(1, map[14][4]);

		// Clear leaves only the border walls and the hero at its shifted cell, 6, 6.
		shadowOf(editor).clickMenuItem(MENU_CLEAR);
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				boolean border = x == 0 || y == 0 || x == 14 || y == 14;
				assertEquals(border ? 1 : x == 6 && y == 6 ? 2 : 0, map[x][y]);
			}
		}
	}

	@Test
	public void saveChecksBoxesStarsNameAndCreator() throws Exception {
		openEditor();
		frame(view);
		// An untouched grid, with neither boxes nor stars, is refused with a toast and no dialog.
		shadowOf(editor).clickMenuItem(MENU_SAVE);
		assertEquals("The number of blue boxes and stars must be the same!", toast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		palette(3);
		paint(8, 7);
		palette(4);
		paint(9, 7);
		List<EditText> fields = saveDialog();
		assertEquals("MyLevel", "" + fields.get(0).getText());
		assertEquals("Unknown", "" + fields.get(1).getText());
		// ".." counts as no name, while "my.level" is saved as mylevel.map; an empty creator is
		// refused too, and the dialog stays open until both pass.
		fields.get(0).setText("..");
		click("Ok");
		assertEquals("Please enter a level name", toast());
		fields.get(0).setText("my.level");
		fields.get(1).setText("");
		click("Ok");
		assertEquals("Please enter creator's name", toast());
		assertTrue(dialog().isShowing());
		fields.get(1).setText("Ann");
		click("Ok");
		assertEquals("Level saved.", toast());
		assertFalse(dialog().isShowing());
		// The file starts with the wall row and the first inner row, 16 characters each with its
		// newline.
		assertEquals("111111111111111\n100000000000001\n", read(DIR + "mylevel.map").substring(0, 32));
		// Row 7 carries the hero, box and star at columns 7, 8 and 9, followed by six inner rows,
		// the bottom walls, and then the status, creator and level ID rows.
		assertTrue(read(DIR + "mylevel.map").endsWith("\n100000023400001\n" + "100000000000001\n".repeat(6)
				+ "111111111111111\nNot cleared\nAnn\nN/A\n"));
	}

	@Test
	public void loadPutsTheFileOnTheGridAndLocksTheSaveDialog() {
		// A second editor has to list the saved file and load it, and the box at 8, 7 comes back.
		saveLevel("first", "Ann");
		editor.finish();
		openEditor();
		shadowOf(editor).clickMenuItem(MENU_LOAD);
		assertEquals(Arrays.asList("first.map"), items(ShadowAlertDialog.getLatestAlertDialog()));
		choose("first.map");
		assertEquals(3, view.getMap()[8][7]);
		List<EditText> fields = saveDialog();
		assertEquals("first", "" + fields.get(0).getText());
		assertEquals("Ann", "" + fields.get(1).getText());
		// A loaded level's name and creator are shown but can't be edited.
		assertFalse(fields.get(0).isEnabled());
		assertFalse(fields.get(1).isEnabled());
	}

	@Test
	public void customLevelsListPlayClearAndDelete() throws Exception {
		// With no .map file saved, the entry only shows a toast.
		menu(CUSTOM);
		assertEquals("You don't have any custom levels. Please use the level editor.", toast());
		saveLevel("mine", "Ann");
		editor.finish();

		menu(CUSTOM);
		// A row shows a GameViewThumb, then the name, status, level ID and creator.
		assertEquals("GameViewThumb|mine|Status: Not cleared|Level ID: N/A|Made by: Ann", row(list(), 0));
		shadowOf(list()).performItemClick(0);
		frame(game);
		assertTrue(playing());
		// One move right pushes the box onto the star; clearing a custom level ends play and marks
		// its file Cleared.
		keys(KEYCODE_DPAD_RIGHT);
		assertFalse(playing());
		assertTrue(read(DIR + "mine.map").endsWith("\nCleared\nAnn\nN/A\n"));
		menu(CUSTOM);
		assertEquals("GameViewThumb|mine|Status: Cleared|Level ID: N/A|Made by: Ann", row(list(), 0));

		ListView lv = list();
		// A long press followed by Delete removes both the file and the row from the same adapter.
		longPress(lv, 0);
		choose("Delete");
		assertFalse(new File(DIR + "mine.map").exists());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void checkOkWantsAsManyBoxesAsStars() {
		openEditor();
		palette(3);
		paint(2, 2);
		frame(view);
		// A box alone fails, one box with one star passes, and a second star fails again; each
		// check follows a drawn frame.
		assertFalse(view.checkOk());
		palette(4);
		paint(3, 2);
		frame(view);
		assertTrue(view.checkOk());
		paint(4, 2);
		frame(view);
		assertFalse(view.checkOk());
	}
}
