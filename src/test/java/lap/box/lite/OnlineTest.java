/*
 * Runs uploads, searches, downloads and votes against a level server reached through the JVM's
 * HTTP and HTTPS proxy settings. It checks the lists, toasts and files the app shows and writes.
 * Each run uses a creator name built from System.nanoTime, so creator searches see only this run's
 * uploads. Search rows are id|name|creator|rating fields, with the vote count at index 5 and
 * downloads at 6, which field reads by index.
 */
package lap.box.lite;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

/** Needs the level server stand-in (stubs/LevelServer.java) as the JVM's HTTP and HTTPS proxy. */
public class OnlineTest extends ScreenTest {
	final String creator = "c" + System.nanoTime();

	/** Uploads a level with the app's uploader, as Custom Levels does, and gives its new id. */
	static int upload(String name, String creator, String firstRow) throws IOException {
		// The level file is written first with a Cleared status; the same 15 rows then go to
		// LevelUploader, whose reply is the new ID.
		LevelTest.write(name + ".map", new String[] {firstRow}, "Cleared", creator, "N/A");
		ArrayList<String> rows = new ArrayList<String>();
		for (int y = 0; y < 15; y++) {
			rows.add(((y == 0 ? firstRow : "") + "000000000000000").substring(0, 15));
		}
		return Integer.parseInt(new LevelUploader(name + ".map", rows, creator, "N/A").upload());
	}

	/** Runs a choice of More Levels' "Download more levels", with the text it asks for. */
	void search(String choice, String text) throws InterruptedException {
		menu(MORE);
		click("Download more levels");
		// For choices that need text, the text is typed into the dialog's field and confirmed.
		choose(choice);
		if (text != null) {
			find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
			click("Ok");
		}
		// The search runs on game.ml; joining that thread and idling the main looper lets its
		// results reach the list before the test reads it.
		game.ml.join();
		idle();
	}

	static String field(String line, int i) {
		return line.split("\\|")[i];
	}

	@Test
	public void uploadWantsAClearedLevelThenStoresTheNewIdAndUpdates() throws Exception {
		LevelTest.write("open.map", new String[] {"234"}, "Not cleared", creator, "N/A");
		LevelTest.write("done.map", new String[] {"2340"}, "Cleared", creator, "N/A");
		menu(CUSTOM);
		ListView lv = list();
		// The order of the two rows isn't fixed, so the other row's index is 1 - done.
		int done = listed(lv).indexOf("done");
		longPress(lv, 1 - done);
		choose("Upload");
		assertEquals("You must clear the level first.", toast());

		longPress(lv, done);
		choose("Upload");
		// Row 17 is the third row after the 15 map rows, where the new ID is stored.
		String id = read(DIR + "done.map").split("\n")[17];
		assertEquals("Your level has been uploaded and assigned the unique level ID " + id + ".", toast());
		assertEquals("GameViewThumb|done|Status: Cleared|Level ID: " + id + "|Made by: " + creator, row(lv, done));
		// A second upload of a level that already has an ID updates it on the server.
		longPress(lv, done);
		choose("Upload");
		assertEquals("Your level has been updated.", toast());
	}

	@Test
	public void moreLevelsListsPlaysRejectsAndDeletesDownloads() throws Exception {
		LevelTest.write("downloads/5.good.map", new String[] {"2340"}, "Not cleared", "Bo", "5", "5.good.map");
		LevelTest.write("downloads/6.bad.map", new String[] {"2340"}, "Not cleared", "Bo", "6", "6.other.map");
		menu(MORE);
		ListView lv = list();
		assertEquals("GameViewThumb|good|Status: Not cleared|Level ID: 5|Made by: Bo|Your vote: Not voted yet", row(lv, 0));
		// 6.bad.map names another file in its last row, so it is rejected and play doesn't start.
		lv.performItemClick(null, 1, 1);
		idle();
		assertEquals("Invalid level!", toast());
		assertFalse(playing());

		lv.performItemClick(null, 0, 0);
		frame(game);
		assertTrue(playing());
		keys(KEYCODE_BACK);
		menu(MORE);
		lv = list();
		longPress(lv, 0);
		choose("Delete");
		assertFalse(new File(DIR + "downloads/5.good.map").exists());
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void eachSortingChoiceListsItsOrderWithThumbnails() throws Exception {
		// c is the newest upload; a gets one vote, b three, and c two downloads, so each sort has
		// a different leader.
		int a = upload("a", creator, "2");
		int b = upload("b", creator, "23");
		int c = upload("c", creator, "234");
		// vote(4, a) shows as a rating of 5.0 below, and b's three votes show as 3 in field 5.
		new Voter().vote(4, a);
		for (int i = 0; i < 3; i++) {
			new Voter().vote(0, b);
		}
		new IncreaseDownloadByOne().inc(c);
		new IncreaseDownloadByOne().inc(c);

		search("Newest", null);
		assertEquals("" + c, field(listed(list()).get(0), 0));
		assertTrue(row(list(), 0).startsWith("GameViewThumb|c|Level ID: " + c + "|Made by: " + creator + "|"));
		// MyAdapterNet keeps a map for each listed ID for its thumbnail; c's row 234 puts the 4 at
		// 2, 0.
		assertEquals(4, ((MyAdapterNet) list().getAdapter()).getMap(c)[2][0]);
		search("Highest Rating", null);
		assertTrue(listed(list()).get(0).startsWith(a + "|a|" + creator + "|5.0|"));
		search("Most Votes", null);
		assertEquals("" + b, field(listed(list()).get(0), 0));
		search("Most Downloads", null);
		assertEquals("" + c, field(listed(list()).get(0), 0));
		search("Enter Creator Name", creator);
		// A creator search lists the newest first.
		assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(field(listed(list()).get(0), 1), field(listed(list()).get(1), 1), field(listed(list()).get(2), 1)));
		assertEquals(3, listed(list()).size());
		search("Enter Level ID", "" + b);
		assertEquals(1, listed(list()).size());
		assertEquals("3", field(listed(list()).get(0), 5));
	}

	@Test
	public void nextTenShowsTheNextPageAndAnEmptySearchSaysSo() throws Exception {
		// Eleven uploads fill one page of 10, newest n10 first; Next 10 brings the last one, n0.
		for (int i = 0; i < 11; i++) {
			upload("n" + i, creator, "2");
		}
		search("Enter Creator Name", creator);
		assertEquals(10, listed(list()).size());
		assertEquals("n10", field(listed(list()).get(0), 1));
		click("Next 10");
		game.ml.join();
		idle();
		assertEquals(1, listed(list()).size());
		assertEquals("n0", field(listed(list()).get(0), 1));

		// A creator with no levels gets a toast.
		search("Enter Creator Name", "nobody" + creator);
		assertEquals("Couldn't find any levels with the search option.", toast());
	}

	@Test
	public void aDownloadIsCountedSavedListedAndPlayed() throws Exception {
		int id = upload("d", creator, "2340");
		search("Enter Level ID", "" + id);
		// Clicking a search row downloads the level into downloads as id.name.map, with status,
		// creator, ID and file name rows, and the server's download count rises to 1.
		list().performItemClick(null, 0, 0);
		idle();
		assertEquals("Level saved", toast());
		String file = id + ".d.map";
		assertTrue(read(DIR + "downloads/" + file).endsWith("\nNot cleared\n" + creator + "\n" + id + "\n" + file + "\n"));
		search("Enter Level ID", "" + id);
		assertEquals("1", field(listed(list()).get(0), 6));

		keys(KEYCODE_BACK);
		menu(MORE);
		// The download then shows in More Levels and plays the same map as the saved file.
		ListView lv = list();
		assertEquals(Arrays.asList(id + ".d"), listed(lv));
		lv.performItemClick(null, 0, 0);
		frame(game);
		assertTrue(playing());
		assertArrayEquals(new Level(null, file, true).getMap(), level().getMap());
	}

	@Test
	public void aVoteIsSentKeptAndShownOnce() throws Exception {
		int id = upload("v", creator, "2340");
		LevelTest.write("downloads/" + id + ".v.map", new String[] {"2340"}, "Not cleared", creator, "" + id, id + ".v.map");
		menu(MORE);
		ListView lv = list();
		// Voting 4 sends the vote, keeps id|4 in box2.data and shows it on the row; a second vote
		// is refused locally, and the server reports 4.0.
		longPress(lv, 0);
		choose("Vote");
		choose("4");
		assertEquals("Thank you for the vote!", toast());
		assertEquals(id + "|4\n", read(DIR + "box2.data"));
		assertTrue(row(lv, 0).endsWith("|Your vote: 4"));
		longPress(lv, 0);
		choose("Vote");
		assertEquals("You have already voted.", toast());
		search("Enter Level ID", "" + id);
		assertEquals("4.0", field(listed(list()).get(0), 3));
	}

	@Test
	public void withTheServerGoneUploadDownloadAndVoteSaySo() throws Exception {
		int id = upload("g", creator, "2340");
		search("Enter Level ID", "" + id);
		ListView found = list();
		// Binding to port 0 takes a free port, which is then released, so pointing both proxies at
		// it gives refused connections.
		String port = System.getProperty("http.proxyPort");
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + s.getLocalPort());
		System.setProperty("https.proxyPort", "" + s.getLocalPort());
		s.close();
		try {
			found.performItemClick(null, 0, 0);
			idle();
			assertEquals("Couldn't download map, please check your internet connection.", toast());
			// A failed download leaves the downloads folder empty, and a failed vote writes no
			// box2.data.
			assertEquals(0, new File(DIR + "downloads").list().length);

			LevelTest.write("downloads/" + id + ".g.map", new String[] {"2340"}, "Not cleared", creator, "" + id, id + ".g.map");
			menu(MORE);
			longPress(list(), 0);
			choose("Vote");
			choose("5");
			assertEquals("Couldn't vote, please check your internet connection.", toast());
			assertFalse(new File(DIR + "box2.data").exists());

			menu(CUSTOM);
			longPress(list(), 0);
			choose("Upload");
			assertEquals("Could not upload, please check your internet connection.", toast());
		} finally {
			// The old proxy port is put back even when an assertion fails, so later tests reach
			// the server again.
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
	}
}
