/*
 * Posts a vote for one level to vote.php as pw, mapid and vote form fields and returns the
 * server's first reply line. Any exception makes it return "0".
 */
package lap.box.lite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class Voter {
	
	public String vote(int votePrev,int id)
	{
		// The value sent is one more than the argument: votePrev 2 sends vote=3.
		int voteNew = votePrev+1;
		String wasitvoted;
		try 
		{
			URL url = new URL("https://levels.example/boxman/vote.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			OutputStreamWriter out  = new OutputStreamWriter(conn.getOutputStream());
			
			out.write("pw="+Pass.PASS); 
			out.write("&mapid="+id);
			out.write("&vote="+voteNew);	
			out.flush();
			out.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line is read, and it is null if the reply is empty.
			wasitvoted = in.readLine();
			in.close();
		} 
		catch (Exception e) 
		{
			wasitvoted = "0";
			e.printStackTrace();
		}
		return wasitvoted;
	}
}
