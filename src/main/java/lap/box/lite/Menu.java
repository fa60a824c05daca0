package lap.box.lite;

/**
 * An entry of GameView's main menu: the hit box over its word in the menu art. It is active
 * while a finger that pressed it stays on it.
 */
public class Menu {
	private String title;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean active = false;

	public Menu(String title, int x, int y, int width, int height) {
		this.title = title;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getTitle() {
		return title;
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
