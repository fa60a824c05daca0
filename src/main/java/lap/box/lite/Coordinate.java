package lap.box.lite;

/**
 * A cell of the 15x15 map: x is the column and y the row, as in map[x][y].
 */
public class Coordinate {
	private int x;
	private int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
