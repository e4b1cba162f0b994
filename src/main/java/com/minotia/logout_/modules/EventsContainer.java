/*
 * Shows the events that belong to the parent id in the launching intent's "fatherId" extra as a
 * sectioned list, with one header per campaign name. Every resume reloads the events from the SDK
 * and sorts them by campaign and name. It wraps them in SectionListItem entries and builds a new
 * row adapter and section adapter around them. Tapping a row hands its event to the SDK
 * dispatcher. A long press asks for confirmation, then deletes the event and rebuilds the list.
 * The two typefaces loaded in onCreate are shared by the section headers and every row.
 */
package com.minotia.logout_.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCampaign;
import com.minotia.logout_.models.TWEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

public class EventsContainer extends Module {

	// Members
	private StandardArrayAdapter arrayAdapter;
	private SectionListView listView;
	private SectionListAdapter sectionAdapter;
    /**
     * Replaced by a new array on each getEvents call, so the adapters built in setListView must be
     * built after it is filled.
     */
    private SectionListItem[] items;
    /**
     * Loaded once in onCreate: the book face is used for row text and the medium face is passed to
     * the section adapter.
     */
    private Typeface blenderBookFont;
    private Typeface blenderMediumFont;
    
    int fatherId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentViewById(R.layout.lista_eventos);
		// Fonts must exist before onResume, because the first refreshList binds rows that use
		// them.
		blenderBookFont = Typeface.createFromAsset(getAssets(), "fonts/Blender-Book.ttf");
		blenderMediumFont = Typeface.createFromAsset(getAssets(), "fonts/Blender-Medium.ttf");
	}

	@Override
	protected void onResume() {
		// Reloading on every resume lets the list pick up events that changed while another screen
		// was in front.
		refreshList();
		super.onResume();
	}
	
	
	private void refreshList()
	{
		// Order matters: setListView binds whatever array getEvents has just stored in items.
		getEvents();
		setListView();
	}
	
	public void setListView() {
		
		// Because items is a fresh array on each refresh, both adapters are recreated around it
		// rather than notified.
		arrayAdapter = new StandardArrayAdapter(this, R.id.eventTitle, items);
		
       	
       	// The section adapter wraps the row adapter and draws its headers with the medium
       	// typeface.
       	sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter,blenderMediumFont);
                
       
	    listView = (SectionListView) findViewById(R.id.section_list_view);
        listView.setAdapter(sectionAdapter);
        
        
       
	}
	
	private void getEvents() {
		// Falls back to 0 when the extra is missing.
		int fatherId = this.getIntent().getIntExtra("fatherId", 0);
		ArrayList<TWEvent> events = InterAppTionSDK.findEventsWithFatherId(fatherId);
		// The dialog only informs the user; execution goes on and builds an empty item array.
		if (events.size() == 0){
			showInfoDialogEmpty();
		}
		
		// Sorting by campaign first keeps each campaign's events next to one another, so each
		// campaign gets a single header.
		Collections.sort(events, new TWEvent.EventComparatorCampaignAndName());
		
		
		items = new SectionListItem[events.size()];
        for (int i = 0; i < events.size(); ++i) {
                TWEvent event = events.get(i);
                
                // The campaign name is used as the section header
                TWCampaign campaign = sdk.getCampaignById(event.campaignRef);
                // Events whose campaign is not found get an empty section name, so they share one
                // header with blank text.
                String campaignName = "";
                if (campaign != null){
                	campaignName = campaign.name;
                }
                
                items[i] = new SectionListItem(event, campaignName);
        }
	}
	private void showInfoDialogEmpty() {
		String moduleName = getIntent().getStringExtra("moduleName");
		// When no module name was passed, "Logros" is used in the message.
		if (moduleName != null) {}
		else
			moduleName = "Logros";
		
		new AlertDialog.Builder(this)
	    .setTitle("Atención")
	    .setMessage(String.format(getString(R.string.sin_eventos_message), moduleName))
	    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            dialog.dismiss();
	        }
	     })
	    .setIcon(R.drawable.launcher_icon)
	     .show();
	}
	
	/**
	 * Confirmation before a delete: only the "Sí" button calls onBorrar, and "No" just closes the
	 * dialog.
	 */
	private void showDialog(final TWEvent event){
		
		   new AlertDialog.Builder(this)
		    .setTitle("Atención")
		    .setMessage("¿Desea borrar este evento?")
		    .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            onBorrar(event);
		            dialog.dismiss();
		        }
		     })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton){
		            dialog.dismiss();
		        }
		    })
		    .setIcon(R.drawable.launcher_icon)
		     .show();
	}
	
	private void onBorrar(TWEvent event) {
		// Removes the event from storage, then rebuilds items and both adapters so the row
		// disappears.
		InterAppTionSDK.deleteEventFromSQL(event);
		refreshList();
	}
	
		
	/** 
	 * Standard Array Adapter
	 */
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
        /**
         * The same array handed to the ArrayAdapter superclass, indexed directly by getView.
         */
        private final SectionListItem[] items;

        public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
                
        	super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled view without an event title, for example one from a different layout,
                // is replaced by a freshly inflated row.
                if (view == null || view.findViewById(R.id.eventTitle) == null) {
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(R.layout.lista_eventos_sectionlist_item, null);
                        
                }
           
                final SectionListItem currentItem = items[position];
                if (currentItem != null) {
                        
                	TextView titleTextView = (TextView) view.findViewById(R.id.eventTitle);
                        if (titleTextView != null) {
                        	// The item holds the TWEvent that getEvents stored in it.
                        	final TWEvent event = (TWEvent)currentItem.item;
                        	titleTextView.setText(event.name);
                        	
                        	TextView subTextView = (TextView) view.findViewById(R.id.eventSubtitle);
                        	subTextView.setText(event.subName);
                        	
                        	TextView dateTextView = (TextView) view.findViewById(R.id.eventDate);
                        	dateTextView.setText(timestampToDate(event.timestamp));
                        	
                        	titleTextView.setTypeface(blenderBookFont);
                        	subTextView.setTypeface(blenderBookFont);
                        	dateTextView.setTypeface(blenderBookFont);
                        	
                        	ImageView image = (ImageView) view.findViewById(R.id.eventImage);
                        	setImage(image,event.fileType);
                        	
                        	View.OnClickListener onClick = new View.OnClickListener(){
    							@Override
    							public void onClick(View v) {
    								// Marks the event as opened by a user tap with sharing
    								// deselected before the SDK dispatches a screen for it.
    								event.shareSelected = false;
    								event.clickedByUser = true;
    								InterAppTionSDK.dispatchViewControllerForEvent(event);
    							}
    						};
    				 		view.setOnClickListener(onClick);
    				 		
    				 		View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
    							
    							@Override
    							public boolean onLongClick(View v) {
    								
    								
    								showDialog(event);
    								// Returning false reports the long press as not consumed.
    								return false;
    							}
    						};
    				 			
    				 		view.setOnLongClickListener(onLongClick);
                        	
                        }
                }
                return view;
        }
        
        /**
         * Call files get the call icon, both facetime types get the video call icon and whatsapp
         * gets the sms icon; any other type leaves the image view as it is.
         */
        private void setImage(ImageView imageView, Constants.FileType type){
    		
    		if (type == Constants.FileType.kFileTypeLlamada)
    			imageView.setImageResource(R.drawable.module_interactivo_call);
    		else if (type == Constants.FileType.kFileTypeFacetime || type == Constants.FileType.kFileTypeInteractiveFacetimeTwitter)
    			imageView.setImageResource(R.drawable.module_interactivo_videocall);
    		else if (type == Constants.FileType.kFileTypeWhatsapp)
    			imageView.setImageResource(R.drawable.module_interactivo_sms);
    		
    	}
        public String timestampToDate(long timestamp) {
        	// The timestamp is read as milliseconds since the epoch and shown as day/month/year in
        	// the device locale.
        	SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date = new Date(timestamp);
            return formatter.format(date);
		}
        
        /**
         * Crops the bitmap to a circle whose side equals the bitmap height. For a 160 wide by 100
         * high bitmap, it is drawn at x = 50 - 80 = -30, which trims 30 px from each side. DST_IN
         * then keeps only the pixels where the scaled mask is opaque.
         */
        private Bitmap applyMask(Bitmap bitmap){
    		int dimen = bitmap.getHeight();
    		
    		Bitmap mask = BitmapFactory.decodeResource(getResources(), com.minotia.logout_.R.drawable.generic_mask_circulo);
    		mask = Bitmap.createScaledBitmap(mask, dimen, dimen, true);
    		
    		Bitmap result = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
    	    Canvas c = new Canvas(result);

    	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	    c.drawBitmap(bitmap, (dimen/2)-(bitmap.getWidth()/2), 0, null);
    	    c.drawBitmap(mask, 0, 0, paint);
    	    // Clears the transfer mode on the paint once the mask pass is done.
    	    paint.setXfermode(null);
    	    return result;
    	}


    }
	        
}
