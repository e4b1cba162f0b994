/*
 * Grid-style variant of the easy-share row adapter that uses the ViewHolder pattern. Each newly
 * inflated row caches its title, image and subtitle views in its tag, so recycled rows skip
 * findViewById. Thumbnails are fetched through ApplicationUtils.downloadImage.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

public class ModuleEasyShareGridAdapter extends ArrayAdapter<TWEvent> {
	private Context context;
	private int layoutResourceId = R.layout.module_easyshare_row;
	private ArrayList<TWEvent> data = new ArrayList<TWEvent>();

	public ModuleEasyShareGridAdapter(Context context, ArrayList<TWEvent> data) {
        super(context, R.layout.module_easyshare_row, data);
        this.context = context;
        this.data = data;
 
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("EASYSHARE", "getView " + position);
		View row = convertView;
		ViewHolder holder = null;
 
		if(row == null) {
			// The context is cast to Activity, so this adapter has to be built with an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new ViewHolder();
			holder.title = (TextView)row.findViewById(R.id.perfilTitleLabel);
			holder.image = (ImageView)row.findViewById(R.id.perfilPreviewImage);
			holder.subText = (TextView)row.findViewById(R.id.statusTitle);
			row.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated.
			holder = (ViewHolder)row.getTag();
		}
		
		TWEvent item = data.get(position);
		
		ApplicationUtils.downloadImage(item.eventThumbnailFile, holder.image);
		
		holder.title.setText(item.name);
		holder.subText.setText(item.subName);
	
		return row;
	 
	}
	
	/**
	 * Returns the list object the adapter was built with, not a copy.
	 */
	public ArrayList<TWEvent> getData() {
		return data;
	}

	static class ViewHolder {
		TextView title;
		ImageView image;
		TextView subText;
	}
	
}
