/*
 * Shows the game guide as a full-screen, portrait-only activity whose content is a single web view
 * loading the guide page.
 */
package lap.box.lite;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class HowToPlay extends Activity {
	private Activity a;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		a = this;

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);

		// The title feature must be requested before setContentView below, since requesting it
		// after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WebView wv = new WebView(this);
		wv.loadUrl("http://www.mapshare.example/guide/");
		l.addView(wv);

		this.setContentView(l);
	}
}
