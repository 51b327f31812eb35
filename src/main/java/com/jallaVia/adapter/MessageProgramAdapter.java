/*
 * Feeds a spinner: the closed spinner shows only a title, and each drop-down row shows title,
 * time, image and background color for its position. The constructor turns each image name into a
 * drawable ID once, so getDropDownView only reads values by index. All four lists are kept by
 * reference and read at the same position, so they must stay the same length and order.
 */
package com.jallaVia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaVia.main.R;

import java.util.ArrayList;

public class MessageProgramAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private int layoutID;
	private ArrayList<String> names;
	private ArrayList<String> times;
	private ArrayList<String> images;
	private int[] imageIDs;
	private ArrayList<String> colors;
	private Context cont;
	private Resources res;
	
	public MessageProgramAdapter(Context context, int resourceId,
			ArrayList<String> titles, ArrayList<String> times, ArrayList<String> images,
			ArrayList<String> colors) {
		this.cont = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutID = resourceId;
		this.names = titles;
		this.times = times;
		this.images = images;
		this.imageIDs = new int[images.size()];
		this.colors = colors;
		this.res = this.cont.getResources();
		
		int len = names.size();
		for(int i=0;i<len;i++){
			// getIdentifier returns 0 when no drawable has that name. The loop runs over
			// names.size(), so images must have at least as many entries as names.
			imageIDs[i] = res.getIdentifier(this.images.get(i), "drawable", this.cont.getPackageName());
		}
	}
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not data, so getItem cannot be used to fetch a title.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView==null){
    		convertView = inflater.inflate(layoutID, null);
    		holder = new ViewHolder();
    		holder.titleView = (TextView) convertView.findViewById(R.id.msg_pg_title);
    		holder.timeView = (TextView) convertView.findViewById(R.id.msg_pg_time);
    		holder.imageView = (ImageView) convertView.findViewById(R.id.msg_pg_image);
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	holder.titleView.setText(names.get(position));
    	holder.timeView.setText(times.get(position));
    	holder.imageView.setImageResource(imageIDs[position]);
    	// An empty string gives white. Any other string goes to parseColor, which needs a form
    	// such as "#FF8800" and throws IllegalArgumentException on text it does not know. Setting
    	// white here also clears the color a recycled row still holds.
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
            final LayoutInflater inflater = LayoutInflater.from(cont);
            // The root of this layout must itself be a TextView, because the view is cast to one
            // directly.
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
