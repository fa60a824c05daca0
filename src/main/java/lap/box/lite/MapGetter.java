/*
 * Downloads one level by id. It posts "id=<id>" to a web service and reads the whole map from the
 * first reply line into a new 15x15 array indexed [x][y].
 */
package lap.box.lite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class MapGetter {

	private int[][] mapdata;
	private int id;
	private String creator = "NULL";
	
	public MapGetter(int id){
		this.id = id;
	}
	
	public void setId( int id ){
		this.id = id;
	}
	
	public int[][] getMap(){
		mapdata = new int[15][15];
		
		try {
			URL url = new URL("http://www.levelhost.example/levels/getMaps.php");
		    URLConnection conn = url.openConnection();
		    conn.setDoOutput(true);
		    conn.setDoInput(true);
		    
		    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		    out.write("id="+this.id);
	      	out.flush();
	      	out.close();
		    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()),500);
	        int row = 0;
	        int splitter = 0;
	        String line = in.readLine();
	        in.close();
	        
			// the whole map arrives on one line, 15 digits per row
			for(int i = 0; i < line.length(); i++){
				// Each character is one digit, and row advances every 15 characters, so i = 17
				// lands in column 2 of row 1.
				mapdata[i-row*15][row] = Integer.parseInt(line.charAt(i)+"");
				splitter++;
				if( splitter == 15 ){
					splitter = 0;
					row++;
				}
			}
			
		}catch(Exception e){
			
			// On any failure the trace is printed and the array is returned as filled so far, with
			// zeros in the rest.
			e.printStackTrace();
		}
		
		return mapdata;
	}
	
}
