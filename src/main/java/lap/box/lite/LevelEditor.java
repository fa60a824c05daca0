/*
 * Activity that hosts a LevelEditorView for painting a 15x15 level and uses its options menu to
 * save, load, shift or clear it. Clear and move go straight to editorView methods, while save and
 * load work with files in the BoxmanRev folder on external storage. Saving builds a text block
 * from editorView.getMap(), passes it through C.encrypt and writes the result as "<name>.map".
 * Loading lists those files and hands the chosen one, as a Level, to the view. curLevelName,
 * curCreator and curMapId carry a loaded level's details into the next save dialog.
 */
package lap.box.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;

public class LevelEditor extends Activity{
	
	private Dialog dialog;
	private LevelEditorView editorView;
	private Activity activity;
	/**
	 * Becomes true once a level has been loaded. The save dialog then locks the name and creator
	 * fields, so a save writes back to the loaded level's file under its original creator.
	 */
	private boolean loaded = false;
	private final int MENU_PLAY = 0;
	private final int MENU_SAVE = 1;
	private final int MENU_LOAD = 2;
	private final int MENU_MOVE = 3;
	private final int MENU_CLEAR = 4;
	String curLevelName = "MyLevel";
	String curCreator = "Unknown";
	/**
	 * Map id of the loaded level, written as the last line of a saved file; "N/A" until a level is
	 * loaded.
	 */
	String curMapId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout linearLayout = new LinearLayout(this);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	WindowManager w = getWindowManager();
    	Display d = w.getDefaultDisplay();
    	// The display height lets the view place its grid vertically below the item palette.
    	int height = d.getHeight();
    	
    	editorView = new LevelEditorView(this, height);

        editorView.setFocusable(true);
        editorView.requestFocus();
        editorView.setFocusableInTouchMode(true);
        editorView.setBackgroundColor(Color.WHITE);
        linearLayout.addView(editorView);
        
        setContentView(linearLayout);
        
        curMapId = "N/A";
        
    }
    
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// MENU_PLAY is never added, so only these four items can reach onOptionsItemSelected.
		menu.add(0, MENU_SAVE, 0, "Save");
		menu.add(0, MENU_LOAD, 0, "Load");
		menu.add(0, MENU_MOVE, 0, "Move Everything");
		menu.add(0, MENU_CLEAR, 0, "Clear");
		return true;
	}

	private boolean checkMapOk(){
		return editorView.checkOk();
	}

	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 
		 if (item.getItemId() == MENU_PLAY){
			// not offered in the menu; nothing to do
		 }else if (item.getItemId() == MENU_CLEAR){
			 editorView.clear();
		 }else if (item.getItemId() == MENU_SAVE){
			 	// Saving is refused unless the map has at least one blue box and one star and
			 	// their counts match, as checked by LevelEditorView.checkOk.
			 	if( !checkMapOk() ){
					Toast.makeText(activity, "The number of blue boxes and stars must be the same!", Toast.LENGTH_SHORT).show();
				}else{
					
					// The dialog is built by hand: a vertical column with the two labelled fields,
					// above a horizontal row holding Cancel and Ok.
					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout linearLayout2 = new LinearLayout(this);
					linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			    	
				 dialog = new Dialog(this);
				
				dialog.setTitle("Level name");
				TextView tv = new TextView(this);
				tv.setText("Level name:");
				
				
				final EditText name = new EditText(this);
				
					name.setText(curLevelName);
				
				TextView tv2 = new TextView(this);
				tv2.setText("Creators name:");
				
				final EditText creator = new EditText(this);
				
					creator.setText(curCreator);
				
				Button btnOk = new Button(this);
				btnOk.setText("Ok");
				Button btnCancel = new Button(this);
				btnCancel.setText("Cancel");
				
				
				if(loaded){
					name.setEnabled(false);
					creator.setEnabled(false);
				}
				
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int [][] map = editorView.getMap();
						
						// Dots are stripped so the name cannot add another extension: "my.level"
						// becomes the file "mylevel.map", and a name made only of dots counts as
						// empty.
						String rep = name.getText().toString().replace(".","" );
						
						// On an empty name or creator the dialog stays open for correction. It is
						// dismissed only after a write attempt, whether or not the write
						// succeeded.
						if(rep.equals("")){ 
							Toast.makeText(activity, "Please enter a level name", Toast.LENGTH_SHORT).show();
						}else{
							if(creator.getText().toString().equals("")){
								Toast.makeText(activity, "Please enter creator's name", Toast.LENGTH_SHORT).show();
							}else{
								try{
									String fulltext = "";
									FileOutputStream fos = new FileOutputStream("/sdcard/BoxmanRev/"+rep+".map");
									PrintWriter out = new PrintWriter(fos);
									// Each of the 15 text lines is one grid row. The inner loop
									// walks columns j at a fixed row i, hence map[j][i], since the
									// view indexes the map as [x][y]. Values are joined with no
									// separator.
									for(int i = 0; i < 15; i++){
										for(int j = 0; j < 15; j++){
											fulltext += (map[j][i]);
										}
										fulltext += "\n";
									}
									// The row block is followed by three lines: the "Not cleared"
									// marker, the creator, and the map id, with "N/A" used when no
									// id is set.
									fulltext += "Not cleared\n";
									fulltext += creator.getText() + "\n";
									
									if((curMapId != null) && !(curMapId.equals(""))){
										fulltext += curMapId + "\n";
									}else{
										fulltext += "N/A" + "\n";
									}
									// Only the output of C.encrypt is written to the file.
									String enc = C.encrypt("dobneigatao", fulltext);
									out.write(enc);
									out.flush();
									out.close();
									Toast.makeText(activity, "Level saved.", Toast.LENGTH_SHORT).show();
								}catch(Exception e1){
									Toast.makeText(activity, "Could not write to file. Try a different name.", Toast.LENGTH_SHORT).show();
									Log.i("LevelEditor", "Could not write file " + e1.getMessage());
								}		
							dialog.dismiss();
							}
						}
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						} 
					
				});
				
				linearLayout2.addView(btnCancel,100,50);
				linearLayout2.addView(btnOk,100,50);
				
				linearLayout.addView(tv);
				linearLayout.addView(name,200,50);
				linearLayout.addView(tv2);
				linearLayout.addView(creator,200,50);
				linearLayout.addView(linearLayout2);
				
				dialog.setContentView(linearLayout);
				dialog.show();
			 
		 }
		
		 }else if(item.getItemId() == MENU_LOAD){
			 File dir = new File("sdcard/BoxmanRev/");
			 
			 FilenameFilter filter = new FilenameFilter() {
			        @Override
			        public boolean accept(File dir, String name) {
			         return name.endsWith(".map");
			        }
			       };	 
			       
			 // list returns null when the folder is missing or cannot be read, and then no dialog
			 // appears.
			 final CharSequence[] items = dir.list(filter);
			 
				 if(items != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Select a level");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Choosing a file replaces the level in the view and keeps its name,
							// creator and map id for the next save.
							Level level = new Level(activity, String.valueOf(items[item]), false);
							editorView.setLevel(level);
							// Drops the four-character ".map" suffix: "Castle.map" becomes
							// "Castle".
							curLevelName = ""+items[item].subSequence(0, items[item].length()-4);
							curCreator = level.getCreator();
							curMapId = level.getMapId();
							loaded = true;
							
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				 }
			 
		 }else if(item.getItemId() == MENU_MOVE){
			 // Positions 0 to 3 are passed straight to LevelEditorView.move and match the codes
			 // its D-pad handler uses for right, down, left and up.
			 CharSequence[] itemlevels = new CharSequence[4];
			 itemlevels[0] = "Right";
			 itemlevels[1] = "Down";
			 itemlevels[2] = "Left";
			 itemlevels[3] = "Up";
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			 builder.setTitle("Select a level");
			 builder.setItems(itemlevels, new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int item) {
			            
			    	 editorView.move(item);
			     }
			});
			AlertDialog alert = builder.create();
			alert.show();
		 }
		 // Every item is reported as handled, including unknown ids.
		 return true;
	 }
}
