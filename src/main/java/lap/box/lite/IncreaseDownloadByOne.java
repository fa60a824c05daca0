/*
 * Records one more download of a map by posting the map id to a remote server and returning the
 * server's first response line.
 */
package lap.box.lite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

// called to up one download to a map
public class IncreaseDownloadByOne {
	
	public String inc(int mapid){
		
		// Stays "0" if the request fails, because exceptions are only printed; an empty reply
		// makes readLine return null instead.
		String response = "0";
		try {
			// Send data
			URL url = new URL("http://www.mapshare.example/guide/increase.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write("pw=PASSWORD_PLACEHOLDER");
			wr.write("&mapid=" + mapid);
			wr.flush();
			wr.close();

			// read response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			response = rd.readLine();
			rd.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
			
		
		return response;
	}

}
