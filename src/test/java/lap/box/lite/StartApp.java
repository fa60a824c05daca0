package lap.box.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: Main under Robolectric, as the launcher would, and saves what its screen shows
 * to target/screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Bitmap screen = Bitmap.createBitmap(main.gameview.getWidth(), main.gameview.getHeight(), Bitmap.Config.ARGB_8888);
		main.gameview.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream(System.getProperty("screen", "/tmp/screen.png"));
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
