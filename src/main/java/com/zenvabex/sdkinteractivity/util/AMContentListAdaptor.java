/*
 * Builds list rows for a vector of AMContentModel items, reusing row views through a holder object
 * so each view is looked up only once per inflated row. Each row shows the item's icon, display
 * name and an optional description. Tapping either the icon or the bottom area calls the item's
 * showInActivity with the adapter's activity. The adapter reads from the same Vector instance it
 * was given, so changes to that vector show up in later getView calls.
 */
package com.zenvabex.sdkinteractivity.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;

import java.util.Vector;

public class AMContentListAdaptor extends ArrayAdapter<AMContentModel> {

	/**
	 * The same vector handed to the ArrayAdapter superclass, read directly by getView by position.
	 */
	public Vector<AMContentModel> contents;

	public Activity activity;

	public AMContentListAdaptor(Activity activity, int textViewResourceId, Vector<AMContentModel> contents) {
		super(activity, textViewResourceId, contents);
		this.contents = contents;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			// A new row is inflated only when no recycled view is offered; the holder is then
			// stored as the view's tag so later reuse skips the findViewById calls.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView =  inflater.inflate(R.layout.item_painter, null);
			viewHolder = new ViewHolder();			
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.midText);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.descText);
			viewHolder.iconButton = (ImageButton) convertView.findViewById(R.id.imageButton);
			viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutBottom);
			convertView.setTag(viewHolder);
		} 

		else viewHolder = (ViewHolder) convertView.getTag();

		// The content is final so the click listeners below capture the item for this position.
		final AMContentModel content = contents.get(position);
		// Any exception while binding, for example a null desc at the equals call, is swallowed
		// and the row is returned as bound so far.
		try{

			viewHolder.iconButton.setImageResource(content.iconId);
			viewHolder.titleView.setText(content.displayName);
			// Visibility is set in both branches because a recycled row may still carry GONE or
			// VISIBLE from the item it showed before.
			if (content.desc.equals(""))viewHolder.descView.setVisibility(View.GONE);
			else {
				viewHolder.descView.setVisibility(View.VISIBLE);
				viewHolder.descView.setText(content.desc);
			}
			// Listeners are replaced on every bind so a recycled row opens its current item, not
			// the one it showed earlier.
			viewHolder.iconButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					content.showInActivity(activity);
				}
			});
			viewHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					content.showInActivity(activity);
				}
			});
		}catch(Exception e){}

		return convertView;
	}

	/**
	 * Caches the four child views of one row; stored in the row's tag.
	 */
	static class ViewHolder{
		TextView titleView;		
		TextView descView;
		ImageButton iconButton;
		LinearLayout bottomLayout;
	}
}
