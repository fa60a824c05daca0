package lap.box.lite;

/**
 * An entry of GameView's main menu: the hit box over its word in the menu art. It is active
 * while a finger that pressed it stays on it.
 */
public class Menu extends Item {
	private String title;

	public Menu(String title, int x, int y, int width, int height) {
		super(0, x, y, width, height);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
