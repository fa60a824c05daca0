/*
 * Activity that runs the game full-screen in portrait, sizing a GameView to the display and
 * passing it ISLITE. Its menu either restarts the current level or sets GameView's touch
 * sensitivity in pixels.
 */
package lap.box.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Main extends Activity {

	/**
	 * Passed to GameView to choose between the lite and full variants; false here.
	 */
	final boolean ISLITE = false;
	private final int MENU_RESTART = 0;
	private final int MENU_SENS = 1;
	
	GameView gameview;
	private String selected;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	WindowManager w = getWindowManager();
    	Display d = w.getDefaultDisplay();
    	int width = d.getWidth();
    	int height = d.getHeight();

        LinearLayout linearLayout = new LinearLayout(this);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	gameview = new GameView(this, this, width, height, ISLITE);
    	gameview.setBackgroundColor(Color.BLACK);
    	linearLayout.addView(gameview);
    	
        gameview.setFocusable(true);
        gameview.requestFocus();
        gameview.setFocusableInTouchMode(true);
        
        setContentView(linearLayout);
    }
    
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0, MENU_RESTART, 0, "Restart Level");
		menu.add(0, MENU_SENS, 0, "Touch Sensitivity");
		return true;
	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 
		 if (item.getItemId() == MENU_RESTART){
			 
			 gameview.restartLevel();

			 
		 }else if(item.getItemId() == MENU_SENS){
			 // Five choices in steps of 5 pixels, from 10 to 30. The one equal to
			 // gameview.getTouchSens() gets " (selected)" appended, and if the current value is
			 // not in that list, none is marked.
			 CharSequence[] itemlevels = new CharSequence[5];
			 
			 for(int i = 0; i < 5; i++){
				 if( i*5+10 == gameview.getTouchSens() )
					 itemlevels[i] = ""+(i*5+10)+" (selected)";
				 else
					 itemlevels[i] = ""+(i*5+10);
			 }
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("Select touch sensitivity (px)");
			 builder.setItems(itemlevels, new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int item) {
			     		// The list position maps back to pixels the same way: choosing position 2
			     		// sets 2*5+10 = 20.
			     		gameview.setTouchSens(item*5+10);
			     }
			});
			AlertDialog alert = builder.create();
			alert.show();
			 
			 
		 }
		 return true;
	 }
}
