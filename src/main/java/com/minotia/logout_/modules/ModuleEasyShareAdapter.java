/*
 * Row adapter for the easy-share list, in which each row shows an event's thumbnail, name and
 * subName. The constructor stores the shared inflater and configures the global ImageLoader
 * singleton with a disk cache in the module files folder and a set of display options. getView
 * then uses that singleton and those options to load each thumbnail by its fileTag. applyMask can
 * cut a bitmap to the shape of a mask drawable.
 */
package com.minotia.logout_.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;

import java.io.File;
import java.util.ArrayList;

public class ModuleEasyShareAdapter extends ArrayAdapter<TWEvent> {

	private Activity activity;
	private ArrayList<TWEvent> data = new ArrayList<TWEvent>();
	/**
	 * The inflater is static, so all instances share it, and each new adapter replaces it with its
	 * own activity's inflater.
	 */
	private static LayoutInflater inflater = null;
	DisplayImageOptions options;

	public ModuleEasyShareAdapter(Activity activity, ArrayList<TWEvent> data) {
		super(activity, R.layout.module_easyshare_row, data);
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		configImageLoader();
	}

	private void configImageLoader() {
		// The LIFO processing order set below loads the most recently requested thumbnails first.
		File cacheDir = new File(ApplicationUtils.getModuleFilesPath());
		// Configure the singleton ImageLoader with a disk cache in the module files folder
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
		// Display options used for every thumbnail
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.generic_default)
					.showImageForEmptyUri(R.drawable.generic_default)
					.showImageOnFail(R.drawable.generic_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Recycled rows are reused; only a missing view is inflated, with attachToRoot false
			// as ListView requires.
			convertView = inflater.inflate(R.layout.module_easyshare_row, parent, false);
		}
		
		ImageView imageItem = (ImageView) convertView.findViewById(R.id.perfilPreviewImage);
		TextView title = (TextView) convertView.findViewById(R.id.perfilTitleLabel);
		TextView description = (TextView)convertView.findViewById(R.id.perfilDescripcion);
		
		TWEvent item = data.get(position);
		
		// Only rows with a thumbnail file start an image load. The generic_default drawable set in
		// options covers loading, empty and failed requests.
		if (item.eventThumbnailFile != null) {
			ImageLoader.getInstance().displayImage(item.eventThumbnailFile.fileTag, imageItem, options);
		}
		
		title.setText(item.name);
		description.setText(item.subName);
		return convertView;
	}
	
	/**
	 * Returns a bitmap the size of the mask. The original is drawn at the top-left, then the mask
	 * is drawn with DST_IN, which keeps the original's pixels only where the mask is opaque,
	 * scaled by the mask's alpha.
	 */
	private Bitmap applyMask(Bitmap original) {
		Bitmap mask = BitmapFactory.decodeResource(
				activity.getResources(),
				R.drawable.generic_mask_circulo);

		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(result);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		c.drawBitmap(original, 0, 0, null);
		c.drawBitmap(mask, 0, 0, paint);
		
		paint.setXfermode(null);
	
		return result;
	}


}
