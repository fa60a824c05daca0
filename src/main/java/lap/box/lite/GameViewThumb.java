/*
 * Renders a small preview of a level grid: onDraw passes the canvas to drawMap, which walks a 15
 * by 15 grid of tile codes and paints each cell's matching bitmap. The bitmaps are read from
 * static fields on GameView, so those must be loaded first.
 */
package lap.box.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class GameViewThumb extends View {
	private final Paint paint = new Paint();
	private int[][] map;
	private Level level;
	private boolean drawn = false;
	private Canvas tempCanvas;
	Context context;
	Activity activity;
	ProgressDialog loadingD;
	ArrayList<String> mapList;
	MapLister ml;

	public GameViewThumb(Context context, int[][] map) {
		super(context);
		this.context = context;
		// The array is read as map[x][y] and must be at least 15 by 15, or drawMap throws.
		this.map = map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMap(canvas);
	}

	// draw the map at half tile size (15x15 tiles of 20px)
	private void drawMap(Canvas c) {
		Bitmap t = null;
		int yoffset = 5;
		for (int yy = 0; yy < 15; yy++) {
			for (int xx = 0; xx < 15; xx++) {

				// Each cell advances 10 pixels, so xx = 3, yy = 2 lands at x = 30, y = 15 after
				// the top offset.
				int x = xx * 20 / 2;

				int y = yy * 20 / 2 + yoffset;

				// Reset per cell so an unmatched code draws nothing instead of the previous cell's
				// bitmap.
				t = null;
				if (map[xx][yy] == Level.MAP_WALL) {
					t = GameView.drawWall_t;
				} else if (map[xx][yy] == Level.MAP_HERO) {
					t = GameView.drawHero_t;
				} else if (map[xx][yy] == Level.MAP_BLOCK) {
					t = GameView.drawGem_t;
				} else if (map[xx][yy] == Level.MAP_GOAL) {
					t = GameView.drawGemOp_t;
				} else if (map[xx][yy] == Level.MAP_HAMMER) {
					t = GameView.drawHammerM_t;
				} else if (map[xx][yy] == Level.MAP_APPLE) {
					t = GameView.drawAppleM_t;
				} else if (map[xx][yy] == Level.MAP_GLOVE) {
					t = GameView.drawGloveM_t;
				} else if (map[xx][yy] == Level.MAP_WINGS) {
					t = GameView.drawWingsM_t;
				} else if (map[xx][yy] == Level.MAP_GOALSET) {
					t = GameView.drawGemOrange_t;
				}

				if (t != null)
					c.drawBitmap(t, x, y, paint);
			}
		}

	}
}
