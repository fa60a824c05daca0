/*
 * Adapts online level entries, each a pipe-separated line of id, name, creator, rating, upload
 * time, vote count and download count. preLoad fetches each entry's map grid through one MapGetter
 * and caches it by id. getView reads only that cache and parses the text fields for display. A row
 * whose id was not preloaded is logged and gets a null grid for its thumbnail.
 */
package lap.box.lite;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapterNet extends BaseAdapter {

	private Context context;
	/**
	 * Overwritten by every getView call, so it holds the name of the most recently built row, not
	 * necessarily a selected one.
	 */
	private String mapname;
	private MapGetter mg;
	ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * Map grids keyed by level id, filled only by preLoad.
	 */
	private HashMap<Integer,int[][]> hashmap;

	public MyAdapterNet(Context context) 
	{
		this.context = context;
		mg = new MapGetter(0);
		hashmap= new HashMap<Integer, int[][]>();
	}

	public int getCount() {
		return items.size();
	}

	public void addItem(String it) 
	{
		items.add(it);
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public String getMapname()
	{
		return mapname;
	}
	/**
	 * Fetches grids one id at a time with the shared MapGetter. Field 0 must parse as an int:
	 * "17|Castle|..." gives id 17, and a non-numeric id throws NumberFormatException.
	 */
	public void preLoad()
	{
		for (String fulltext : items) 
		{
			int id = Integer.parseInt(fulltext.split("\\|")[0]);
			mg.setId(id);
			int[][] map = mg.getMap();
			hashmap.put(id, map);
		}
	}
	public int[][] getMap(int id)
	{
		return hashmap.get(id);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		String fulltext = items.get(position);
		int id = Integer.parseInt(fulltext.split("\\|")[0]);
		int[][] map=null;
		if (hashmap.containsKey(id)) 
		{
			map = hashmap.get(id);
		}
		else 
		{
			// A missing id is only logged, and the thumbnail below is built with a null map.
			Log.e("myadapter containskey", "FALSEFALSEFALSEFALSEFALSEFALSEFALSEFALSE");
		}
		
		LinearLayout l = new LinearLayout(context);		
		LinearLayout l2 = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		l2.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(context);
		tv.setTextSize(15);
		
		

		// Field positions: "17|Castle|someone|3.5|when|4|20" gives name Castle, creator someone,
		// rating 3.5, uploaded "when", 4 votes and 20 downloads. A line with fewer than seven
		// fields throws ArrayIndexOutOfBoundsException.
		mapname = fulltext.split("\\|")[1];
		String creator = fulltext.split("\\|")[2];

		double vote = Double.parseDouble(fulltext.split("\\|")[3]);
		String datetime = fulltext.split("\\|")[4];

		int nbrofvotes = Integer.parseInt(fulltext.split("\\|")[5]);

		int downloads = Integer.parseInt(fulltext.split("\\|")[6]);
		
		tv.setText(mapname);
		TextView tv0 = new TextView(context);
		tv0.setTextSize(10);
		tv0.setText("Level ID: "+id);
		
		TextView tv2 = new TextView(context);
		tv2.setTextSize(10);
		tv2.setText("Made by: "+creator);
		TextView tv3 = new TextView(context);
		tv3.setTextSize(10);
		tv3.setText("Uploaded: "+datetime);
		TextView tv4 = new TextView(context);
		tv4.setTextSize(10);
		tv4.setText("Rating: "+vote);
		TextView tv5 = new TextView(context);
		tv5.setTextSize(10);
		tv5.setText("#Votes: "+nbrofvotes);
		TextView tv6 = new TextView(context);
		tv6.setTextSize(10);
		tv6.setText("#Downloads: "+downloads);
		
		tv.setTextColor(Color.WHITE);
		GameViewThumb thumb = new GameViewThumb(context,map);
		
		l2.addView(tv);
		l2.addView(tv0);
		l2.addView(tv2);
		l2.addView(tv3);
		l2.addView(tv4);
		l2.addView(tv5);
		l2.addView(tv6);
		
		layoutParams.setMargins(5, 5, 5, 5);
		
		// Same fixed 150 by 160 thumbnail size as the local-level rows.
		l.addView(thumb, 150, 160);
		l.addView(l2, layoutParams);

		return l;
	}

}
