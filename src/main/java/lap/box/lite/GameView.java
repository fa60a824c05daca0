/*
 * Drives the game screen as a single custom View. While gameStarted is false it paints a start
 * menu whose background follows the highlighted entry; once a level is chosen it paints an item
 * bar and a 15x15 board read from the current Level. Touch drags, flings and double taps, and the
 * direction and centre keys, lead to doMove, which hands a direction to the Level, or to doItem,
 * which cycles the selected item that drawMap then passes to the Level. After drawing the board,
 * onDraw calls checkWin, which records progress in a file under /sdcard/BoxmanRev and then loads
 * the next built-in level or returns to the menu. Releasing a menu entry opens dialogs to pick,
 * delete, vote on or upload levels, and to page through search results that a MapLister returns
 * through a MapHandler to showMaps.
 */
package lap.box.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GameView extends View 
{
	
	
	/**
	 * Full-size bitmaps, static so that every GameView shares them; each construction reassigns
	 * them in init.
	 */
	public static Bitmap drawBackGround;
	public static Bitmap drawBackStart;
	public static Bitmap drawWall;
	public static Bitmap drawHero;
	public static Bitmap drawEmpty;
	public static Bitmap drawGem;
	public static Bitmap drawGemOp;
	public static Bitmap drawHammer;
	public static Bitmap drawHammerM;
	public static Bitmap drawStone;
	public static Bitmap drawHammerHero;
	public static Bitmap drawApple;
	public static Bitmap drawAppleM;
	public static Bitmap drawAppleHero;
	public static Bitmap drawWings;
	public static Bitmap drawWingsM;
	public static Bitmap drawWingsHero;
	public static Bitmap drawGlove;
	public static Bitmap drawGloveM;
	public static Bitmap drawGloveHero;
	public static Bitmap drawGemOrange;
	public static Bitmap drawGemOrangeBig;
	
	/**
	 * Half-size variants: init builds the assigned ones by drawing the full-size bitmap through a
	 * matrix scaled by 0.5 on both axes.
	 */
	public static Bitmap drawBackGround_t;
	public static Bitmap drawBackStart_t;
	public static Bitmap drawWall_t;
	public static Bitmap drawHero_t;
	public static Bitmap drawGem_t;
	public static Bitmap drawGemOp_t;
	public static Bitmap drawHammerM_t;
	public static Bitmap drawHammerHero_t;
	public static Bitmap drawApple_t;
	public static Bitmap drawAppleM_t;
	public static Bitmap drawAppleHero_t;
	public static Bitmap drawWings_t;
	public static Bitmap drawWingsM_t;
	public static Bitmap drawWingsHero_t; 
	public static Bitmap drawGlove_t;
	public static Bitmap drawGloveM_t;
	public static Bitmap drawGloveHero_t;
	public static Bitmap drawHammer_t;
	public static Bitmap drawGemOrange_t; 
	
	Bitmap drawKey;
	
	
	/**
	 * True while a level loaded from a file is being played; checkWin then returns to the menu
	 * without touching the stored progress.
	 */
	private boolean custom;
    private final Paint paint = new Paint();
    /**
     * Selects what onDraw paints and how touches and keys are read: false means the menu, true
     * means a running level.
     */
    boolean gameStarted = false;
    private String status2 = "";
    private final int itemsize = 40;
    /**
     * Selected item: 0 for none, 1 to 4 for the item types in the items list; drawMap passes it to
     * the Level on every redraw.
     */
    private int useitem = 0;
    private int[][] map;
    private int[][] uploadmap;
    final int maxitem = 4;
    final int squaresize = 30;
    private int atLevel = 1;
    /**
     * Stays null until a level is chosen, so drawMap, checkWin and restartLevel may only run after
     * a selection from one of the menus.
     */
    private Level level;
    /**
     * Shared progress dialog: each search shows a new one here, and MapHandler.handleMessage
     * dismisses whatever this field holds when results arrive.
     */
    ProgressDialog loadingD;
    /**
     * Built-in level number from 1 to Level.MAXLEVEL; checkWin advances it after each win of a
     * non-custom level.
     */
    private int currentLevel = 1;
    /**
     * Result strings from the last MapLister run, read by showMaps.
     */
    ArrayList<String> mapList;
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Menu> menus = new ArrayList<Menu>();
    /**
     * Result page kept as a decimal string: "Download more levels" resets it to "0" and each "Next
     * 10" press adds one.
     */
    private String page = "0";
    private boolean touchDown = false;
    private boolean upload = false;
    private String toupload = "";
    private final int menuY = 150;
    private final int menuHeight = 23;
    private final int menuWidth = 150;
    private final int menuOffset = 20;
    /**
     * Pixels a drag must cover past the last anchor point before it counts as one move.
     */
    private int touchSens = 20;

    /**
     * Coordinates of the latest touch event, cut to int; the ACTION_UP handling tests them against
     * menus and items.
     */
    int px;
    int py;
    /**
     * Anchor of the current drag; it is set on press, moved to the touch point after each move,
     * and set to -1 on release.
     */
    private int touchX;
    private int touchY;
    /**
     * Vertical margin that centres the 480-pixel-tall layout on taller screens; every y coordinate
     * drawn or hit-tested adds it.
     */
    private int globalyoffset = 0;
    /**
     * Last search criteria, kept so that "Next 10" can repeat the same query on the next page:
     * searchitem is the chosen sort index (4 means creator name, 5 means level ID).
     */
    private String searchid = "";
    private int searchitem = 0;
    private String searchname = "";
    private MyAdapter searchAd = null;
    
    public static final String pw = "password";
    
    /**
     * Index of the menu entry pressed down, or -1; while dragging, only this entry may be
     * highlighted again.
     */
    int isDown = -1;
    
    /**
     * Last MapLister started; showMaps reads its list after MapHandler is notified.
     */
    MapLister ml;
    /**
     * Menu backgrounds that drawMenu shows while entry 0 to 5 is highlighted; drawBackStart is
     * used when none is.
     */
    Bitmap drawBackStart1;
    Bitmap drawBackStart2;
    Bitmap drawBackStart3;
    Bitmap drawBackStart4;
    Bitmap drawBackStart5;
    
    Bitmap drawBackStart6;
    
    Bitmap drawBackStart_b;
    Bitmap drawBackStart1_b;
    Bitmap drawBackStart2_b;
    Bitmap drawBackStart3_b;
    Bitmap drawBackStart4_b;
    Bitmap drawBackStart5_b;
    Bitmap drawBackStart6_b;
    
    boolean isLite;
    
    Activity activity;
    private Context context;
    private File dir = null;
    private FilenameFilter filter = null;
    
    private CharSequence[] listItems;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    /**
     * Time of the last press counted as a possible first tap; -1 means none, which makes the next
     * press too late to form a double tap.
     */
    long lastTime = -1;
    final long doubleTapDelay = 250;
    private boolean justDoubleTapped = false;
    
    private int width;
    private int height; 
    
    /**
     * Fling limits: a swipe needs more than 30 pixels along its axis and more than 200 pixels per
     * second, and is dropped if it drifts more than 250 pixels vertically.
     */
    private static final int SWIPE_MIN_DISTANCE = 30;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    /**
     * Turns flings into moves; the constructor gives it to the GestureDetector that the touch
     * listener feeds.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Any fling that drifts too far vertically is dropped, so a steep vertical swipe
                // longer than 250 pixels never moves the hero.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	// Horizontal swipes are tested first: e1.x 200 to e2.x 150 with velocityX -800
                	// gives 50 > 30 and 800 > 200, so the hero moves left even when the vertical
                	// tests would also pass.
                	doMove(Level.DIR_LEFT);
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	doMove(Level.DIR_RIGHT);
                }
                else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                	doMove(Level.DIR_UP);
                }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                	doMove(Level.DIR_DOWN);
                }
                
            } catch (Exception e) {
            }
            // Returning false leaves the event unconsumed, so a fling does not stop the event from
            // reaching onTouchEvent. Any exception raised while reading the events is caught and
            // the fling is ignored.
            return false;
        }
    }
    
	/**
	 * Stores the screen size and wiring, installs the gesture listener, and computes globalyoffset
	 * before init, because init places the menu and item hit boxes with it.
	 */
	public GameView(Context context, Activity a, int width, int height, boolean isLite) 
    {
		
        super(context);
		
		this.isLite = isLite;
		
		this.activity = a;
		this.context = context;
		
		this.width = width;
		this.height = height;
		
		// The detector only reports flings to MyGestureDetector; drags, taps and menu presses are
		// handled in onTouchEvent.
		gestureDetector = new GestureDetector(new MyGestureDetector());
       
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		// The listener runs before onTouchEvent for each event and passes on the detector's result
		// as its own.
		setOnTouchListener(gestureListener);
		
		// Centres a 480-pixel-tall layout: a height of 800 gives (800-480)/2 = 160, and a height
		// of 320 gives -80, which is clamped to 0.
		globalyoffset = (height-480)/2;
		if (globalyoffset < 0){
			globalyoffset = 0;
		}
        this.init(); 
    }
	
	/**
	 * Sets the drag threshold used by onTouchEvent; a smaller value makes shorter drags produce
	 * moves.
	 */
	public void setTouchSens(int s){
		touchSens = s;
	}
	
	/**
	 * Returns the highest unlocked built-in level. A missing file, a read failure or a parse
	 * failure all leave the default of 1.
	 */
	private int getLevelAt(){
		int ret = 1;
		File levelat = new File("/sdcard/BoxmanRev/box.data");
		if (!levelat.exists()){
			ret = 1;
		} else {
			FileInputStream in;
			try {
				in = new FileInputStream("/sdcard/BoxmanRev/box.data");
				BufferedInputStream bin = new BufferedInputStream(in) ;            
			    InputStreamReader ii = new InputStreamReader(bin);
			    BufferedReader b = new BufferedReader(ii, 500);
			    String line = b.readLine();
			    b.close();
			    // Only the first line of the file is read; it goes through C.decrypt with a fixed
			    // key string and must then parse as an int.
			    line = C.decrypt("dobneigatao", line);
		    	ret = Integer.parseInt(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Records that the level after currentLevel is unlocked. It must run before currentLevel is
	 * incremented, and it only ever raises the stored value.
	 */
	private void setLevelAt(){
		int preLevel = getLevelAt();
		int nextLevel = currentLevel+1;
		// With 3 stored: winning level 3 writes 4, but winning level 2 gives 3, which is not
		// greater, so nothing is written; a next level above MAXLEVEL is never stored.
		if (nextLevel > preLevel && nextLevel <= Level.MAXLEVEL){
			FileOutputStream fos;
			try 
			{
				fos = new FileOutputStream("/sdcard/BoxmanRev/box.data");
				PrintWriter out = new PrintWriter(fos);
				out.write(C.encrypt("dobneigatao", ""+nextLevel));
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	// Scaling is currently disabled; the bitmap is returned unchanged.
	private Bitmap scale(Bitmap b){
		return b;
	}
    
    /**
     * Creates the storage folders, loads every bitmap, and builds the menu and item hit boxes; it
     * depends on globalyoffset being set already.
     */
    private void init()
    {
    	
    	// The base folder holds the progress file and custom maps, and downloads holds fetched
    	// maps; both are created if missing.
    	File sdcard = new File("/sdcard/BoxmanRev/");
    	if (!sdcard.exists())
    		sdcard.mkdirs();
    	
    	File sdcard_downloads = new File("/sdcard/BoxmanRev/downloads/");
    	if (!sdcard_downloads.exists())
    		sdcard_downloads.mkdirs();
    	
    	// Half-scale matrix used for the _t bitmaps below.
    	Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f);

    	drawBackStart = BitmapFactory.decodeResource(getResources(),R.drawable.backstart);
      	drawBackStart1 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart1);
      	drawBackStart2 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart2);
      	drawBackStart3 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart3);
      	drawBackStart4 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart4);
      	drawBackStart5 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart5);
      	drawBackStart6 = BitmapFactory.decodeResource(getResources(),R.drawable.backstart6);
      	
      	drawBackStart = scale(drawBackStart);
      	drawBackStart1 = scale(drawBackStart1);
      	drawBackStart2 = scale(drawBackStart2);
      	drawBackStart3 = scale(drawBackStart3);
      	drawBackStart4 = scale(drawBackStart4);
      	drawBackStart5 = scale(drawBackStart5);
      	drawBackStart6 = scale(drawBackStart6);
      	      	
      	drawGemOrange = scale(BitmapFactory.decodeResource(getResources(),R.drawable.gemorange));
      	drawGemOrangeBig = scale(BitmapFactory.decodeResource(getResources(),R.drawable.gemorangebig));
      	drawGemOrange_t = scale(Bitmap.createBitmap(drawGemOrange,0,0,drawGemOrange.getWidth(),drawGemOrange.getHeight(), matrix, true));
      	drawEmpty = scale(BitmapFactory.decodeResource(getResources(),R.drawable.empty));
      	drawWall = scale(BitmapFactory.decodeResource(getResources(),R.drawable.rock));
      	drawWall_t = scale(Bitmap.createBitmap(drawWall,0,0,drawWall.getWidth(),drawWall.getHeight(), matrix, true));
      	drawHero = scale(BitmapFactory.decodeResource(getResources(),R.drawable.hero));
      	drawHero_t = scale(Bitmap.createBitmap(drawHero,0,0,drawHero.getWidth(),drawHero.getHeight(), matrix, true));
      	drawGem = scale(BitmapFactory.decodeResource(getResources(),R.drawable.gemblue));
      	drawGem_t = scale(Bitmap.createBitmap(drawGem,0,0,drawGem.getWidth(),drawGem.getHeight(), matrix, true));
      	drawGemOp = scale(BitmapFactory.decodeResource(getResources(),R.drawable.gemblueop));
      	drawGemOp_t = scale(Bitmap.createBitmap(drawGemOp,0,0,drawGemOp.getWidth(),drawGemOp.getHeight(), matrix, true));
      	drawStone = scale(BitmapFactory.decodeResource(getResources(),R.drawable.stone));
        drawBackGround = scale(BitmapFactory.decodeResource(getResources(),R.drawable.back));

        drawHammer = scale(BitmapFactory.decodeResource(getResources(),R.drawable.hammer));
        drawHammerM = scale(BitmapFactory.decodeResource(getResources(),R.drawable.hammerm));
        drawHammerM_t = scale(Bitmap.createBitmap(drawHammerM,0,0,drawHammerM.getWidth(),drawHammerM.getHeight(), matrix, true));
        drawHammerHero = scale(BitmapFactory.decodeResource(getResources(),R.drawable.hammerhero));
        
        drawApple = scale(BitmapFactory.decodeResource(getResources(),R.drawable.apple));
        drawAppleM = scale(BitmapFactory.decodeResource(getResources(),R.drawable.applem));
        drawAppleM_t = scale(Bitmap.createBitmap(drawAppleM,0,0,drawAppleM.getWidth(),drawAppleM.getHeight(), matrix, true));
        drawAppleHero = scale(BitmapFactory.decodeResource(getResources(),R.drawable.heroapple));
        
        drawWings = scale(BitmapFactory.decodeResource(getResources(),R.drawable.wings));
        drawWingsM = scale(BitmapFactory.decodeResource(getResources(),R.drawable.wingsm));
        drawWingsM_t = scale(Bitmap.createBitmap(drawWingsM,0,0,drawWingsM.getWidth(),drawWingsM.getHeight(), matrix, true));
        drawWingsHero = scale(BitmapFactory.decodeResource(getResources(),R.drawable.herowings));
        
        drawGlove = scale(BitmapFactory.decodeResource(getResources(),R.drawable.glove));
        drawGloveM = scale(BitmapFactory.decodeResource(getResources(),R.drawable.glovem));
        drawGloveM_t = scale(Bitmap.createBitmap(drawGloveM,0,0,drawGloveM.getWidth(),drawGloveM.getHeight(), matrix, true));
        drawGloveHero = scale(BitmapFactory.decodeResource(getResources(),R.drawable.heroglove));
        
    	String[] strMenus = new String[6];
    	strMenus[0] = "Start Game";
    	strMenus[1] = "Custom Levels";
    	strMenus[2] = "How To Play";
    	strMenus[3] = "Level Editor";
    	strMenus[4] = "More Levels";
    	strMenus[5] = "Quit";
    	int offset = 40;
    	int menuheight = 20;
    	// Hit boxes are laid out by hand to match the background art, starting at
    	// globalyoffset+40. The titles are compared as strings in onTouchEvent, so renaming one
    	// would break its action, and the list order must match the backgrounds chosen in
    	// drawMenu.
    	menus.add(new Menu(strMenus[0], 93, globalyoffset+offset+85, 138, menuheight));
    	menus.add(new Menu(strMenus[1], 79, globalyoffset+offset+121, 183, menuheight));
    	menus.add(new Menu(strMenus[2], 85, globalyoffset+offset+153, 153, menuheight));
    	menus.add(new Menu(strMenus[3], 89, globalyoffset+offset+190, 151, menuheight));
    	menus.add(new Menu(strMenus[4], 94, globalyoffset+offset+225, 144, menuheight));
    	menus.add(new Menu(strMenus[5], 132, globalyoffset+offset+260, 99, menuheight));
    	
    	// Four item buttons with types 1 to 4 (hammer, apple, wings, glove in drawMap), at x = 40,
    	// 110, 180 and 250, 40 pixels square.
    	items.add(new Item(1, itemsize, globalyoffset+itemsize, itemsize, itemsize));
    	items.add(new Item(2, itemsize+70, globalyoffset+itemsize, itemsize, itemsize));
    	items.add(new Item(3, itemsize+140, globalyoffset+itemsize, itemsize, itemsize));
    	items.add(new Item(4, itemsize+210, globalyoffset+itemsize, itemsize, itemsize));
     	
	}
    
    /**
     * Paints the menu or the board, then checks for a win; every state change elsewhere only calls
     * invalidate and relies on this pass.
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
        	
    	if(!gameStarted){
        	drawMenu(canvas);
        }else{
        	drawMap(canvas);
        	
        	// Runs after the board is drawn, so a winning move is painted once before checkWin
        	// swaps in the next level and asks for another redraw.
        	checkWin(canvas);
        }
    	
    	// The lite label is drawn last so that it sits on top of either screen.
    	if (isLite){
    		Paint pp = new Paint();
    		pp.setTextSize(8);
    		canvas.drawText("Lite Version", 1, globalyoffset + 10, pp);
    	}
    }
    
	/**
	 * Shows the background that belongs to the highlighted entry. Index i uses drawBackStart(i+1);
	 * if several entries are active, the highest index wins.
	 */
	private void drawMenu(Canvas canvas) 
	{
       
		Bitmap tempBack = drawBackStart;
		for(int i = 0; i < menus.size(); i++){
    		Menu m2 = menus.get(i);
    		if (m2.isActive()){
    			
    			if (i == 0)
    				tempBack = drawBackStart1;
    			else if (i == 1)
    				tempBack = drawBackStart2;
    			else if (i == 2)
    				tempBack = drawBackStart3;
    			else if (i == 3)
    				tempBack = drawBackStart4;
    			else if (i == 4)
    				tempBack = drawBackStart5;
    			else if (i == 5)
    				tempBack = drawBackStart6;
    		}
    	}
		canvas.drawBitmap(tempBack, 0, globalyoffset, paint);
    	
	}
	
	
	/**
	 * On a finished level, a custom one returns to the menu. A built-in one stores the unlock,
	 * then loads the next level, or returns to the menu after Level.MAXLEVEL.
	 */
	private void checkWin(Canvas canvas) {
		if (level.checkWin()){

			if (custom){
				gameStarted = false;
				invalidate();
			}
			else{
				// Must come before the increment, because setLevelAt computes the unlocked level
				// from currentLevel+1.
				setLevelAt();
				currentLevel++;
				if (currentLevel > Level.MAXLEVEL){
					gameStarted = false;
					invalidate();
				}
				else{
					level = new Level(context, currentLevel);
					invalidate();
				}


			}
		}
		
	}

	/**
	 * Draws the item bar with the selected item framed and the count for each item, then the 15x15
	 * board, with each cell code mapped to its bitmap.
	 */
	private void drawMap(Canvas canvas) 
	{

		// The map is fetched again on each frame, so moves made on the Level show on the next
		// invalidate without extra syncing.
		map = level.getMap();
		canvas.drawBitmap(drawBackGround, 0, globalyoffset + 0, paint);
    	
    	int cellpadd = 5;
    	// For the selected item, draws a red outline padded by 5 pixels and a faint green fill
    	// over the button, and tells the Level which item is active.
    	for(int j=1;j<=4;j++){
			if(useitem == j){
		    	paint.setStyle(Paint.Style.STROKE);
		    	paint.setColor(Color.RED);
				paint.setStrokeWidth(2);
				Item i = items.get(j-1);
				
				canvas.drawRect(i.getX()-cellpadd, i.getY()-cellpadd, i.getWidth()+i.getX()+cellpadd, i.getHeight()+i.getY()+cellpadd, paint);
				// The Level learns the selected item only here, during drawing; a change to
				// useitem reaches it on the next redraw.
				level.setItem(j);
				
				paint.setStyle(Paint.Style.FILL);
	        	paint.setColor(Color.GREEN);
	        	// setColor resets the alpha to opaque, so the alpha must be set after it to get
	        	// the faint fill.
	        	paint.setAlpha(10);
				canvas.drawRect(i.getX()-cellpadd, i.getY()-cellpadd, i.getWidth()+i.getX()+cellpadd, i.getHeight()+i.getY()+cellpadd, paint);

			}
		
		}
		
		// With nothing selected, the loop above makes no call, so the Level is reset to item 0
		// here.
		if(useitem == 0){
			level.setItem(0);
		}
    	
    	// Restores full opacity left over from the faint fill, otherwise the bitmaps would be
    	// drawn almost transparent.
    	paint.setAlpha(255);
    	for(int i=0;i<items.size();i++){
    		if(items.get(i).getType() == 1){
    			canvas.drawBitmap(drawHammer, items.get(i).getX(), items.get(i).getY(), paint);
    		}
    		if(items.get(i).getType() == 2){
    			canvas.drawBitmap(drawApple, items.get(i).getX(), items.get(i).getY(), paint);
    		}
    		if(items.get(i).getType() == 3){
    			canvas.drawBitmap(drawWings, items.get(i).getX(), items.get(i).getY(), paint);
    		}
    		if(items.get(i).getType() == 4){
    			canvas.drawBitmap(drawGlove, items.get(i).getX(), items.get(i).getY(), paint);
    		}
    	}

    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(Color.BLACK);
    	paint.setStrokeWidth(1);
    	paint.setTextSize(26);
    	int offset = 15;
    	int yoffset = 30;
    	
    	
    	// Counts sit 15 pixels right of each button, at x = 55, 125, 195 and 265, in the same item
    	// order as the buttons.
    	canvas.drawText(""+level.getNbrOfHammers(), offset+itemsize, globalyoffset+yoffset, paint);
    	
    	canvas.drawText(""+level.getNbrOfApples(),offset+itemsize+70, globalyoffset+yoffset, paint);
    	
    	canvas.drawText(""+level.getNbrOfWings(),offset+itemsize+140, globalyoffset+yoffset, paint);
    	
    	canvas.drawText(""+level.getNbrOfGloves(),offset+itemsize+210, globalyoffset+yoffset, paint);
    	
    	// Centres the 300-pixel-wide board: a view width of 480 gives offsetx 90, so cell (2,3) is
    	// drawn at x = 130 and y = 160+globalyoffset.
    	int offsetx = (getWidth()-300)/2;
    	int offsety = 100;
    	
    	// The map is indexed column first, as map[x][y], with 20-pixel cells.
    	for(int yy = 0;yy<15;yy++){
    		for(int xx = 0;xx<15;xx++){
    			Bitmap toDraw = null;
    			
    			int x = xx*20+offsetx;
    			int x2 = x+20;
    			int y = yy*20+offsety;
    			int y2 = y+20;
    			
    			if(map[xx][yy]==Level.MAP_WALL){
    				toDraw = drawWall;
    			}
				else if(map[xx][yy]==Level.MAP_HERO){
					toDraw = drawHero;
				}
				else if(map[xx][yy]==Level.MAP_BLOCK){
					toDraw = drawGem;
				}
				else if(map[xx][yy]==Level.MAP_GOAL){
					toDraw = drawGemOp;
				}
				else if(map[xx][yy]==Level.MAP_HAMMER){
					toDraw = drawHammerM;
				}
				else if(map[xx][yy]==Level.MAP_HAMMERHERO){
					toDraw = drawHammerHero;
				}
				else if(map[xx][yy]==Level.MAP_APPLE){
					toDraw = drawAppleM;
				}
				else if(map[xx][yy]==Level.MAP_APPLEHERO){
					toDraw = drawAppleHero;
				}
				else if(map[xx][yy]==Level.MAP_GLOVEHERO){
					toDraw = drawGloveHero;
				}
				else if(map[xx][yy]==Level.MAP_GLOVE){
					toDraw = drawGloveM;
				}
				else if(map[xx][yy]==Level.MAP_WINGSHERO){
					toDraw = drawWingsHero;
				}
				else if(map[xx][yy]==Level.MAP_WINGS){
					toDraw = drawWingsM;
				}
				else if(map[xx][yy]==Level.MAP_GOALSET){
					toDraw = drawGemOrange;
				}
				
    			// Cell codes with no bitmap here, such as empty floor, leave the background
    			// showing.
    			if (toDraw != null)
    				canvas.drawBitmap(toDraw, x, y+globalyoffset, paint);

    		}
    	}
    	
    	
	}

	/**
	 * Called from MapHandler after a search finishes: lists the results, and a tapped entry is
	 * downloaded and saved into the downloads folder and added to the given adapter. Its "Next 10"
	 * button starts the same search again for the next page.
	 */
	public void showMaps(MyAdapter ad) {
		mapList = ml.getList();
		
        // An empty or missing result list only shows a toast and opens no dialog.
        if (mapList != null && mapList.size() != 0){
			CharSequence[] items = new CharSequence[mapList.size()];
			if (mapList.size() != 0){
				final ListView lv = new ListView(context);
				lv.setLongClickable(true);
				lv.setCacheColorHint(0);
				final MyAdapterNet ad2 = new MyAdapterNet(context);

				final Dialog d = new Dialog(context, android.R.style.Theme_Black);
				for(int at = 0;at < mapList.size(); at++){
					items[at] = mapList.get(at);
				}
					
				for(int k = 0;k < items.length;k++){
					ad2.addItem(""+items[k]);
				}
				ad2.preLoad();
				lv.setAdapter(ad2);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						
						// Each adapter entry is expected to be "id|name|creator": the id must
						// parse as an int, otherwise the click throws.
						String mapname = parent.getAdapter().getItem(position)+"";
						int id = Integer.parseInt((parent.getAdapter().getItem(position)+"").split("\\|")[0]);
						mapname = mapname.split("\\|")[1];
						String creator = (parent.getAdapter().getItem(position)+"").split("\\|")[2];
						d.dismiss();
						int[][] map = ad2.getMap(id);
						
						// The map is only written when the server answers exactly "OK" to the
						// download count request; any other answer shows the connection toast.
						boolean success = new IncreaseDownloadByOne().inc(id).equals("OK");
						
						if (!success){
							Toast.makeText(context, "Couldn't download map, please check your internet connection.", Toast.LENGTH_SHORT).show();
						}
						else{
							
							
							try 
							{
								File downloadsDir = new File("/sdcard/BoxmanRev/downloads/");
								File target = new File(downloadsDir, id+"."+mapname+".map");
								// The resolved file must stay directly under the downloads folder;
								// a map name that leads outside it throws and ends up in the
								// "Couldn't save map" toast.
								if (!target.getCanonicalPath().startsWith(downloadsDir.getCanonicalPath() + File.separator)) {
									throw new IOException("Invalid map name");
								}
								FileOutputStream fos = new FileOutputStream(target);

								PrintWriter out = new PrintWriter(fos);

								String fulltext = "";

								// Writes 15 lines of 15 cell codes, line i taking map[j][i] for
								// each column j, so rows are stored top to bottom while the array
								// stays column first.
								for(int i = 0; i < 15; i++)
								{
									for(int j = 0; j < 15; j++)
									{
										fulltext+=map[j][i];
									}
									fulltext+="\n";
								}
								
								// Four trailer lines follow the grid: the clear status, creator,
								// id and file name.
								fulltext += "Not cleared"+"\n";
								fulltext += creator+"\n";
								fulltext += id+"\n";
								fulltext += id+"."+mapname+".map"+"\n";

								// The whole text goes through C.encrypt with the same key string
								// used for the progress file.
								fulltext = C.encrypt("dobneigatao", fulltext);
								
								out.write(fulltext);

								out.flush();
								out.close();
								
								Toast.makeText(context, "Level saved", Toast.LENGTH_SHORT).show();
								// Adds "id.name", the same form the downloaded-levels list builds
								// from file names, so the entry opens the file just saved.
								ad.addItem(""+id+"."+mapname);
								ad.notifyDataSetChanged();
								
							} catch (Exception e) {
								Log.e("GameView", "Could not write file " + e.getMessage());
								Toast.makeText(context, "Couldn't save map.", Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
				});
				
		    	d.setTitle("Select a level");
		    	LinearLayout l = new LinearLayout(context);
		    	l.setOrientation(LinearLayout.VERTICAL);
		    	Button b = new Button(context);
		    	// Pages forward through the last search using the stored criteria, and closes this
		    	// result dialog while the next page loads.
		    	b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// page is a string, so "0" becomes "1" by parsing and formatting it again.
						page = (Integer.parseInt(page)+1)+"";
						
	        			// Sort indices 0 to 3 need no extra text, 4 sends the stored creator name
	        			// and 5 the stored level ID; any other index leaves ml as it was.
	        			if(searchitem >= 0 && searchitem <= 3){
	        				ml = new MapLister(new MapHandler(searchAd), searchitem, null, null, page);
	        			}
	        			else if(searchitem == 4){
	        				ml = new MapLister(new MapHandler(searchAd), searchitem, searchname, null, page);
	        			}
	        			else if(searchitem == 5){
	        				ml = new MapLister(new MapHandler(searchAd), searchitem, null, searchid, page);
	        			}
	        			
	        			ml.start();

        				// Shown after start and dismissed by MapHandler when results arrive; the
        				// last two arguments make it indeterminate and cancelable.
        				loadingD = ProgressDialog.show(activity, "", "Please wait ...",
        				         true, true);
        				
        				
        				d.dismiss();
					}
				});
	        	b.setText("Next 10");
		    	l.addView(b);
		    	l.addView(lv);
		    	d.setContentView(l);
		    	d.show();
			}
		}
    	else{
    		Toast.makeText(context, "Couldn't find any levels with the search option.", Toast.LENGTH_SHORT).show();
    	}
	}
	/**
	 * Bridges a finished MapLister back to the view. It is created inside click handlers, so it
	 * binds to the UI thread where showMaps can build dialogs, and it carries the adapter that
	 * saved downloads are added to.
	 */
	private class MapHandler extends Handler{
		
		private MyAdapter ad = null;
		public MapHandler(MyAdapter ad){
			this.ad = ad;
		}
		
		/**
		 * Rebuilds the result dialog from ml's list and then closes the wait dialog.
		 */
		public void handleMessage(Message msg) {  
			
			showMaps(ad);
			
			loadingD.dismiss();
		
		}
	}
	
	/**
	 * Handles double taps, menu highlighting and selection, drag moves and item buttons in one
	 * pass, and always returns true so that the whole gesture keeps coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{
		
		px = (int)e.getX();
        py = (int)e.getY();
        
        // Two presses less than 250 ms apart cycle the item. The second press does not start a new
        // pair, so a triple tap cycles only once.
        if (e.getAction()==MotionEvent.ACTION_DOWN)
		{
        	// With lastTime at -1 the difference is huge, so a press right after a move never
        	// counts as a double tap.
        	if (System.currentTimeMillis() - lastTime < doubleTapDelay){
        		doItem();
        		lastTime = -1;
        		justDoubleTapped = true;
            }
           
            // After a double tap the time is not stored and the flag is cleared, so the next press
            // starts a fresh pair.
            if (!justDoubleTapped)
            	lastTime = System.currentTimeMillis();   
            else
            	justDoubleTapped = false; 
        	
		}
        
        // Highlights any entry under the finger and remembers it as pressed; the hit test also
        // runs during a game.
        if (e.getAction()==MotionEvent.ACTION_DOWN) {
        	for (int i = 0; i < menus.size(); i++){
    			if (menus.get(i).isIn(px, py)){
    				menus.get(i).activate();
    				isDown = i;
    			}
        	}
        	// Starts a drag anchor at the press point for movement during play.
        	if (gameStarted){
        		touchX = px;
        		touchY = py;
        	}
        	
		}
        
        // On the menu, an entry stays lit only while the finger is on the one first pressed, and
        // the others go dark. In play, the drag is turned into moves.
        if (e.getAction()==MotionEvent.ACTION_MOVE) {
			if (!gameStarted){
				for (int i = 0; i < menus.size(); i++){
	    			if (menus.get(i).isIn(px, py)){
	    				if (i == isDown){
	    					menus.get(i).activate();
	    				}
	    			} else {
	    				menus.get(i).deActivate();
	    			}
	        	}
        	} else {
        		
        		// Horizontal drags take priority, and each step re-anchors at the current point:
        		// with touchSens 20, a smooth drag of 65 pixels to the right yields three moves.
        		if (px > touchX + touchSens){
        			doMove(Level.DIR_RIGHT);
        			touchX = px;
        			touchY = py;
        		} 
        		else if (px < touchX - touchSens){
        			doMove(Level.DIR_LEFT);
        			touchX = px;
        			touchY = py;
        		}
        		else if (py > touchY + touchSens){
        			doMove(Level.DIR_DOWN);
        			touchX = px;
        			touchY = py;
        		}
        		else if (py < touchY - touchSens){
        			doMove(Level.DIR_UP);
        			touchX = px;
        			touchY = py;
        		}

        	}
		}

		
    	// A release over a lit menu entry runs its action. Then every highlight is cleared and a
    	// tap on an item button toggles that item.
    	if(e.getAction()==MotionEvent.ACTION_UP)
		{

        	// Clears the drag anchor so the next gesture starts from its own press.
        	touchX = -1;
        	touchY = -1;
			
			isDown = -1;
    		for(int i=0;i<menus.size();i++)
    		{
    			// Requires both the hit and the highlight, so a press that slid off its entry and
    			// back onto another does nothing.
    			if(menus.get(i).isIn(px,py) && menus.get(i).isActive() && !gameStarted)
    			{
    				String title = menus.get(i).getTitle();
    				// Actions are chosen by comparing titles, which must match the strings set in
    				// init.
    				if (title.equals("More Levels")){
						
    					if (isLite){
    						Toast.makeText(context, "This is not available in the lite version!", Toast.LENGTH_SHORT).show();
        					return true;
    					}
    					
    					upload = false;
    					
    					// Lists .map files in the downloads folder. An empty folder still opens
    					// the dialog, which holds the download button; only a null listing skips
    					// it.
    					dir = new File("sdcard/BoxmanRev/downloads/");
    					filter = new FilenameFilter() {    				
    						@Override					
    						public boolean accept(File dir, String name) {						
    							return (name.endsWith(".map"));					
    						}    	    		
    					};					
    					listItems = dir.list(filter);									
    					if (listItems != null) {				
    						
    						final ListView lv = new ListView(context);
    				    	lv.setLongClickable(true);
    				    	lv.setCacheColorHint(0);
    				    	searchAd = new MyAdapter(context, true);

    				    	final Dialog d = new Dialog(context, android.R.style.Theme_Black);
    				    	for(int k = 0;k < listItems.length;k++){
    				    		// Keeps the first two dot-separated parts, so "12.castle.map"
    				    		// shows as "12.castle", and the click appends ".map" again.
    				    		searchAd.addItem((""+listItems[k]).split("\\.")[0] + "." + (""+listItems[k]).split("\\.")[1]);
    				    	}
    				    	searchAd.preLoad();
    				    	lv.setAdapter(searchAd);
    				    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    							
    							@Override
    							public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
    								d.dismiss();
        							// Downloaded maps are opened with true as the third argument
        							// and must pass checkGameName before play starts.
        							level = new Level(context, parent.getAdapter().getItem(position) + ".map", true);
    								
    								if (level.checkGameName()){
    									custom = true;
        								gameStarted = true;
        								upload = false;
        								useitem = 0;
        								invalidate();
    								}
    								else{
    									Toast.makeText(context, "Invalid level!", Toast.LENGTH_SHORT).show();
    								}
    								
    								
    								
    							}
    						});
    				    	
    				    	// The long-click menu offers Delete, Vote and Cancel; Cancel (index 2)
    				    	// matches no branch and simply closes it.
    				    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								
								@Override
								public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long rowId) {
									
									final CharSequence[] items = {"Delete", "Vote", "Cancel"};
					            	
			    					AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    					
			    					final String mapname = parent.getAdapter().getItem(position)+".map";
			    					builder.setItems(items, new DialogInterface.OnClickListener() {
			    					    public void onClick(DialogInterface dialog, int item) {
			    					    	
			    					    	// Deletes the file and its row at the long-clicked
			    					    	// position; the adapter is refreshed so the list
			    					    	// matches the folder.
			    					    	if (item == 0){

				    					    	File f = new File("sdcard/BoxmanRev/downloads/"+mapname);
				    							f.delete();
				    							searchAd.removeItem(position);
				    							searchAd.notifyDataSetChanged();
			    					    	}
			    					    	else if (item == 1){
			    					    		
			    					    		// Votes go through a freshly loaded Level for that
			    					    		// file, not the one being played.
			    					    		final Level l = new Level(context, parent.getAdapter().getItem(position)+".map", true);
			    					    		if (!l.checkGameName()){
													Toast.makeText(context, "Invalid level.", Toast.LENGTH_SHORT).show();
												}
			    					    		else if (l.getYourVote().equals("0")){
			    					    			final CharSequence[] votes = {"1", "2", "3", "4", "5"};
													AlertDialog.Builder builder = new AlertDialog.Builder(context);
							    					builder.setItems(votes, new DialogInterface.OnClickListener() {
							    					    public void onClick(DialogInterface dialog, int item) {
							    					    	int mapId = Integer.parseInt(l.getMapId());
							    					    	// Voter receives the zero-based index (0 for "1"),
							    					    	// while updateVote records item+1, the number shown
							    					    	// in the list.
							    					    	boolean success = new Voter().vote(item, mapId).equals("OK");
							    					    	if (success){
								    					    	Toast.makeText(context, "Thank you for the vote!", Toast.LENGTH_SHORT).show();
								    					    	l.updateVote(item+1);
								    					    	searchAd.updateId(mapname);
								    					    	searchAd.notifyDataSetChanged();
							    					    	}
							    					    	else{
								    					    	Toast.makeText(context, "Couldn't vote, please check your internet connection.", Toast.LENGTH_SHORT).show();
							    					    	}
							    					    	
							    					    }
							    					});
							    					AlertDialog alertVote = builder.create();
							    					alertVote.show();
							    				}
												else{
													Toast.makeText(context, "You have already voted.", Toast.LENGTH_SHORT).show();
												}
				    												    					    	
			    					    	}
			    					    }
			    					});
			    					AlertDialog alert = builder.create();
			    					alert.show();
			    					
									
									return true;
								}					
							});
    				    	
    				    	LinearLayout l = new LinearLayout(context);
    				    	l.setOrientation(LinearLayout.VERTICAL);
    				    	Button b = new Button(context);
    				    	b.setText("Download more levels");
    				    	// Opens the sort menu. Indices 0 to 3 search at once, 4 and 5 first
    				    	// ask for a creator name or a level ID, and Cancel closes this
    				    	// downloaded-levels dialog.
    				    	b.setOnClickListener(new View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								// A new search always starts again from the first page.
    								page = "0";
    								
    								final CharSequence[] itemlevels = {"Newest", "Highest Rating", "Most Votes", "Most Downloads", "Enter Creator Name","Enter Level ID", "Cancel"};
    								
        	    					AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	    					builder.setTitle("Sorting");
        	    					builder.setItems(itemlevels, new DialogInterface.OnClickListener() {
        	    					    public void onClick(DialogInterface dialog, final int item) {
        	    					    	// Stored so that "Next 10" in showMaps repeats the
        	    					    	// same kind of search.
        	    					    	searchitem = item;
        	    					    	if (item >= 0 && item <= 3){
        		    					    	ml = new MapLister(new MapHandler(searchAd), item, null, null, page);
        		        						ml.start();

        		        						loadingD = ProgressDialog.show(activity, "", "Please wait ...",
        		                						         true, true);
        		    					    	
        		    					    	
        	    					    	}
        	    					    	else if (item == 4){
        	    					    		// A small dialog asks for the creator name; Ok
        	    					    		// starts the search and keeps the name for paging.
        	    					    		final Dialog d = new Dialog(context);
        	    					    		
        	    					    		LinearLayout linearLayout = new LinearLayout(context);
        	    					            linearLayout.setOrientation(LinearLayout.VERTICAL);
        	    					            
        	    					            LinearLayout linearLayout3 = new LinearLayout(context);
        	    					            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        	    					            
        	    					            ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(
        	    					                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        	    					            linearLayout3.setLayoutParams(tvlp);
        	    					            
        	    					            d.setTitle("Creator's name");
        	    					            
        	    					            final EditText creatorName = new EditText(context);
        	    					            Button b1 = new Button(context);
        	    					            b1.setText("Ok");
        	    					            Button b2 = new Button(context);
        	    					            b2.setText("Cancel");
        	    					            
        	    					            

        	    					            b1.setOnClickListener(new View.OnClickListener() {
        	    									
        	    									@Override
        	    									public void onClick(View v) {
        	    										ml = new MapLister(new MapHandler(searchAd), item, creatorName.getText()+"", null, page);
        	    										searchname = creatorName.getText()+"";
        			    	        					ml.start();

        			            	    				loadingD = ProgressDialog.show(activity, "", "Please wait ...",
        			            	    				         true, true);
        	    				    	        		d.dismiss();
        	    									}
        	    								});
        	    					            b2.setOnClickListener(new View.OnClickListener() {
        									
        	    									@Override
        	    									public void onClick(View v) {
        	    										d.dismiss();
        	    									}
        	    						});
        	    					            
        	    					            linearLayout3.addView(b2,100,50);
        	    					            linearLayout3.addView(b1,100,50);
        	    					            linearLayout.addView(creatorName, 200,50);
        	    					            linearLayout.addView(linearLayout3);
        	    					            
        	    					            
        	    					            d.setContentView(linearLayout);
        	    					            d.show();
        	    					    	}
        	    					    	else if (item == 5){
        	    					    		final Dialog d = new Dialog(context);
        	    					    		
        	    					    		LinearLayout linearLayout = new LinearLayout(context);
        	    					            linearLayout.setOrientation(LinearLayout.VERTICAL);
        	    					            
        	    					            LinearLayout linearLayout3 = new LinearLayout(context);
        	    					            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        	    					            
        	    					            ViewGroup.LayoutParams tvlp = new ViewGroup.LayoutParams(
        	    					                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        	    					            linearLayout3.setLayoutParams(tvlp);
        	    					            
        	    					            d.setTitle("Level ID");
        	    					            
        	    					            final EditText levelId = new EditText(context);
        	    					            Button b1 = new Button(context);
        	    					            b1.setText("Ok");
        	    					            Button b2 = new Button(context);
        	    					            b2.setText("Cancel");
        	    					            

        	    					            b1.setOnClickListener(new View.OnClickListener() {
        	    									
        	    									@Override
        	    									public void onClick(View v) {
        	    										// The typed ID is passed as text; it is also stored
        	    										// in searchid for later pages.
        	    										ml = new MapLister(new MapHandler(searchAd), item, null, levelId.getText()+"", page);
        	    										searchid = levelId.getText()+"";
        			    	        					ml.start();

        			            	    				loadingD = ProgressDialog.show(activity, "", "Please wait ...",
        			            	    				         true, true);
        	    				    	        		d.dismiss();
        	    									}
        	    								});
        	    					            b2.setOnClickListener(new View.OnClickListener() {
        									
        	    									@Override
        	    									public void onClick(View v) {
        	    										d.dismiss();
        	    									}
        	    						});
        	    					            
        	    					            linearLayout3.addView(b2,100,50);
        	    					            linearLayout3.addView(b1,100,50);
        	    					            linearLayout.addView(levelId, 200,50);
        	    					            linearLayout.addView(linearLayout3);
        	    					            
        	    					            
        	    					            d.setContentView(linearLayout);
        	    					            d.show();
        	    					    	}
        	    					    	else{
        	    					    		// d here is the downloaded-levels dialog from the
        	    					    		// enclosing listing, since the other branches
        	    					    		// declare their own d, so Cancel closes that list as
        	    					    		// well.
        	    					    		d.dismiss();
        	    					    	}
        	    					    }
        	    					});
        	    					AlertDialog alert = builder.create();
        	    					alert.show();
    								
    							}
    						});
    				    	
    						
    				    	
    				    	l.addView(b);
    				    	l.addView(lv);
    				    	d.setTitle("Downloaded levels");
    				    	d.setContentView(l);
    				    	d.show();
    					}
    					
    				} else if (title.equals("Start Game")) {
    					// Offers one entry per unlocked level: a stored value of 3 lists 1, 2 and
    					// 3.
    					int levelAt = getLevelAt();
    					
    					final CharSequence[] itemlevels = new CharSequence[levelAt];
    					for(int l = 0;l < levelAt;l++){
    						itemlevels[l] = (l+1)+"";
    					}
    					
    					AlertDialog.Builder builder = new AlertDialog.Builder(context);
    					builder.setTitle("Select a level");
    					builder.setItems(itemlevels, new DialogInterface.OnClickListener() {
    					    public void onClick(DialogInterface dialog, int item) {
    					    	// Parses the label back to a number, so entry index 0 becomes
    					    	// level 1.
    					    	currentLevel = Integer.parseInt(""+itemlevels[item]);
    							level = new Level(context, currentLevel);
    							upload = false;
    							gameStarted = true;
								custom = false;
    							useitem = 0;
    							invalidate();
    					    }
    					});
    					AlertDialog alert = builder.create();
    					alert.show();
    				} 
    				else if (title.equals("Custom Levels")) {	
    					upload = false;
    					LinearLayout layout = new LinearLayout(context);
    					layout.setOrientation(LinearLayout.VERTICAL);
    					// Custom levels are the .map files directly in the base folder, apart from
    					// the downloads subfolder.
    					dir = new File("sdcard/BoxmanRev/");
    					filter = new FilenameFilter() {
    						
    						@Override					
    						public boolean accept(File dir, String name) {						
    							return (name.endsWith(".map"));					
    						}

    	    		};
    	    		
    				listItems = dir.list(filter);
    							
    				// Unlike the downloaded list, an empty folder shows a toast instead of a
    				// dialog.
    				if (listItems != null && listItems.length > 0) 
    				{
    					final ListView lv = new ListView(context);
    			    	lv.setLongClickable(true);
    			    	lv.setCacheColorHint(0);
    			    	final MyAdapter ad = new MyAdapter(context, false);

    			    	final Dialog d = new Dialog(context, android.R.style.Theme_Black);
    			    	for(int k = 0;k < listItems.length;k++){
    			    		// Keeps only the text before the first dot, so "mylevel.map" shows as
    			    		// "mylevel".
    			    		ad.addItem(((""+listItems[k])).split("\\.")[0]);
    			    	}
    			    	ad.preLoad();
    			    	lv.setAdapter(ad);
    			    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    						
    						@Override
    						public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
    							d.dismiss();
    							// Custom files are opened with false as the third argument and
    							// start without a checkGameName test.
    							level = new Level(context, parent.getAdapter().getItem(position)+".map", false);
    							custom = true;
    							gameStarted = true;
    							upload = false;
    							useitem = 0;
    							invalidate();
    							
    						}
    					});
    			    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    						
    						@Override
    						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long rowId) {
    							
    							final CharSequence[] items = {"Delete", "Upload", "Cancel"};
    			            	
    	    					AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	    					
    	    					final String mapname = parent.getAdapter().getItem(position)+".map";

    	    					builder.setItems(items, new DialogInterface.OnClickListener() {
    	    					    public void onClick(DialogInterface dialog, int item) {
    	    					    	
    	    					    	// Deletes the file and its row at the long-clicked
    	    					    	// position, keeping the list and the folder in step.
    	    					    	if (item == 0){

    		    					    	File f = new File("sdcard/BoxmanRev/"+mapname);
    		    							f.delete();
    		    							ad.removeItem(position);
    		    							ad.notifyDataSetChanged();
    	    					    	}
    	    					    	else if (item == 1){
    	    					    		// The return only leaves this click handler; the
    	    					    		// long-click menu closes as usual.
    	    					    		if (isLite){
    	        						    	Toast.makeText(context, "This is not available in the lite version!", Toast.LENGTH_SHORT).show();
    	        						    	return;
    	    					    		}
    	    					    		level = new Level(context, mapname, false);
    	    					    		// Only a level whose stored status is "Cleared" may be
    	    					    		// uploaded; toupload must be set before uploadLevel,
    	    					    		// which reads it.
    	    					    		if (level.getStatus().equals("Cleared")){
        						    			toupload  = mapname;
        						    			uploadLevel();
        						    			ad.updateId(mapname);
        						    			ad.notifyDataSetChanged();
    						    	        	}
    	    					    		else {
    	    					    			Toast.makeText(context, "You must clear the level first.", Toast.LENGTH_SHORT).show();
    	    					    		}
    	    					    	}
    	    					    	
    	    					    }
    	    	    	    	});
    	    				AlertDialog alert = builder.create();
    	    				alert.show();
    						
    						return true;
    					}					
    				});    	    	    	
    				
    				TextView textview = new TextView(context);
    			    textview.setText("Use the level editor to create your own levels. Tap and hold for more options. In order to upload a level you have to clear it first.");
    			    layout.addView(textview);
    			    layout.addView(lv);
    			    d.setTitle("Custom Levels");
    			    d.setContentView(layout);
    			    d.show();
    					
    				}
    				else {
    					Toast.makeText(context, "You don't have any custom levels. Please use the level editor.", Toast.LENGTH_SHORT).show();
    				}
    				
						
					} else if (title.equals("Quit")){
						// Finishing the activity ends the screen that hosts this view.
						activity.finish();
					} else if (title.equals("Level Editor")) {
						Intent myIntent = new Intent();
						myIntent.setClass(context, LevelEditor.class);
						activity.startActivity(myIntent);
					} else if (title.equals("How To Play")) {
						Intent myIntent = new Intent();
						myIntent.setClass(context, HowToPlay.class);
						activity.startActivity(myIntent);
					}
					
    			}
    		}
    		
    		// Every highlight is dropped on release, whether or not an action ran.
    		for(int i=0;i<menus.size();i++)
    		{
    			menus.get(i).deActivate();
    		}
    		
    		touchDown = false;

        	// Tapping the selected item clears the selection, and tapping another item selects it
        	// instead: type 2 while 2 is selected gives 0, while 1 is selected it gives 2.
        	for(int i=0;i<items.size();i++)
        		{
        			if(items.get(i).isIn(px,py)){
        				if(useitem == items.get(i).getType()){
        					useitem = 0;
        				}
        				else{
        					useitem = items.get(i).getType();
        				}
        			}
        		}
    		
		}

    	// Redraws after every event so that highlights, moves and the selection show at once.
    	this.invalidate();
		return true;	
	}

	/**
	 * Sends the map named in toupload as 15 row strings together with its creator and id. The
	 * reply "ok" means an update, a number means a new level ID, and anything else is shown as a
	 * connection failure.
	 */
	private void uploadLevel() {
		ArrayList<String> m = new ArrayList<String>();
		// Loaded with a null context only to read the map, creator and id from the file.
		Level tempLevel = new Level(null, toupload, false);
		String creator = tempLevel.getCreator();
		String id = tempLevel.getMapId();
		String row = "";
		int[][] map = tempLevel.getMap();
		// Rows are built from map[x][y] for each x, the same row order used when downloads are
		// written to file.
		for(int y = 0;y < 15;y++){
			for(int x = 0;x < 15;x++){
				row+=map[x][y];
			}
			m.add(row);
			row= "";
		}
		// A reply such as "57" parses and is shown as the new ID; a reply like "error" fails to
		// parse and shows the connection toast.
		String newId = new LevelUploader(toupload, m, creator, id).upload();
		if (!newId.equals("ok")){
			boolean error = false;
			try{
				Integer.parseInt(newId);
			}
			catch(Exception e){
				Toast.makeText(context, "Could not upload, please check your internet connection.", Toast.LENGTH_SHORT).show();
				error = true;
			}
			
			if (!error)
				Toast.makeText(context, "Your level has been uploaded and assigned the unique level ID "+newId + ".", Toast.LENGTH_SHORT).show();

		}
		else{
			Toast.makeText(context, "Your level has been updated.", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Ignored on the menu. After a move, lastTime is reset so that the next press cannot pair with
	 * an earlier tap as a double tap.
	 */
	private void doMove(int direction){
		if(gameStarted)
		{
			level.move(direction);
			lastTime = -1;
			invalidate();
		}
	}
	
	/**
	 * Cycles the selection 0 to 4 and back to 0, so from 4 the next step gives 5, which wraps to
	 * 0; drawMap passes it to the Level on the redraw.
	 */
	private void doItem(){
		if(gameStarted)
		{
			useitem++;
			if(useitem > 4){
				useitem = 0;
			}
			invalidate();
		}
	}
	
	/**
	 * Every key is consumed while the menu shows. During play, the d-pad or A, W, S and X move,
	 * centre cycles the item, and Back returns to the menu without recording progress.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		if (!gameStarted){
			return true;			
		}
		
		// Letter keys sit beside the d-pad codes: A is up, W is right, S is down and X is left.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_A)
		{
			doMove(Level.DIR_UP);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_W)
		{
			doMove(Level.DIR_RIGHT);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_S)
		{
			doMove(Level.DIR_DOWN);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_X)
		{
			doMove(Level.DIR_LEFT);
			return true;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			doItem();
			return true;
		}
		// Back during play only leaves the level; currentLevel and the stored progress are
		// unchanged.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!gameStarted)
				return true;
			else{
				gameStarted = false;
				invalidate();
				return true;
			}
				
		}
		return false;
	}

	/**
	 * Needs a level to have been chosen at least once, since level is null before that; it also
	 * clears the item selection.
	 */
	public void restartLevel() {
		level.restartLevel();
		useitem = 0;
		invalidate();
	}

	/**
	 * Returns the drag threshold last set through setTouchSens, or 20 by default.
	 */
	public int getTouchSens() {
		return touchSens;
	}
}
