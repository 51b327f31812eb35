/*
 * Does the same work as MessageProgramAdapter. Drop-down rows bind title, time, drawable and
 * background color for each position, and the closed spinner shows the title alone. The
 * differences are that it looks up the pg_title, pg_time and pg_image views and logs each row's
 * color string. Drawable IDs are resolved once in the constructor from the image names.
 */
package com.jallaVia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaVia.main.R;

import java.util.ArrayList;

public class ProgramAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private int layoutID;
	private ArrayList<String> names;
	private ArrayList<String> times;
	private ArrayList<String> images;
	private int[] imageIDs;
	private ArrayList<String> colors;
	private Context cont;
	private Resources res;
	
	public ProgramAdapter(Context context, int resourceId,
			ArrayList<String> titles, ArrayList<String> times, ArrayList<String> images,
			ArrayList<String> colors) {
		this.cont = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutID = resourceId;
		this.names = titles;
		this.times = times;
		this.images = images;
		// The array is sized by images but filled for each index of names, so images must be at
		// least as long as names. An unknown name resolves to 0.
		this.imageIDs = new int[images.size()];
		this.colors = colors;
		this.res = this.cont.getResources();
		
		int len = names.size();
		for(int i=0;i<len;i++){
			imageIDs[i] = res.getIdentifier(this.images.get(i), "drawable", this.cont.getPackageName());
		}
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as a boxed Integer rather than the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// A row is inflated once and its child views are cached in a ViewHolder stored as the tag,
    	// so a recycled row skips findViewById.
    	if(convertView==null){
    		convertView = inflater.inflate(layoutID, null);
    		holder = new ViewHolder();
    		holder.titleView = (TextView) convertView.findViewById(R.id.pg_title);
    		holder.timeView = (TextView) convertView.findViewById(R.id.pg_time);
    		holder.imageView = (ImageView) convertView.findViewById(R.id.pg_image);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	holder.titleView.setText(names.get(position));
    	holder.timeView.setText(times.get(position));
    	holder.imageView.setImageResource(imageIDs[position]);
    	// colors needs an entry for every position. An empty string selects white below, and
    	// anything else goes to Color.parseColor, so "#00FF00" gives green.
    	Log.i("Adapter", colors.get(position));
    	if(!colors.get(position).equals("")){
    		convertView.setBackgroundColor(Color.parseColor(colors.get(position)));
    	}else{
    		convertView.setBackgroundColor(Color.WHITE);
    	}

    	return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(cont);
            convertView = inflater.inflate(R.layout.rnb_spinner, null);
        }
    	String item = names.get(position);
        ((TextView) convertView).setText(item);
    	return convertView;
    }
	
	static class ViewHolder{
		public TextView titleView;
		public TextView timeView;
		public ImageView imageView;
	}

}
