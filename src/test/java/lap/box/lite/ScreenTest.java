package lap.box.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does: Main started, touches, keys, dialogs, and the frames that show it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	static final String DIR = "/sdcard/BoxmanRev/";
	static final String KEY = "dobneigatao";
	/** Centres of the menu's hit boxes, in the order GameView.init adds them. */
	static final int[][] MENU = {{160, 135}, {160, 171}, {160, 203}, {160, 240}, {160, 275}, {180, 310}};
	static final int START = 0, CUSTOM = 1, HOWTO = 2, EDITOR = 3, MORE = 4, QUIT = 5;

	Main main;
	GameView game;

	@Before
	public void startMain() {
		delete(new File(DIR));
		main = Robolectric.buildActivity(Main.class).setup().get();
		game = main.gameview;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	static void tap(View v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	void menu(int entry) {
		tap(game, MENU[entry][0], MENU[entry][1]);
	}

	/** Taps item 1..4 of the game's item bar, then waits out the double tap delay. */
	void item(int type) throws InterruptedException {
		tap(game, 60 + 70 * (type - 1), 60);
		Thread.sleep(300);
		frame(game);
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/** Keys for the game, each followed by the frame it shows. */
	void keys(int... codes) {
		for (int code : codes) {
			key(main, code);
			frame(game);
		}
	}

	/** Draws a frame of the view, as the screen does after invalidate. */
	static void frame(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Level level() {
		return ReflectionHelpers.getField(game, "level");
	}

	boolean playing() {
		return ReflectionHelpers.getField(game, "gameStarted");
	}

	/** Picks a level in the Start Game picker. */
	void play(int levelNumber) {
		menu(START);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(levelNumber - 1);
		idle();
		frame(game);
	}

	static List<String> items(AlertDialog d) {
		return listed(d.getListView());
	}

	static List<String> listed(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			l.add("" + lv.getAdapter().getItem(i));
		}
		return l;
	}

	static void choose(String item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(items(d).indexOf(item));
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}

	static <T extends View> T find(View root, Class<T> type) {
		return all(root, type, new ArrayList<T>()).get(0);
	}

	/** Clicks the button of the latest dialog that shows this text. */
	static void click(String text) {
		for (Button b : all(dialog().getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if (text.equals("" + b.getText())) {
				b.performClick();
			}
		}
		idle();
	}

	static ListView list() {
		return find(dialog().getWindow().getDecorView(), ListView.class);
	}

	/** The texts of a list row, as the list shows it; child 0 of the row is its thumbnail. */
	static String row(ListView lv, int position) {
		View v = lv.getAdapter().getView(position, null, lv);
		StringBuilder s = new StringBuilder(((ViewGroup) v).getChildAt(0).getClass().getSimpleName());
		ViewGroup texts = (ViewGroup) ((ViewGroup) v).getChildAt(1);
		for (int i = 0; i < texts.getChildCount(); i++) {
			s.append("|").append(((TextView) texts.getChildAt(i)).getText());
		}
		return s.toString();
	}

	static void longPress(ListView lv, int position) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		idle();
	}

	static String read(String path) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(path));
		try {
			return C.decrypt(KEY, r.readLine());
		} finally {
			r.close();
		}
	}
}
