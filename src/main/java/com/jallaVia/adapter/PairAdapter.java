/*
 * ArrayAdapter of KeyValuePair that shows each pair's value, not its key, both in the closed
 * spinner and in its drop-down list. The superclass still inflates and recycles the views.
 */
package com.jallaVia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PairAdapter extends ArrayAdapter<KeyValuePair>{

	public PairAdapter(Context context, int resource) {
		super(context, resource);
	}

	public PairAdapter(Context context, int resource, List<KeyValuePair> pairs) {
		super(context, resource, pairs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The resource must inflate to a TextView root, since the superclass view is cast
		// directly. The default toString text is then replaced with the value.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		KeyValuePair item=this.getItem(position);
		tv.setText(item.getValue());
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		KeyValuePair item=this.getItem(position);
		tv.setText(item.getValue());
		return tv;
	}

}
