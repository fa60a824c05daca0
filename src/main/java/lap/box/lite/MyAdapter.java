/*
 * Adapts a list of level names for display, each row showing a thumbnail plus name, status, level
 * ID, creator and, for downloaded levels, the user's vote. Each name is paired with a Level built
 * from name + ".map" and cached in hashmap. addItem, preLoad and updateId fill that cache, and
 * getView only reads it, so a row needs its Level stored first.
 */
package lap.box.lite;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapter extends BaseAdapter {
	
	private Context context;
	ArrayList<String> items = new ArrayList<String>();
	private boolean fromDownload;
	/**
	 * Keys are the item name with ".map" appended, not the bare name held in items.
	 */
	private HashMap<String,Level> hashmap;
	
	public MyAdapter(Context context,Boolean download) {
		this.context = context;
		this.fromDownload = download;
		hashmap = new HashMap<String, Level>();
	}

	public int getCount() {
		return items.size();
	}

	public void addItem(String it) 
	{
		if (!items.contains(it)) 
		{
			items.add(it);
		}
		else 
		{
			hashmap.remove(it);
		}
		
		// New or duplicate, the Level is rebuilt and put under name + ".map", replacing any
		// earlier entry for that key.
		String mapname = it + ".map";
		Level l = new Level(context, mapname, fromDownload);
		hashmap.put(mapname, l);
		
	}
	public void removeItem(int j)
	{		
		// Only the name is dropped; its cached Level stays in hashmap.
		items.remove(j);
	}
	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Rebuilds and replaces the Level for every current item.
	 */
	public void preLoad()
	{
		for (String s : items) 
		{
			String mapname = s + ".map";
			Level l = new Level(context, mapname,fromDownload);
			hashmap.put(mapname,l);
		}
	}
	/**
	 * Expects the full key including ".map", unlike addItem, which takes the bare name.
	 */
	public void updateId(String mapname)
	{
		hashmap.remove(mapname);
		Level l = new Level(context,mapname,fromDownload);
		hashmap.put(mapname,l);
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {

		Level ltemp=null;

		String mapname = items.get(position) + ".map";
		
		if (hashmap.containsKey(mapname)) 
		{
			ltemp = hashmap.get(mapname);
		}

		// convertView is never reused, so every call builds a fresh row.
		LinearLayout l = new LinearLayout(context);
		LinearLayout l2 = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		l2.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setTextColor(Color.GREEN);
		tv.setTextSize(15);
		if (fromDownload) 
		{
			try {
				// Shows the second dot-separated part: "12.Castle" shows "Castle". A name with no
				// dot makes index 1 throw, so "-" is shown.
				tv.setText(items.get(position).split("\\.")[1]);
			} catch (Exception e) {
				tv.setText("-");
			}
		}
		else 
		{
			tv.setText(items.get(position));
		}
		TextView tv2 = new TextView(context);
		tv2.setTextSize(10);
		tv2.setText("Made by: "+ltemp.getCreator());
		
		TextView tv3 = new TextView(context);
		tv3.setTextSize(10);
		if (ltemp.getStatus().equals("Cleared")) 
		{
			tv3.setTextColor(Color.YELLOW);
		}
		tv3.setText("Status: " + ltemp.getStatus());
		
		TextView tv4 = new TextView(context);
		tv4.setTextSize(10);
		// Any ID other than "N/A" is highlighted, as is the "Cleared" status above.
		if (!ltemp.getMapId().equals("N/A")) 
		{
			tv4.setTextColor(Color.YELLOW);
		}
		tv4.setText("Level ID: "+ltemp.getMapId());
		
		TextView tv5=null;
		
		if (fromDownload) 
		{
			tv5 = new TextView(context);
			tv5.setTextSize(10);
			String yourVote = ltemp.getYourVote();
			tv5.setText("Your vote: " + yourVote);
			// A stored vote of "0" is shown as not voted yet instead of the number.
			if (yourVote.equals("0")) 
			{
				tv5.setText("Your vote: Not voted yet");
			}
		}
		
		GameViewThumb thumb = new GameViewThumb(context,ltemp.getMap());

		l2.addView(tv);
		l2.addView(tv3);
		l2.addView(tv4);
		l2.addView(tv2);
		if (fromDownload) 
		{
			l2.addView(tv5);
		}
		
		layoutParams.setMargins(5, 5, 5, 5);

		// The thumbnail is a fixed 150 by 160 pixels, left of the text column.
		l.addView(thumb, 150, 160);
		l.addView(l2, layoutParams);

		return l;
	}

}
