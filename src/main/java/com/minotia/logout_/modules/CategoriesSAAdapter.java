/*
 * Plain list adapter that shows each category's name and its icon cut to a circle. Each row
 * inflates a fresh layout, loads the icon from the category's icon folder through
 * ApplicationUtils, and applies the circular mask resource only when an image was found.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCategory;

import java.util.ArrayList;

public class CategoriesSAAdapter extends BaseAdapter {
	
	private final Activity actividad;
	private final ArrayList<TWCategory> categories;
	private LayoutInflater inflater;
	
	public CategoriesSAAdapter(Activity actividad, ArrayList<TWCategory> categories) {
		
		super();
		this.actividad = actividad;
		this.categories = categories;
		this.inflater = actividad.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored, so every call inflates a new row and decodes the icon
		// again, with no caching.
		view = inflater.inflate(R.layout.lista_categorias_elemento, null, false);
		
		TWCategory categoryObject = categories.get(position);

		TextView nameView = (TextView) view.findViewById(R.id.titulo);
		nameView.setText(categoryObject.name);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.icono);
		
		Bitmap bm;
		String iconFolder = categoryObject.iconFile.getFolderContentForFile();
		bm = ApplicationUtils.getImageFromFile(iconFolder);
		// A null image skips the mask and leaves the ImageView empty.
		if (bm != null) {
			Bitmap mask = BitmapFactory.decodeResource(this.actividad.getResources(),
					R.drawable.generic_mask_circulo);
			bm = ApplicationUtils.applyMask(bm, mask);
		}
		imageView.setImageBitmap(bm);
		
		return(view);		
	}

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, which shift whenever the list changes.
		return position;
	}	
}
