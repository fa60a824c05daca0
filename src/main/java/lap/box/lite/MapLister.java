/*
 * Downloads a level listing on a background thread, keeping each line of the server's reply as one
 * list entry. The constructor fixes the query: a sort option, a creator filter or a level id, plus
 * a page number. After start() runs, the handler receives empty message 0, and only then should
 * the caller read getList(). nextPage() changes the page that the next run will request.
 */
package lap.box.lite;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MapLister extends Thread{

	private ArrayList<String> list;
	private int option;
	String creator = null;
	String id = null;
	String page = "1";
	
	Handler handler;
	
	public MapLister(Handler h,int option,String creator, String id,String page)
	{
		this.handler = h;
		this.option=option;
		this.creator = creator;
		this.id = id;
		this.page = page;
	}
	public ArrayList<String> getList()
	{
		return list;
	}
	public void nextPage()
	{
		// The page is kept as a decimal string, so "1" becomes "2". A non-numeric page throws
		// NumberFormatException here.
		page = (Integer.parseInt(page)+1)+"";
	}
	@Override
	public void run() {

		URL url = null;
		// Resetting the list before the request means that if the connection fails, getList()
		// returns an empty list rather than null or the previous run's lines.
		list = new ArrayList<String>();
		URLConnection conn;
		BufferedReader in;
		String line;
		try {
			
			if (option==0) 
			{
				url = new URL("http://levels.example/boxman/listMaps.php?page="+page);
			}
			else if (option==1)
			{
				url = new URL("http://levels.example/boxman/listMaps.php?order=vote&page="+page);
			}
			else if (option==2)
			{
				url = new URL("http://levels.example/boxman/listMaps.php?order=nbrofvotes&page="+page);
			}
			else if (option==3)
			{
				url = new URL("http://levels.example/boxman/listMaps.php?order=downloads&page="+page);
			}
			// These checks run after the option checks, so an id overrides a creator and a creator
			// overrides the sort option. Neither filtered URL carries an order parameter.
			if (creator != null)
			{
				url = new URL("http://levels.example/boxman/listMaps.php?creator="+URLEncoder.encode(creator, "UTF-8")+"&page="+page);
			}
			if (id != null)
			{
				url = new URL("http://levels.example/boxman/listMaps.php?id="+URLEncoder.encode(id, "UTF-8")+"&page="+page);
			}
			
			conn = url.openConnection();
			
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			
			list = new ArrayList<String>();
			while (true) 
			{
				line = in.readLine();
				
				if (line==null) 
				{
					break;
				}						
				list.add(line);			
			}
			in.close();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		// This is outside the try block, so the handler is notified even after a failure. The
		// receiver may then find an empty or partial list.
		handler.sendEmptyMessage(0);
	}
}
