/*
 * Pager adapter that shows the carousel items of one TWModule, each page with an image, an
 * optional title and, for zip content, a web view. instantiateItem inflates a page, fills it from
 * local files or a download, and posts adding it to the pager onto the UI thread. destroyItem
 * posts removal, recycling the page bitmap first. A tap fires the item's event when clicks are
 * enabled, otherwise plays a streamed video named in the module's subName or opens the module.
 */
package com.minotia.logout_.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.structures.CarruselItem;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CarouselAdapter extends PagerAdapter {
	
	LayoutInflater inflater;
    /**
     * The constructor casts the given Context, so it must be a ModulesActivity or the cast throws.
     */
    ModulesActivity context;
    /**
     * The module's own carousel list; getCount follows its size.
     */
    final ArrayList<CarruselItem> items;
    TWModule module;
    /**
     * When true, tapping an item that has an event fires that event instead of the video or module
     * path.
     */
    boolean click;

	public CarouselAdapter(Context context,TWModule module){
        this.context = (ModulesActivity)context;
        this.module = module;
        this.click = module.carruselInfo.click;
        items =  module.carruselInfo.carruselItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container,final int position){
    	final View itemView = inflater.inflate(R.layout.main_carousel_item, container, false);
               ImageView moduleImageView = (ImageView)itemView.findViewById(R.id.carouselItemImage);
               TextView moduleText= (TextView)itemView.findViewById(R.id.carouselItemText);
               // The tag carries the position, e.g. "carouselImageView3" for page 3, so the image
               // can be found by tag.
               moduleImageView.setTag("carouselImageView"+position);			
               // Only news modules show the module name over the page.
               if(module.moduleType == Constants.ModuleType.kModuleTypeNews){
            	   moduleText.setVisibility(View.VISIBLE);
            	   moduleText.setText(module.name);
               }
                TWFile fileObject = items.get(position).file;
                File folderFile = new File(fileObject.getFolderContentForFile());
                if(fileObject.fileType == Constants.FileType.kFileTypeZip){
                	if(folderFile.exists() && folderFile.listFiles().length > 0){
                	WebView webView = (WebView)itemView.findViewById(R.id.moduleWebView);
                	webView.setVisibility(View.VISIBLE);
                	webView.getSettings().setJavaScriptEnabled(true);
                	String finalUrl = fileObject.getFolderContentForFile() + "index.html";
        			String url = "file://" + finalUrl;
        			webView.loadUrl(url);
                	}
                	else Toast.makeText(context, "Archivo no encontrado", Toast.LENGTH_SHORT).show();
                }
                // A non-empty local folder is decoded with a 300 size argument; otherwise the
                // image is downloaded only when online, and offline pages stay without an image.
                if(folderFile.exists() && folderFile.listFiles().length > 0){
                	Bitmap bm = ApplicationUtils.getImageFromFile(fileObject.getFolderContentForFile(),300);
                	moduleImageView.setImageBitmap(bm);
                }
                else if(InterAppTionSDK.hasInternet()){
                	ApplicationUtils.downloadImage(fileObject, moduleImageView);
                }
                moduleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                moduleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        	onClickCarousel(position);
                    }
                });

        // The add is posted to the UI thread, so the view is returned before it is attached to the
        // pager.
        context.runOnUiThread(new Runnable() {
		     public void run() {
	    		((ViewPager) container).addView(itemView);
		    }
		});
        return itemView;
    }

	@SuppressWarnings("deprecation")
	private void onClickCarousel(int position) {
    	// With clicks on and an event present, the event is looked up again by id through the SDK
    	// and handed to analyzeAwakeUp.
    	if(click && items.get(position).event != null){
    		int validID = items.get(position).event._id;
    		TWEvent validEvent = InterAppTionSDK.getEventById(validID);
    		InterAppTionSDK.analyzeAwakeUp(validEvent);
    	}
    	else{  		
    		String videoKeyWord = "VideoKey:";
    		String desc = module.subName;
    		// For example, subName "VideoKey:abc" gives videoUrl "abc"; any other subName opens
    		// the module.
    		if(desc.startsWith(videoKeyWord))
    		{
    			String videoUrl = desc.substring(videoKeyWord.length());
    			launchVideoEvent(videoUrl);
    		}
    		else
    		{
    			context.launchModule(module);
    		}
    	}
    }
    
    private void launchVideoEvent(String videoUrl)
    {
        // Builds an in-memory streaming event with fixed negative ids for the event and its file,
        // marked not to be saved, and hands it to the SDK to show.
        TWEvent videoEvent = new TWEvent();
        videoEvent._id = -154;
        videoEvent.name = "";
        videoEvent.subName ="";
        videoEvent.loadInStreamming = true;
        videoEvent.avoidSave = true;
        videoEvent.condition ="";
        videoEvent.fileType = Constants.FileType.kFileTypeVideoStreamming;
        TWFile file = new TWFile(-121,videoUrl,Constants.FileType.kFileTypeVideoStreamming);
        videoEvent.eventContentFile = file;
        InterAppTionSDK.dispatchViewControllerForEvent(videoEvent);
    }
    
    @Override
    public void destroyItem(final ViewGroup container, int position,final Object object) {
    	// Runs on the UI thread like the add; the page bitmap is recycled and the page removed in
    	// the same step, so the removed image view no longer draws it.
    	context.runOnUiThread(new Runnable() {
		     public void run() {
		    	ViewGroup itemView = (ViewGroup)object;
		    	ImageView iv = (ImageView) itemView.findViewById(R.id.carouselItemImage);
		    	Drawable d =iv.getDrawable();
		    	if(d instanceof BitmapDrawable)
		    	{
		    		Bitmap bm = ((BitmapDrawable)d).getBitmap();
		    		if(bm != null)
		    			bm.recycle();
		    	}
		    	((ViewPager) container).removeView(itemView);
		    }
		});

   }
}
