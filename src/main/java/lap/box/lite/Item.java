package lap.box.lite;

/**
 * A square on screen that stands for a tile or item type: GameView's item bar and
 * LevelEditorView's palette. It can be hit by a touch and marked active.
 */
public class Item {
	private int type;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean active = false;

	public Item(int type, int x, int y, int width, int height) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isIn(int px, int py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public void activate() {
		active = true;
	}

	public void deActivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
