/*
 * Custom view that draws a palette of ten tile types above a 15x15 grid of 20-pixel cells and lets
 * the user paint the grid by touch. Tapping a palette item selects its type. Pressing or dragging
 * on the grid writes that type into the current Level through editMap, and every touch triggers a
 * redraw. onDraw reads the grid from level.getMap() on each pass, and checkOk counts over that
 * cached array. The hosting activity works with the level through getMap, setLevel, move, clear
 * and checkOk, and the D-pad keys shift the whole map.
 */
package lap.box.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class LevelEditorView extends View {
		  
    private final Paint paint = new Paint();
    private Context context;

    /**
     * Tile type painted onto the grid; 0 until a palette item is tapped.
     */
    private int selectedType = 0;    
    ArrayList<Menu> menus = new ArrayList<Menu>();
    final int menuOffset = 20;
    ArrayList<Item> items = new ArrayList<Item>();
    boolean mouseIsDown = false;
    /**
     * Screen height supplied by the activity, used only to compute offsety.
     */
    private int height;
    
    private Level level;
	
	Bitmap drawHeroBig, drawGemBig, drawGemOpBig, drawWallBig, drawGemOrangeBig;
  	
  	Paint p;
  	/**
  	 * Copy of level.getMap() refreshed at the start of every onDraw.
  	 */
  	private int[][] map;
	/**
	 * Top edge in pixels of the grid, fixed once in init.
	 */
	private int offsety;
  	
  	int px, py;
  	
    public LevelEditorView(Context cont, int h) {
		super(cont);
		height = h;
		init();
	}
    
	private void init(){
		level = new Level(context, 0);
		
  		drawHeroBig = BitmapFactory.decodeResource(getResources(), R.drawable.herobig);
  		drawGemOpBig = BitmapFactory.decodeResource(getResources(), R.drawable.gemblueopbig);
  		drawGemBig = BitmapFactory.decodeResource(getResources(), R.drawable.gembluebig);
  		drawWallBig = BitmapFactory.decodeResource(getResources(), R.drawable.rockbig);
  		drawGemOrangeBig = BitmapFactory.decodeResource(getResources(), R.drawable.rockbig);
  		
  		p = new Paint();
  		
  		// Palette cells are 40 pixels square. They sit in two rows of five with a 60-pixel step,
  		// starting 20 pixels from the left and menuOffset from the top.
  		int w=40;
  		int h=40;
  		int xoff = 20;
  		
  		items.add(new Item(Level.MAP_BLACK, xoff + 0, menuOffset + 0, w, w));
  		items.add(new Item(Level.MAP_HAMMER, xoff + 60, menuOffset + 0, w, w));
  		items.add(new Item(Level.MAP_APPLE, xoff + 120, menuOffset + 0, w, h));
  	    items.add(new Item(Level.MAP_WINGS, xoff + 180, menuOffset + 0, w, h));
  	    items.add(new Item(Level.MAP_GLOVE, xoff + 240, menuOffset + 0, w, h)); 	
  	    items.add(new Item(Level.MAP_HERO, xoff + 0, menuOffset + 60, w, h));
  	    items.add(new Item(Level.MAP_BLOCK, xoff + 60, menuOffset + 60, w, h));
  	    items.add(new Item(Level.MAP_GOAL, xoff + 120, menuOffset + 60, w, h));
  	    items.add(new Item(Level.MAP_GOALSET, xoff + 180, menuOffset + 60, w, h));
  	    items.add(new Item(Level.MAP_WALL, xoff + 240, menuOffset + 60, w, h));

  	  // vertical offset of the 15x15 grid, placed below the item palette
  	  int y = items.get(8).getY();
  	  // Item 8 sits in the second palette row at y = 80 with height 40, so minioffsety =
  	  // 80+40+20+5 = 145. The next line centres the grid in the space left after 420 pixels: with
  	  // a height of 800, (800-420)/2 = 190, and adding 145-20-5 = 120 gives offsety = 310.
  	  int minioffsety = y+items.get(8).getHeight()+menuOffset+5;
  	  offsety = (height-(h+menuOffset+60)-20-280)/2;
  	  offsety += minioffsety-menuOffset-5;
  		}
	
  	@Override
  	protected void onDraw(Canvas canvas) {
  		
  		super.onDraw(canvas);
  		
  		p.setColor(Color.BLACK);
  		p.setStyle(Paint.Style.STROKE);
  		
  		

  		map = level.getMap();
  			
  			// Each palette entry is drawn with the sprite for its type. Some types use shared
  			// bitmaps held as static fields of GameView, others the large bitmaps loaded in init.
  			for(int i = 0; i < items.size(); i++){
  		  		  if(items.get(i).getType() == Level.MAP_HAMMER)
  		  		  canvas.drawBitmap(GameView.drawHammer,items.get(i).getX(), items.get(i).getY(), paint);
  		  		  else
  		  		  if(items.get(i).getType() == Level.MAP_APPLE)
  		  	  		 canvas.drawBitmap(GameView.drawApple,items.get(i).getX(), items.get(i).getY(), paint);
  		  		  else
  		  		  if(items.get(i).getType() == Level.MAP_WINGS)
  		  		   canvas.drawBitmap(GameView.drawWings,items.get(i).getX(), items.get(i).getY(), paint);
  		  		  else
  		  		  if(items.get(i).getType() == Level.MAP_GLOVE)
  		  		   canvas.drawBitmap(GameView.drawGlove,items.get(i).getX(), items.get(i).getY(), paint);
  		  		  else
  		  		  if(items.get(i).getType() == Level.MAP_HERO)
  			  		 canvas.drawBitmap(drawHeroBig,items.get(i).getX(), items.get(i).getY(), paint);
  			  	  else
  			  	  if(items.get(i).getType() == Level.MAP_WALL)
  			  		 canvas.drawBitmap(drawWallBig,items.get(i).getX(), items.get(i).getY(), paint);
  			  	  else
  			  	  if(items.get(i).getType() == Level.MAP_BLOCK)
  			  		 canvas.drawBitmap(drawGemBig,items.get(i).getX(), items.get(i).getY(), paint); 
  			      else
  			      if(items.get(i).getType() == Level.MAP_GOAL)
  			  		  canvas.drawBitmap(drawGemOpBig,items.get(i).getX(), items.get(i).getY(), paint);
  			      else
  			      if(items.get(i).getType() == Level.MAP_GOALSET)
  				  		 canvas.drawBitmap(GameView.drawGemOrangeBig,items.get(i).getX(), items.get(i).getY(), paint);
  			      else
  			      if(items.get(i).getType() == Level.MAP_BLACK)
  					     canvas.drawBitmap(GameView.drawEmpty,items.get(i).getX(), items.get(i).getY(), paint);
  			}
  				  	  	 
  			// Only the selected item gets an outline, because touching one deactivates all the
  			// others first.
  			for(int i = 0; i < items.size(); i++){
  				if(items.get(i).isActive()){
  					Item j = items.get(i);
  			  		canvas.drawRect(j.getX(), j.getY(), j.getX()+j.getWidth(), j.getY()+j.getHeight(), p);
  				}
  			}
  			
  			int w = getWidth();
  			int size = 15*20;
  			// The grid is centred horizontally: on a 480-pixel-wide view, offsetx = (480-300)/2 =
  			// 90.
  			int offsetx = (w-size)/2;
  			
  			for(int yy = 0; yy < 15; yy++){
  				for(int xx = 0; xx < 15; xx++){
  					int x = xx*20+offsetx;
  	  	  			int dx = x+20;
  	  				int y = yy*20+offsety;
  	  				int dy = y+20;
  	  		
  	  				// Cells whose value matches no branch, such as an empty cell, get no sprite
  	  				// and show only the outline drawn below.
  	  				Bitmap toDraw = null;
  	  				
  	  				if(map[xx][yy] == Level.MAP_WALL){
  	  					toDraw = GameView.drawWall;
  	  				}
  	  				else if(map[xx][yy] == Level.MAP_HERO){
  	  					toDraw = GameView.drawHero;
  	  				}
  	  				else if(map[xx][yy] == Level.MAP_BLOCK){
  	  					toDraw = GameView.drawGem;
  	  				}
  	  				else if(map[xx][yy] == Level.MAP_GOAL){
  	  					toDraw = GameView.drawGemOp;
  	  				}else if(map[xx][yy] == Level.MAP_HAMMER){
	  					toDraw = GameView.drawHammerM;
	  				}else if(map[xx][yy] == Level.MAP_HAMMERHERO){
	  					toDraw = GameView.drawHammerHero;
	  				}else if(map[xx][yy] == Level.MAP_APPLE){
	  					toDraw = GameView.drawAppleM;
	  				}else if(map[xx][yy] == Level.MAP_APPLEHERO){
	  					toDraw = GameView.drawAppleHero;
	  				}else if(map[xx][yy] == Level.MAP_GLOVEHERO){
	  					toDraw = GameView.drawGloveHero;
	  				}else if(map[xx][yy] == Level.MAP_GLOVE){
	  					toDraw = GameView.drawGloveM;
	  				}else if(map[xx][yy] == Level.MAP_WINGSHERO){
	  					toDraw = GameView.drawWingsHero;
	  				}else if(map[xx][yy] == Level.MAP_WINGS){
	  					toDraw = GameView.drawWingsM;
	  				}else if(map[xx][yy] == Level.MAP_GOALSET){
	  					toDraw = GameView.drawGemOrange;
	  				}
  	  				
  	  				if(toDraw != null)
  	  					canvas.drawBitmap(toDraw, x, y, paint);

  	  				canvas.drawRect(x,y,dx,dy,p);
  				}
  			}
  			
  	}
	
  	public void setLevel(Level l){
  		level = l;
  		invalidate();
  	}
  	
  	public int[][] getMap(){
  		return level.getMap();
  	}

  	@Override
  	public boolean onTouchEvent(MotionEvent e) {
  		
  		px = (int) e.getX();
  		py = (int) e.getY();
  		
  		
  		 // Up, down and move are checked separately. A release selects any palette item under the
  		 // finger and ends painting, while a press, or a drag with the finger down, paints the
  		 // cell under it.
  		 if(e.getAction() == MotionEvent.ACTION_UP) {	
  			 for(int i = 0; i < items.size(); i++){
  				 if(items.get(i).isIn(px, py)){

  					 for(int a = 0; a < items.size(); a++){
  						 items.get(a).deActivate();
  					 }
  					 
  					 items.get(i).activate();
  					 selectedType = items.get(i).getType();
  				 }
  			 }
  			 
  			 mouseIsDown = false;
  		 }
  		
  		if(e.getAction() == MotionEvent.ACTION_DOWN){
  			mouseIsDown = true;
  			if(mouseIsDown){
  				Coordinate c = isIn(px, py);
  				// isIn returns -1 when the point lies outside the grid, for example over the
  				// palette, so presses there change nothing.
  				if(c.getX() != -1){
  						level.editMap(c.getX(), c.getY(), selectedType);
  				}
  			}
  		}
  		
  		if(( e.getAction() == MotionEvent.ACTION_MOVE) && mouseIsDown ){

  			Coordinate c = isIn(px, py);
  			if(c.getX() != -1){
  				level.editMap(c.getX(), c.getY(), selectedType);
  			}
  		}
  		
  		
  		
  		invalidate();  		  			
  		return true;
  		
  	}
  
  	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

  		boolean ret = false;

            // Arrow keys map to direction codes 0 right, 1 down, 2 left and 3 up, the same order
            // as the editor's Move Everything dialog. Other keys fall through to the default
            // handling.
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
            	move(3);
            	ret = true;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            	move(0);
            	ret = true;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            	move(1);
            	ret = true;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            	move(2);
            	ret = true;
            }else{
            	ret = super.onKeyDown(keyCode, event);
            }
  		
            return ret;
            
  }
  	/**
  	 * Shifts every tile via Level.moveAll, then redraws.
  	 */
  	public void move(int direction){
  		
  				level.moveAll(direction);

  	  			invalidate();
  			
  	}
  	
  	/**
  	 * True only if there is at least one goal and at least one box and the two counts are equal.
  	 * Two goals with two boxes passes; zero with zero fails.
  	 */
  	public boolean checkOk(){
  		int nbrOfGoals = 0, nbrOfBoxes = 0;
  		for(int i = 0; i < 15; i++){
  			for(int j = 0; j < 15; j++){
  				int cur = map[i][j];
  				if( cur == Level.MAP_GOAL ){
  					nbrOfGoals++;
  				}else if( cur == Level.MAP_BLOCK ){
  					nbrOfBoxes++;
  				}
  			}
  		}
  		if( nbrOfGoals == 0 || nbrOfBoxes == 0 ){
  			return false;
  		}
  		return nbrOfGoals == nbrOfBoxes;
  	}
  	
  	/**
  	 * Converts a screen point into grid cell indices by testing each of the 225 cells. Bounds are
  	 * strict, so a point exactly on a cell border misses. With offsetx 90, x = 95 gives column 0,
  	 * but x = 110 matches neither column 0 nor column 1.
  	 */
  	private Coordinate isIn(int px, int py){
  		int w = getWidth();
		int size = 15*20; // 15 rows and columns of 20px cells
		int offsetx = (w-size)/2;
  		
		for(int yy = 0; yy < 15; yy++){
			for(int xx = 0; xx < 15; xx++){
				int x = xx*20+offsetx;
	  			int dx = x+20;
				int y = yy*20+offsety;
				int dy = y+20;
				if(px > x && px < dx && py > y && py < dy){
					return new Coordinate(xx, yy);
				}
	  			
			}
		}
		
  		
  		return new Coordinate(-1, -1);
  	}
  	
  	public void clear(){
  		for(int i = 0; i < 15; i++){
  			for(int j = 0; j < 15; j++){
  				// The outer ring of cells becomes wall and everything inside becomes empty,
  				// leaving a walled 13x13 area.
  				if( i == 0 || i == 14 || j == 0 || j == 14 ){
  					level.editMap(i, j, Level.MAP_WALL);
  				}else{
  					level.editMap(i, j, Level.MAP_BLACK);
  				}
  			}
  		}
  		invalidate();
  	}
}
