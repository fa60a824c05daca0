/*
 * Holds one puzzle grid of tile codes and applies the player's moves to it. A level comes either
 * from one of the built-in digit strings or from a file whose first line is decrypted into map
 * rows plus metadata rows; both paths fill map, a restart copy in tempmap, and the goals list.
 * move() finds the hero by the current MAP_ACTIVE value, rewrites cells and item counters, then
 * re-marks every goal cell, and checkWin() tests only those goal cells. Editing helpers change the
 * grid or the map file in place, and votes live in a separate encrypted file that updateVote
 * appends to and the file constructor reads.
 */
package lap.box.lite;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Cells are indexed map[x][y], x the column and y the row; built-in strings and file rows are both
 * read row by row and transposed into this layout.
 */
public class Level {
	/* Notes to map values.
	 * 
	 * 0: nothing here
	 * 1: wall
	 * 2: hero
	 * 3: block (same as wall but normally grey to remind you this is a block)
	 * 4: goal
	 * 
	 * Item values (rewards)
	 * 5: hammer
	 * 6: wings
	 * 7: apple
	 * 8: gloves
	 * 9: goal that contains a block
	 * 
	 * Item values for hero (use on the map above)
	 * 11: hero that use apples
	 * 12: hero that use wings
	 * 13: hero that use gloves
	 * 14: hero that use hammers
	 * 
	 * Extra rows in the map file:
	 * 15: Status
	 * 16: Creator
	 * 17: MapId
	 * 18: real gamename (downloaded maps)
	 */

	public final static int BUFFERSIZE = 500;

	public final static int MAP_BLACK 	= 0;
	public final static int MAP_WALL 	= 1;
	public final static int MAP_HERO 	= 2;
	public final static int MAP_BLOCK 	= 3;
	public final static int MAP_GOAL 	= 4;

	public final static int MAP_HAMMER 	= 5;
	public final static int MAP_WINGS 	= 6;
	public final static int MAP_APPLE 	= 7;
	public final static int MAP_GLOVE 	= 8;
	public final static int MAP_GOALSET = 9;

	public final static int MAP_APPLEHERO 	= 11;
	public final static int MAP_WINGSHERO 	= 12;
	public final static int MAP_GLOVEHERO 	= 13;
	public final static int MAP_HAMMERHERO 	= 14;


	public final static int DIR_UP 		= 0;
	public final static int DIR_RIGHT 	= 1;
	public final static int DIR_DOWN 	= 2;
	public final static int DIR_LEFT 	= 3;

	public final static int size = 20; 
	/**
	 * Width and height of the square grid; every map array and loop bound uses it, so a built-in
	 * level string needs tiles*tiles = 225 digits.
	 */
	public final static int tiles = 15;

	public final static int MAXLEVEL = 15;

	private int level; // what level we currently are playing
	private int[][] map = null; // the level map

	/**
	 * Filled once after loading and copied back by restartLevel, so changes made later through
	 * editMap are lost on a restart.
	 */
	private int[][] tempmap = null; // a backup level map

	private int nbrOfMoves = 0; // keep track of the moves we have performed
	private int nbrOfHammers = 0; // keep track of the hammers we have
	private int nbrOfApples = 0; // keep track of the apples we have
	private int nbrOfWings = 0; // keep track of the wings we have
	private int nbrOfGloves = 0; // keep track of the gloves we have
	/**
	 * getHero searches the grid for this value, so it must match the code stored in the hero's
	 * cell; setItem rewrites that cell whenever it changes the style.
	 */
	private int MAP_ACTIVE = MAP_HERO; // the active movement style (hero, applehero etc)


	boolean debug = false;



	String filename = "";

	/**
	 * Metadata defaults; they stay as set here for built-in levels and whenever the file lacks the
	 * rows that would replace them.
	 */
	String creator = "NULL";
	String mapid = "N/A";
	String yourvote = "0";
	String status = "";
	
	private String realGameName = ""; // the real name of the game, read from row 18 of a downloaded map

	/**
	 * Recorded once at load; move() writes the goal codes back into these cells and checkWin()
	 * reads only them.
	 */
	ArrayList<Coordinate> goals; // holds the goal coordinates in a map format

	private String mapname;

	/**
	 * True for maps read from a file; checkWin only writes the cleared status to disk when this is
	 * set.
	 */
	private Boolean custom;


	/**
	 * Loads a built-in level: the string picked by level is split into rows of tiles digits,
	 * transposed into map[x][y], and each goal or filled goal is recorded before the grid is
	 * copied into tempmap.
	 */
	public Level(Context context, int level) {
		this.level = level;
		goals = new ArrayList<Coordinate>();

		int[][] leveltemp = new int[tiles][tiles];

		ArrayList<String> levellist = new ArrayList<String>();

		levellist.add("111111111111111100000000000001100000000000001100000000000001100000000000001100000000000001100000000000001100000020000001100000000000001100000000000001100000000000001100000000000001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000000005001100000010000001111111111000001111111143100001100000101111111100000101000001100060161000001100600101008701100000101000001100000121000001100000111000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000000000001100000044000001100000811500001100001033010001100201111110001100000100100001100000100100001100000000000001100000000000001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111171000101000181101000151000101101000131000101100104131401001101000151000101151000161000161111111181111111100000070000001111111020111111100000000000001100000101000001100000101000001100000101000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000000000001100000111100001100001307010001100011633110001100144420100001100011181100001100001510000001100000100000001100000000000001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111151100000000001101100000000001101100000000001111110011111101111101100000101100010118762101100000311000101108000110011101101101040000101101111001111101101101010000001107000100000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000000000001100000030000001100001111100001100001484100001100031627130001100001454100001100001111100001100000030000001100000000000001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000001111001100000110001001100001000510001100010010311001100110141021001101003140600101100100011071001100108430101001100111111001001100010001111001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000000110001100011110810001100100341110001100110133100001100104024010001100010810610001100010071010001100001000100001100001111100001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000110000001100011001000001100100001100001100111001010001100141362010001100140730110001100141083100001100011107100001100000111000001100000000000001100000000000001111111111111111");
		levellist.add("111111111111111140000000000041111111101111111111110101011111150000101010051101021101000181110601393106001111010959000111100601393106001101000101000181150710101017001111110101011111111111101111111140000000000041111111111111111");
		levellist.add("111111111111111100000000000001100000080000001100000010000001100000010000001100001313100001100014151410011001101627101100110014181410001100001313100001100000010000001100000010000001100000050000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000001100000010000001100000141000001100011414110001100015848010001100111111111001101000313000101100105626801001100010030010001100010030110001100001000100001100000111000001100000000000001111111111111111");
		levellist.add("111111111111111100000000000111100010000001001100100000001081100100100001001100100111100111100101000110001100011000010001100141110110001100141051100001101441277710001101033331110001101000101100001100111111000001111111111111111");
		levellist.add("111111111111111100000000000001100000000000001100000060000001100000080000001100001141100001100017414810001111148323641111100110333011001100001111100001100010000010001101010181010101100000010000001100000010000001111111111111111");

		levellist.add("111111111111111100000000000001100000000000001100001111100001100001000111101100111300030101100100301000101101141041101101101109941131001100102040001001100111111111001100000000000001100000000000001100000000000001111111111111111");



		// The level number is an index into the 16 built-in strings, from 0 to 15; 0 is the
		// Level Editor's blank level.
		leveltemp = leveltoarrayint(levellist.get(level));

		map = new int[tiles][tiles];
		tempmap = new int[tiles][tiles];

		for (int i = 0; i < tiles; i++) {
			for (int j = 0; j < tiles; j++) {
				// leveltemp is row-major, so row i, column j lands at map[j][i]; the goal test
				// then runs on the freshly copied cell.
				map[j][i] = leveltemp[i][j];

				if(map[j][i] ==  MAP_GOAL || map[j][i] ==  MAP_GOALSET) {
					goals.add(new Coordinate(j,i));
				}


			}
		}

		// The restart snapshot is taken only after map is complete.
		for (int i = 0; i < tiles; i++) {
			for (int j = 0; j < tiles; j++) {
				tempmap[i][j] = map[i][j];

			}
		}

		custom = false;

	}

	/**
	 * Loads a player map from the maps folder, or its downloads subfolder when downloaded is set.
	 * The decrypted text is split on newlines: rows 0 to 14 hold grid digits, row 15 the status,
	 * 16 the creator, 17 the map id and, for downloads only, row 18 the real game name.
	 */
	public Level(Context context, String mapname, boolean downloaded) {
		this.mapname = mapname;
		goals = new ArrayList<Coordinate>();
		filename = "/sdcard/BoxmanRev/"+mapname;
		if(downloaded)
			filename = "/sdcard/BoxmanRev/downloads/"+mapname;

		map = new int[tiles][tiles];
		tempmap = new int[tiles][tiles];

		try {
			FileInputStream fIn = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fIn);    		
			InputStreamReader inreader = new InputStreamReader(bis);
			BufferedReader bReader = new BufferedReader(inreader, BUFFERSIZE);
			String[] levelmaps = null; 
			try {
				// Only the first line is read; the whole level, metadata included, is encoded in
				// that single line.
				String encrypted = bReader.readLine();
				bReader.close();
				levelmaps = C.decrypt("dobneigatao", encrypted).split("\n");
			}
			catch (Exception e) { Log.e("Level.java", e.getMessage());}

			// Each character is parsed as one digit, so a file row can only hold cell codes 0 to
			// 9; the row index becomes y and the character index x.
			for(int i=0; i<tiles; i++) {
				String writeStr = levelmaps[i];

				for(int j=0; j<tiles;j++) {
					map[j][i] = Integer.parseInt("" + writeStr.charAt(j));
					if(map[j][i] ==  MAP_GOAL || map[j][i] ==  MAP_GOALSET) {
						goals.add(new Coordinate(j,i));
					}
				}
			}

			// Metadata is read in order, and any failure, such as a missing row, silently ends the
			// block and leaves the remaining fields at their defaults.
			try {
				status = levelmaps[15];
				creator = levelmaps[16];
				mapid = levelmaps[17];
				
				if(downloaded) {
				realGameName = levelmaps[18];
				}
				
				if(downloaded) {
					// load the stored vote for this map
					FileInputStream fIn2 = new FileInputStream("/sdcard/BoxmanRev/box2.data");
					BufferedInputStream bis2 = new BufferedInputStream(fIn2);
					InputStreamReader ir2 = new InputStreamReader(bis2);
					BufferedReader br2 = new BufferedReader(ir2, BUFFERSIZE);

					// The vote file decrypts into rows of mapid|vote; the loop does not stop at a
					// match, so with repeated ids the last row wins, which is the newest one
					// updateVote appended.
					String encrypted2 = br2.readLine();
					if(encrypted2!=null) {
						encrypted2 = C.decrypt("dobneigatao", encrypted2);
						String[] rows2 = encrypted2.split("\n");
						for(int i = 0; i < rows2.length; i++) {
							if(rows2[i].split("\\|")[0].equals(getMapId())) {
								yourvote = rows2[i].split("\\|")[1];
							}
						}
					}
					br2.close();
				}
			} catch(Exception e) {}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < tiles; i++) {
			for (int j = 0; j < tiles; j++) {
				tempmap[i][j] = map[i][j];
			}
		}

		// Marks a file map, which makes checkWin write the cleared status back.
		custom = true;

	}

	public String getCreator() {
		return creator;
	}

	public String getMapId() {
		return mapid;
	}
	
	public String getYourVote() {
		return yourvote;
	}
	
	public String getStatus() {
		return status;
	}

	/**
	 * Compares the name read from row 18 with the name this map was opened under; where row 18 was
	 * not read the field keeps its initial value.
	 */
	public boolean checkGameName() {
		return realGameName.equals(mapname);
	}

	/**
	 * Turns a row-major digit string into r[row][col]; for example character 17 goes to row 17/15
	 * = 1, column 17%15 = 2. The string needs at least tiles*tiles characters or charAt throws.
	 */
	private int[][] leveltoarrayint(String s) {
		int[][] r = new int[tiles][tiles];

		for (int j = 0; j < tiles; j++) {
			for (int i = 0; i < tiles; i++) {
				r[j][i] = Integer.parseInt("" + s.charAt(j * tiles + i));
			}
		}

		return r;

	}

	/**
	 * Applies one step. first is the cell next to the hero, second the one beyond it, and ohSecond
	 * the cell directly behind the hero, used by the gloves. The rule applied depends on the tile
	 * at first and on MAP_ACTIVE; when no branch accepts the step, nbrOfMoves stays the same.
	 */
	public void move(int direction) {

		boolean special = false;
		boolean glove = false;
		int firstX = 0;
		int firstY = 0;
		int secondX = 0;
		int secondY = 0;
		int ohSecondX = 0;
		int ohSecondY = 0;
		// Must run before any cell changes, since it locates the hero by the MAP_ACTIVE value.
		Coordinate hero = getHero();


		// Example for DIR_UP with the hero at (5,7): first is (5,6), second (5,5), and ohSecond
		// (5,8), the cell behind the hero.
		if (direction == DIR_UP) {
			firstX = hero.getX();
			firstY = hero.getY() - 1;

			secondX = firstX;
			secondY = firstY - 1;

			ohSecondX = firstX;
			ohSecondY = firstY + 2;

		} else if (direction == DIR_RIGHT) {
			firstX = hero.getX() + 1;
			firstY = hero.getY();

			secondX = firstX + 1;
			secondY = firstY;

			ohSecondX = firstX - 2;
			ohSecondY = firstY;
		} else if (direction == DIR_DOWN) {
			firstX = hero.getX();
			firstY = hero.getY() + 1;

			secondX = firstX;
			secondY = firstY + 1;

			ohSecondX = firstX;
			ohSecondY = firstY - 2;
		} else if (direction == DIR_LEFT) {
			firstX = hero.getX() - 1;
			firstY = hero.getY();

			secondX = firstX - 1;
			secondY = firstY;

			ohSecondX = firstX + 2;
			ohSecondY = firstY;
		}


		if (!isOutside(firstX, firstY)) {
			if (map[firstX][firstY] != MAP_WALL) {
				// gloves drag whatever solid tile is right behind the hero
				if (MAP_ACTIVE == MAP_GLOVEHERO && isInGameField(ohSecondX,ohSecondY) && (map[ohSecondX][ohSecondY] == MAP_WALL || map[ohSecondX][ohSecondY] == MAP_BLOCK || map[ohSecondX][ohSecondY] == MAP_GOALSET)) {
					// The drag is only decided here and carried out in whichever later branch
					// actually moves the hero.
					glove = true;
				}


				// Anything other than a wall, block or filled goal counts as free: empty, goal or
				// an item.
				if (map[firstX][firstY] != MAP_BLOCK && map[firstX][firstY] != MAP_GOALSET) {
					// -- Free tile, step onto it
					if (glove) {
						// DRAG THE BLOCK
						if (map[ohSecondX][ohSecondY] == MAP_GOALSET)
						{
							// A filled goal behind the hero gives up its block: the goal cell
							// reverts to an empty goal and the hero's old cell gets a plain block.
							map[ohSecondX][ohSecondY] = MAP_GOAL;
							map[hero.getX()][hero.getY()] = MAP_BLOCK;
						}
						else
							map[hero.getX()][hero.getY()] = map[ohSecondX][ohSecondY];
						// The dragged tile leaves its cell; special then keeps the hero's old
						// cell, which now holds it, from being cleared below.
						map[ohSecondX][ohSecondY] = MAP_BLACK;
						special = true;
						nbrOfGloves--;
					}

					// An item is only counted here; its code disappears when the hero's code is
					// written into the cell.
					if (map[firstX][firstY] == MAP_HAMMER) {
						nbrOfHammers++;

					} else if (map[firstX][firstY] == MAP_APPLE) {
						nbrOfApples++;

					} else if (map[firstX][firstY] == MAP_WINGS) {
						nbrOfWings++;

					} else if (map[firstX][firstY] ==  MAP_GLOVE) {
						nbrOfGloves++;

					}

					nbrOfMoves++;
					// Writing MAP_ACTIVE also covers a goal; the goal pass at the end restores it
					// once the hero leaves.
					map[firstX][firstY] = MAP_ACTIVE;


					if (!special) 
						map[hero.getX()][hero.getY()] = MAP_BLACK;
				} else {
					// -- We hit a BLOCK

					if (MAP_ACTIVE == MAP_WINGSHERO) {

						// A destination off the grid ends the move at once, before the goal pass.
						if (isOutside(secondX, secondY)) {
							return;
						}
						// Wings carry the hero over the tile at first onto second, collecting any
						// item there and spending one wing; the jumped-over tile stays.
						if (map[secondX][secondY] != MAP_WALL && map[secondX][secondY] != MAP_BLOCK && map[secondX][secondY] != MAP_GOALSET) {
							// fly over the block
							map[hero.getX()][hero.getY()] = MAP_BLACK;

							if (map[secondX][secondY] == MAP_HAMMER) {
								nbrOfHammers++;

							} else if (map[secondX][secondY] == MAP_APPLE) {
								nbrOfApples++;

							} else if (map[secondX][secondY] == MAP_WINGS) {
								nbrOfWings++;

							} else if (map[secondX][secondY] == MAP_GLOVE) {
								nbrOfGloves++;

							}

							nbrOfMoves++;
							map[secondX][secondY] = MAP_ACTIVE;
							nbrOfWings--;
						}
					} else {

						if (isOutside(secondX, secondY)) {
							return;
						}
						// The block at first moves to second and the hero takes first; if second
						// is a goal, the goal pass turns the block into a filled goal.
						if (map[secondX][secondY] != MAP_WALL && map[secondX][secondY] != MAP_BLOCK && map[secondX][secondY] != MAP_GOALSET) {
							// push the block
							if (glove) {
								// Same drag as on a free step, so a glove hero can push one block
								// and pull another in a single move.
								if (map[ohSecondX][ohSecondY] == MAP_GOALSET)
								{
									map[ohSecondX][ohSecondY] = MAP_GOAL;
									map[hero.getX()][hero.getY()] = MAP_BLOCK;
								}
								else
									map[hero.getX()][hero.getY()] = map[ohSecondX][ohSecondY];
								map[ohSecondX][ohSecondY] = MAP_BLACK;
								special = true;
								nbrOfGloves--;
							}

							nbrOfMoves++;
							map[firstX][firstY] = MAP_ACTIVE;
							map[secondX][secondY] = MAP_BLOCK;

							if (!special)
								map[hero.getX()][hero.getY()] = MAP_BLACK;
						}
					}
				}
			} else {
				// -- We hit a WALL

				if (MAP_ACTIVE == MAP_HAMMERHERO) {
					// The hammer breaks the wall by moving the hero onto it, spending one hammer.
					nbrOfMoves++;
					nbrOfHammers--;
					map[hero.getX()][hero.getY()] = MAP_BLACK;
					map[firstX][firstY] = MAP_ACTIVE;

				} else if (MAP_ACTIVE == MAP_APPLEHERO) {

					if (isOutside(secondX, secondY)) {
						return;
					}
					// With an apple the wall moves from first to second and one apple is spent,
					// provided second is not solid.
					if (map[secondX][secondY] != MAP_BLOCK && map[secondX][secondY] != MAP_WALL && map[secondX][secondY] != MAP_GOALSET) {
						// push the wall
						map[hero.getX()][hero.getY()] = MAP_BLACK;
						nbrOfMoves++;
						nbrOfApples--;
						map[firstX][firstY] = MAP_ACTIVE;
						map[secondX][secondY] = MAP_WALL;
					}
				}

				// A separate if, but MAP_ACTIVE holds one value, so at most one of the wall
				// branches runs.
				if (MAP_ACTIVE == MAP_WINGSHERO) {

					if (isOutside(secondX, secondY)) {
						return;
					}
					if (map[secondX][secondY] != MAP_WALL && map[secondX][secondY] != MAP_BLOCK && map[secondX][secondY] != MAP_GOALSET) {
						// fly over the wall
						map[hero.getX()][hero.getY()] = MAP_BLACK;

						if (map[secondX][secondY] == MAP_HAMMER) {
							nbrOfHammers++;

						} else if (map[secondX][secondY] == MAP_APPLE) {
							nbrOfApples++;

						} else if (map[secondX][secondY] == MAP_WINGS) {
							nbrOfWings++;

						} else if (map[secondX][secondY] ==  MAP_GLOVE) {
							nbrOfGloves++;
						}

						nbrOfMoves++;
						map[secondX][secondY] = MAP_ACTIVE;
						nbrOfWings--;
					}
				}
			}

			// restore goals that were left empty or got a block
			for(int i=0; i < goals.size(); i++)
			{
				// An emptied goal cell is marked as a goal again and a goal cell holding a plain
				// block becomes a filled goal; pushing a block onto goal (3,4) leaves MAP_BLOCK
				// there, which this pass turns into MAP_GOALSET.
				if(map[goals.get(i).getX()][goals.get(i).getY()] == MAP_BLACK)
					map[goals.get(i).getX()][goals.get(i).getY()] = MAP_GOAL;
				else if(map[goals.get(i).getX()][goals.get(i).getY()] == MAP_BLOCK)
					map[goals.get(i).getX()][goals.get(i).getY()] = MAP_GOALSET;

			}
		}

	}

	/**
	 * move checks first and second against this before indexing map.
	 */
	private boolean isOutside(int x, int y) {
		if (x == -1 || x >= tiles) {
			return true;
		} else if (y == -1 || y >= tiles) {
			return true;
		}

		return false;
	}



	/**
	 * Chooses the movement style: 1 hammer, 2 apple, 3 wings, 4 gloves, 0 or any other value the
	 * plain hero. A style is only taken when its count is above zero, otherwise it falls back to
	 * MAP_HERO, and the hero's cell is rewritten with the new code so getHero keeps finding it.
	 */
	public void setItem(int i) {
		// The hero is located before MAP_ACTIVE changes, while the search value still matches its
		// cell.
		Coordinate hero = getHero();
		MAP_ACTIVE = MAP_HERO;
		if (i == 2) {
			if (nbrOfApples > 0) {
				MAP_ACTIVE = MAP_APPLEHERO;
				map[hero.getX()][hero.getY()] = MAP_ACTIVE;
			}
		} else if (i == 1) {
			if (nbrOfHammers > 0) {
				MAP_ACTIVE = MAP_HAMMERHERO;
			}

		} else if (i == 3) {
			if (nbrOfWings > 0) {
				MAP_ACTIVE = MAP_WINGSHERO;
			}

		} else if (i == 4) {
			if (nbrOfGloves > 0) {
				MAP_ACTIVE = MAP_GLOVEHERO;
			}

		} else if (i==0) {
			MAP_ACTIVE = MAP_HERO;
		}

		map[hero.getX()][hero.getY()] = MAP_ACTIVE;
	}



	/**
	 * Inclusive range 0 to tiles-1 on both axes; used only for the cell behind the hero when
	 * gloves are active.
	 */
	private boolean isInGameField(int x, int y) {
		if ((x >= 0 && x <= tiles - 1) && (y >= 0 && y <= tiles - 1)) {
			return true;
		}

		return false;
	}

	/**
	 * Scans row by row, y outer and x inner, for the first cell equal to MAP_ACTIVE and returns
	 * its (x, y); returns null when none matches, and callers here dereference the result without
	 * a check.
	 */
	private Coordinate getHero() {

		for (int i = 0; i < tiles; i++) {
			for (int j = 0; j < tiles; j++) {
				if (map[j][i] == MAP_ACTIVE) {
					return new Coordinate(j, i);
				}
			}
		}

		return null;
	}



	/**
	 * Won when every recorded goal holds MAP_GOALSET, so a map with no goals counts as won at
	 * once. For file maps each winning call also rewrites status row 15 to Cleared.
	 */
	public boolean checkWin() {

		for(int i=0; i < goals.size(); i++)
		{
			if(map[goals.get(i).getX()][goals.get(i).getY()] != MAP_GOALSET)
				return false;

		}

		if(custom == false) {
			return true;
		} else {
			changeRow(15,"Cleared");

		}

		return true;     
	}

	/**
	 * Writes the id into row 17 of the map file only; the mapid field keeps the value read at
	 * load.
	 */
	public void setMapId(String string) {
		changeRow(17,string);
	}

	/**
	 * Rebuilds the vote file: decrypts the existing rows, appends one mapid|vote row, and writes
	 * everything back encrypted on a single line. Earlier rows for the same map are kept, so the
	 * file grows with each vote and the file constructor takes the last match. A missing file is
	 * created and starts empty.
	 */
	public void updateVote(int vote) {
		try {
			String fulltext = "";
			File f = new File("/sdcard/BoxmanRev/box2.data");
			if(!f.exists()) {
				f.createNewFile();
			}
			else {
				FileInputStream fIn = new FileInputStream("/sdcard/BoxmanRev/box2.data");
				BufferedInputStream bis = new BufferedInputStream(fIn);
				InputStreamReader ir = new InputStreamReader(bis);
				BufferedReader br = new BufferedReader(ir, BUFFERSIZE);

				String encrypted2 = br.readLine();
				if(encrypted2!=null) {
					encrypted2 = C.decrypt("dobneigatao", encrypted2);
					String[] rows2 = encrypted2.split("\n");

					for(int i = 0; i < rows2.length; i++) {
						// Rows are rejoined with a trailing newline so the appended entry starts
						// on its own row.
						fulltext += rows2[i] + "\n";
					}
				}
				br.close();
			}

			FileOutputStream fOut = new FileOutputStream("/sdcard/BoxmanRev/box2.data");
			PrintWriter out = new PrintWriter(fOut);
			fulltext += getMapId() + "|" + vote + "\n";
			out.write(C.encrypt("dobneigatao", fulltext));
			out.flush();
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites one row of this map's file: the whole file is decrypted, the row at index row is
	 * replaced, and the result is encrypted and written over the file. An index past the last row
	 * replaces nothing; any failure is printed and skipped.
	 */
	private void changeRow(int row, String to) {
		try {
			FileInputStream fIn = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fIn);    		
			InputStreamReader inreader = new InputStreamReader(bis);
			BufferedReader bReader = new BufferedReader(inreader, BUFFERSIZE);

			String encrypted = bReader.readLine();
			String[] levelmaps = C.decrypt("dobneigatao", encrypted).split("\n");

			// The input is closed before FileOutputStream truncates the same file.
			bis.close();
			inreader.close();
			bReader.close();



			FileOutputStream fOut = new FileOutputStream(filename);
			PrintWriter out = new PrintWriter(fOut);
			String fulltext = "";
			for(int i=0; i<levelmaps.length; i++) {
				if (i == row) {
					fulltext += to + "\n";
				}
				else {
					fulltext += levelmaps[i] + "\n";
				}
			}
			out.write(C.encrypt("dobneigatao", fulltext));
			out.flush();
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row at index row of the decrypted file, or an empty string when reading,
	 * decrypting or indexing fails.
	 */
	private String getRow(int row) {
		try {
			FileInputStream fIn = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fIn);    		
			InputStreamReader inreader = new InputStreamReader(bis);
			BufferedReader bReader = new BufferedReader(inreader, BUFFERSIZE);

			String encrypted = bReader.readLine();
			String[] levelmaps = C.decrypt("dobneigatao", encrypted).split("\n");
			
			bis.close();
			inreader.close();
			bReader.close();

			return levelmaps[row];

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}


	/**
	 * Returns the live array, so a caller's changes affect this level directly.
	 */
	public int[][] getMap() {
		return map;
	}





	public int getNbrOfApples() {
		return nbrOfApples;
	}

	public int getNbrOfHammers() {
		return nbrOfHammers;
	}

	/**
	 * Copies tempmap back and zeroes all counters, returning to the loaded state; goals needs no
	 * reset because it came from the same loaded grid.
	 */
	public void restartLevel() {
		nbrOfMoves = 0; // keep track of the moves we have performed
		nbrOfHammers = 0; // keep track of the hammers we have
		nbrOfApples = 0; // keep track of the apples we have
		nbrOfWings = 0; // keep track of the wings we have
		nbrOfGloves = 0; // keep track of the gloves we have
		MAP_ACTIVE = MAP_HERO;

		for (int i = 0; i < tiles; i++) {
			for (int j = 0; j < tiles; j++) {
				map[i][j] = tempmap[i][j];
			}
		}

	}

	public int getNbrOfWings() {
		return nbrOfWings;
	}

	public int getNbrOfGloves() {
		return nbrOfGloves;
	}

	/**
	 * Sets cell (i, j) unless it holds the plain hero code, so the hero cannot be painted over.
	 * Placing a hero first clears the existing one, found through getHero, keeping a single hero;
	 * goals and tempmap are not updated.
	 */
	public void editMap(int i,int j,int to) {
		if(map[i][j] != MAP_HERO) {	 
			if(to == MAP_HERO) {
				map[getHero().getX()][getHero().getY()] = MAP_BLACK;

			}
			
			map[i][j] = to;

		}

	}

	/**
	 * Shifts the interior cells, indices 1 to tiles-2, one step and keeps the outer ring; the
	 * vacated edge line becomes MAP_BLACK, and a hero on the line that would be overwritten keeps
	 * its cell.
	 */
	public void moveAll(int direction) {
		if(direction == DIR_LEFT) {
			// Ascending y reads map[x][y+1] before that cell is overwritten; with tiles 15 the
			// content of y 2..13 moves to y 1..12 and y 13 is cleared.
			for (int y = 1; y < tiles-1; y++) {
				for (int x = 1; x < tiles-1; x++) {					
					if(y== tiles-2) {
						map[x][y] = MAP_BLACK;
					} 
					else if(y != 1 || map[x][y] != MAP_HERO)
						map[x][y] = map[x][y+1];
					
					
				}
			}

		} else if(direction == DIR_RIGHT) {
			// Descending order is needed because each cell copies from y-1, which must still hold
			// its old value.
			for (int y = tiles-2; y > 0; y--) {
				for (int x = tiles-2; x > 0; x--) {					
					if(y == 1) {
						map[x][y] = MAP_BLACK;
					} 
					else if(y != tiles - 2 || map[x][y] != MAP_HERO)
						map[x][y] = map[x][y-1];
					
					
				}
			}

		} else if(direction == DIR_DOWN) {
			// Same shift along x: content moves to lower x and x = tiles-2 is cleared.
			for (int x = 1; x < tiles-1; x++) {
				for (int y = 1; y < tiles-1; y++) {					
					if(x == tiles-2) {
						map[x][y] = MAP_BLACK;
					} 
					else if( x != 1 || map[x][y] != MAP_HERO)
						map[x][y] = map[x+1][y];
					
					
				}
			}

		} else if(direction == DIR_UP) {
			// Descending x so map[x-1][y] is read before it changes; x = 1 is cleared.
			for (int x = tiles-2; x > 0; x--) {
				for (int y = tiles-2; y > 0; y--) {					
					if(x == 1) {
						map[x][y] = MAP_BLACK;
					} 
					else if( x != tiles-2 || map[x][y] != MAP_HERO)
						map[x][y] = map[x-1][y];
					
					
				}
			}

		}

	}

}
