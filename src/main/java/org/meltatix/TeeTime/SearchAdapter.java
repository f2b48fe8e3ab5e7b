/*
 * Binds Custom entries to rows of the custom_row_view layout, each showing a time, a player count,
 * a course and a memo. The constructor loads a bold and a medium font once for all rows. A new row
 * is inflated, has its text views found and fonts set, and caches those views in a SearchHolder
 * stored as the view's tag. A recycled row reuses that holder, so only the text is set again.
 */
package org.meltatix.TeeTime;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<Custom> 
{
	private List<Custom> entries;
	private Context context;
	Typeface tfbld;
	Typeface tfmed;
	
	public SearchAdapter(List<Custom> entries, Context ctx) 
	{
		super(ctx, R.layout.custom_row_view, entries);
		this.entries = entries;
		context = ctx;
		tfbld = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Bold.ttf");
		tfmed = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		SearchHolder holder = new SearchHolder();
		
		// Only a freshly inflated row needs its views looked up and fonts applied; a recycled
		// convertView already carries its holder in its tag.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.custom_row_view, null);
		
			TextView tv = (TextView)v.findViewById(R.id.text2);
			TextView distView = (TextView)v.findViewById(R.id.text3);
			TextView course = (TextView)v.findViewById(R.id.text1);
			TextView memo = (TextView)v.findViewById(R.id.text5);
			
			tv.setTypeface(tfmed);
			distView.setTypeface(tfmed);
			course.setTypeface(tfbld);
		
			holder.searchTime = tv;
			holder.searchTots = distView;
			holder.searchCourse = course;
			holder.searchMemo = memo;
			
			v.setTag(holder);
		}
		else
			holder = (SearchHolder)v.getTag();
		
		// entries is the same list given to the superclass, so a position here matches the list
		// the adapter counts.
		Custom s = entries.get(position);
		
		holder.searchTime.setText(s.getTime());
		holder.searchTots.setText(s.getTots());
		holder.searchCourse.setText(s.getCourse());
		holder.searchMemo.setText(s.getTeeMemo());
		return v;
	}
	
	/**
	 * Caches a row's four text views so recycled rows skip findViewById.
	 */
	private static class SearchHolder
	{
		public TextView searchCourse;
		public TextView searchTime;
		public TextView searchTots;
		public TextView searchMemo;
	}
}
