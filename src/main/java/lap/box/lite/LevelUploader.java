/*
 * Sends a level to a web service as a form-encoded POST and reads back a one-line reply. The rows
 * become fields row1, row2 and so on, next to the id, the URL-encoded creator and the name up to
 * its first dot. A reply other than "ok" is taken as a new map id and stored into the saved level
 * file through Level.setMapId.
 */
package lap.box.lite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LevelUploader{
	
	ArrayList<String> map;
	private String name, creator;
	private String id = "N/A";
	
	public LevelUploader(String name, ArrayList<String> map, String creator, String id){
		this.map = map;
		this.name = name;
		this.creator = creator;
		this.id = id;
		}
	
	public String upload(){
		String ret = "";
		try{
			URL url = new URL("http://www.levelhost.example/levels/uploader.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
		    PrintWriter out = new PrintWriter(conn.getOutputStream());
	        int row = 1;
	        String line = "";
	        for(int i = 0; i < map.size(); i++){
	        	line += "row"+row+"="+map.get(i)+"&";
	        	row++;
	        }
	        // Removes the trailing "&". With an empty map this substring throws, and the exception
	        // is only logged.
	        line = line.substring(0, line.length()-1);
	        out.write("pw=UPLOAD_PASSWORD_PLACEHOLDER"+"&id="+this.id+"&creator="+URLEncoder.encode(String.valueOf(this.creator), "UTF-8")+"&name="+URLEncoder.encode(this.name.split("\\.")[0], "UTF-8")+"&");
	        out.write(line);
	        out.flush();
	        out.close();
	        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        ret = in.readLine();
	        in.close();
	        Log.i("Leveluploader ret", ret);
	        if(!ret.equals("ok")){
	        	changemapid(ret);
	        }
	        
		} catch (Exception e) {
	        Log.i("Leveluploader", e.getMessage());
	    }
		return ret;
	}
	private void changemapid(String id){
		Log.i("Leveluploader change mapid", id+"");
		Level  tempLevel = new Level(null, this.name, false);
		tempLevel.setMapId(id);
	}

}
