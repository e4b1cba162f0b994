/*
 * Adapter that turns a fixed-length array of collection events into grid cells, using a parallel
 * list of bitmaps built by setCardImages. A filled slot shows the event's thumbnail and opens the
 * event on tap. An empty slot shows the shared default image with its 1-based number and shows a
 * toast on tap. setEvents replaces the array and rebuilds the bitmaps, but the caller still has to
 * call notifyDataSetChanged.
 */
package com.minotia.logout_.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import java.util.ArrayList;

public class ModuleColeccionAdapter extends BaseAdapter{
	private Context context;
	private TWEvent[] events;
	private ArrayList<Bitmap> cards;
	private Bitmap defaultImage;


	public ModuleColeccionAdapter(Context ctx, TWEvent[] events, Bitmap defaultImage){
		this.context = ctx;
		this.events = events;
		this.defaultImage = defaultImage;
		// cards has to be built before the first getView, which reads it by position.
		setCardImages(); //bitmaps to use in the view
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so every call inflates a fresh cell.
		View cellView = inflater.inflate(R.layout.module_coleccion_elemento, null);
		ImageView imageView = (ImageView)cellView.findViewById(R.id.grid_item_image);
		imageView.setImageBitmap(cards.get(position));
		// A reference comparison with the shared default bitmap marks an empty slot; an empty slot
		// at position 3 shows the number 4.
		if (cards.get(position) == defaultImage){
			TextView number = (TextView)cellView.findViewById(R.id.collectionNumber);
			number.setText(String.valueOf(position + 1));
		} else { //hides the number
			cellView.findViewById(R.id.collectionNumber).setVisibility(View.GONE); 
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (events[position] != null){
					InterAppTionSDK.dispatchViewControllerForEvent(events[position]);
				} else {
					Toast.makeText(context, "no dispone de dicho evento aún", Toast.LENGTH_SHORT).show();
				}
			}
		});

		 return cellView;
	}
	@Override
	public int getCount() {
		// There is one cell per array slot, whether it is empty or not.
		return events.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setEvents(TWEvent[] events) {
		this.events = events;
		setCardImages(); //Update card images.
	}
	private void setCardImages() {
		cards = new ArrayList<Bitmap>();
		for (int i = 0; i < events.length; i++){
			if (events[i] != null) {
				// Each filled slot decodes its thumbnail from the event's file folder when the
				// list is built, not when the cell is drawn.
				Bitmap eventThumbnail = ApplicationUtils.getImageFromFile(events[i].eventThumbnailFile.getFolderContentForFile(), 75);
				cards.add(eventThumbnail);
			} else { //Default image.
				cards.add(defaultImage);
			}
		}
	}
}
