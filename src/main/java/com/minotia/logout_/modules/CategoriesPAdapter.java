/*
 * Feeds an ExpandableListView with categories as groups and their events as children, from two
 * parallel lists where events.get(i) holds the children of categories.get(i). Rows are filled from
 * recycled or inflated layouts, and each thumbnail is decoded from the first file in the item's
 * folder and kept in an LRU cache keyed by thumbnail or icon id. The constructor installs a
 * group-click listener that expands one group at a time. Group expansion, group collapse and child
 * taps write positions into CategoriesProgram's static fields. setInflater must be called before
 * any row is built. Deleting a child removes it from the SDK and the lists, and drops its group
 * once it is empty.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "ValidFragment" })
public class CategoriesPAdapter extends BaseExpandableListAdapter{
public ArrayList<TWCategory> categories = new ArrayList<TWCategory>();
// Parallel to categories: index i of both lists describes the same group, so they must be changed
// together, as deleteEvent does.
ArrayList<ArrayList<TWEvent> > events = new ArrayList<ArrayList<TWEvent> >();
public LayoutInflater minflater;
public Activity activity;
// Index of the group last clicked, which the click listener collapses before handling a different
// group; it starts at 0.
private int lastExpandedGroupPosition;
  public ExpandableListView expandableList;
	// One cache holds both kinds of image, so category icon ids and event thumbnail ids share the
	// same key space.
	private final LruCache<Integer, Bitmap> mMemoryCache;
    public CategoriesPAdapter(ExpandableListView expandableList, ArrayList<TWCategory> categories, ArrayList<ArrayList<TWEvent> > events) {
    		this.expandableList = expandableList;
            this.categories = categories;
            this.events = events;
            // The cache budget is in kilobytes and is an eighth of the heap limit, e.g. a 64 MB
            // heap gives 8192.
            final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
            final int cacheSize = maxMemory / 8;
            mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize){
            	@Override
            	protected int sizeOf(Integer key, Bitmap bitmap) { 
            		// Entries are weighed in kilobytes to match the budget, e.g. a 200x200
            		// ARGB_8888 bitmap has 800 row bytes x 200 rows = 160000 bytes, counted as
            		// 156; bitmaps under 1 KB count as 0.
            		return ((bitmap.getRowBytes() * bitmap.getHeight())/1024); 
            	}; 
            };
            // Returning true consumes every group click, so the list's default toggle is skipped
            // and this listener alone decides whether the group expands.
            this.expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            	
                @SuppressWarnings("deprecation")
				@Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Collapsing the previously clicked group first means clicks leave at most one
                    // group open; tapping the same group again falls through to the toggle below.
                    if (lastExpandedGroupPosition != groupPosition)
                        parent.collapseGroup(lastExpandedGroupPosition);
            		// smoothScrollToPositionFromTop needs API 11 or later and brings the group row
            		// to the top in 200 ms; older versions only scroll it into view.
            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            			parent.smoothScrollToPositionFromTop(groupPosition,0,200);
            		}else{
            			parent.smoothScrollToPosition(groupPosition);
            		}
                    if (parent.isGroupExpanded(groupPosition)) {
                    	parent.collapseGroup(groupPosition);
                    } else {
                    	parent.expandGroup(groupPosition);
                    }
                    lastExpandedGroupPosition = groupPosition;
                    return true;
                }
            });
    }
    // Must run before the list draws rows, because both row builders inflate with minflater, and
    // the bitmaps, dialogs, toasts and the cast to Module in onGroupExpanded all use activity.
    public void setInflater (LayoutInflater mInflater, Activity act ) {
    	this.minflater = mInflater;
    	this.activity = act;
    }
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
 
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
 
    @SuppressLint({ "NewApi", "ValidFragment" })
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
 
        // A recycled row is reused; its text, image and listeners are all reset below, so they
        // match this row's event and positions.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.lista_eventos_elemento, null);
        }
        
        final TWEvent event = events.get(groupPosition).get(childPosition);
        TextView nameView = (TextView) convertView.findViewById(R.id.titulo);
        nameView.setText(event.name);
        
        TextView descriptionView = (TextView) convertView.findViewById(R.id.descripcionReceta);
        
        descriptionView.setText(event.subName);
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icono);
        // On a cache miss, an event without a thumbnail file gets a platform drawable, which is
        // not cached and is decoded again on every bind.
        Bitmap bm = getBitmapFromMemCache(event.eventThumbnailId);
        if (bm == null) {
        	if(event.eventThumbnailFile == null) {
        		bm = BitmapFactory.decodeResource(activity.getResources(),
                        android.R.drawable.btn_dialog);
        	}else {
                String path = event.eventThumbnailFile.getFolderContentForFile();
                File folder = new File(path);
                // The first listed entry of the thumbnail folder is used as the image; a missing
                // or empty folder leaves the icon blank.
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    bm = BitmapFactory.decodeFile(files[0].getAbsolutePath());
                }
                // A null bm (empty folder or undecodable file) is not stored, so the folder is
                // read again on the next bind.
                addBitmapToMemoryCache(event.eventThumbnailId, bm);
        	}
        }
        imageView.setImageBitmap(bm);
                     
        ImageView imageShare =(ImageView) convertView.findViewById(R.id.imageShare);
        // A new listener per bind captures this row's event; the share icon stays clickable even
        // when sharing is off, and the handler decides what happens.
        HandleOnClickShare handleOnClickButtonCompartir = new HandleOnClickShare(event);
		imageShare.setOnClickListener(handleOnClickButtonCompartir);	
		if(event.allowsSharing == false) {
			//no se puede compartir. Cambiar la imagen
			imageShare.setImageResource(R.drawable.events_share_off);
		} else {
			imageShare.setImageResource(R.drawable.events_share);
		}
		
		HandleOnClickDelete handleOnClickButtonBorrarContenido = new HandleOnClickDelete(groupPosition,childPosition);
		ImageView imageDelete =(ImageView) convertView.findViewById(R.id.imageDelete);
		imageDelete.setOnClickListener(handleOnClickButtonBorrarContenido);	
		
		
		// Tapping the row records its positions in CategoriesProgram, so the list fragment can
		// reopen and select it on resume, then hands the event to the SDK.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) { 
				CategoriesProgram.groupPosition = groupPosition;
				CategoriesProgram.childPosition = childPosition;
				InterAppTionSDK.dispatchViewControllerForEvent(event);
            }
        });
        return convertView;
    }
 
    public int getChildrenCount(int groupPosition) {
    	// Relies on events holding one list for each category.
    	return events.get(groupPosition).size();

    }
 
    public Object getGroup(int groupPosition) {
        return null;
    }
 
    public int getGroupCount() {
    		return categories.size();
    	}

    // -1 marks that no group is open, so CategoriesProgramListFragment expands nothing on its next
    // resume.
    public void onGroupCollapsed(int groupPosition) {
    	CategoriesProgram.groupPosition = -1;
        super.onGroupCollapsed(groupPosition);
        
    }
    
    public void onGroupExpanded(int groupPosition) {
    	CategoriesProgram.groupPosition = groupPosition;
    	// The hosting activity must be a Module; its sdk is told the category was viewed, and any
    	// other activity type makes this cast throw.
    	com.minotia.logout_.InterAppTionSDK sdk = ((Module)this.activity).sdk;
    	sdk.categoryDidView(this.categories.get(groupPosition));
        super.onGroupExpanded(groupPosition);
    }
    public long getGroupId(int groupPosition) {
    	return 0;
    }
    @SuppressLint({ "NewApi", "ValidFragment" })
    @SuppressWarnings("deprecation")
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
 
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.lista_categorias_elemento, null);
        }
 
        TWCategory categoryObject = categories.get(groupPosition);
        TextView nameView = (TextView) convertView.findViewById(R.id.titulo);
        nameView.setText(categoryObject.name);
        
        TextView descriptionView = (TextView) convertView.findViewById(R.id.descripcionReceta);
        descriptionView.setText(categoryObject.subName);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icono);

        // Every category is expected to have an iconFile. Unlike events there is no fallback
        // drawable, so a miss with an empty folder shows no image.
        Bitmap bm = getBitmapFromMemCache(categoryObject.iconFile._id);
        if (bm == null) {

            String path = categoryObject.iconFile.getFolderContentForFile();
            File folder = new File(path);
            
            File[] files = folder.listFiles();
            if (files != null && files.length > 0){
                bm = BitmapFactory.decodeFile(files[0].getAbsolutePath());
            }
            addBitmapToMemoryCache(categoryObject.iconFile._id, bm);
        }
        imageView.setImageBitmap(bm);
        return convertView;
    }
 
    public boolean hasStableIds() {
        return false;
    }
 
    // Child taps are handled by the row's own click listener set in getChildView, not by list
    // selection.
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    // The first bitmap stored under a key wins; later puts for that key are ignored, and so is a
    // null bitmap (a file that could not be decoded).
    private void addBitmapToMemoryCache(int key, Bitmap bitmap) {
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    private Bitmap getBitmapFromMemCache(int key) {
        return mMemoryCache.get(key);
    }
    @SuppressWarnings("unused")
	private Bitmap applyMask(Bitmap original) {
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.events_mask);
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
    
    // Holds the event of one row. When sharing is allowed it sets shareSelected before dispatching
    // to the SDK; otherwise it only shows a short toast.
    private class HandleOnClickShare implements View.OnClickListener 
	{	
    	TWEvent event;
		public HandleOnClickShare (TWEvent event){
			this.event = event;
		}
		@Override
		public void onClick(View arg0) {
			if(this.event.allowsSharing == true){
				this.event.shareSelected = true;
				InterAppTionSDK.dispatchViewControllerForEvent(this.event);
			}else{
				Toast.makeText(activity, "no se puede compartir", Toast.LENGTH_SHORT).show();
			}
		}
	}
    // Keeps the row's positions as they were at bind time; the delete itself waits for the
    // confirmation dialog.
    private class HandleOnClickDelete implements View.OnClickListener 
   	{	
       	public HandleOnClickDelete (int groupPosition,int childPosition){
   			this.groupPosition = groupPosition;
   			this.childPosition = childPosition;
   		}
   		private int groupPosition;
   		private int childPosition;
   		@Override
   		public void onClick(View arg0) {
   			showAlertDialog(groupPosition,childPosition);
   		}
   	}
    // Only the positive button deletes; the negative button cancels the dialog and leaves the data
    // unchanged.
    private void showAlertDialog (final int groupPosition,final int childPosition) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Atenci\u00f3n")
		.setMessage("\u00bfDesea borrar el contenido?")
		.setPositiveButton("S\u00ed",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				deleteEvent(groupPosition,childPosition);
			}
		 })

		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});	
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
   
    // The SDK is notified and the event is removed from SQL storage before the lists change. An
    // emptied group is then removed from both parallel lists so their indexes stay aligned, the
    // activity finishes when no categories remain, and notifyDataSetChanged redraws rows at the
    // shifted positions.
    private void deleteEvent(int groupPosition, int childPosition) {
    	
		TWEvent event = events.get(groupPosition).get(childPosition);
		com.minotia.logout_.InterAppTionSDK.eventDidDelete(event);
		com.minotia.logout_.InterAppTionSDK.deleteEventFromSQL(event);
		events.get(groupPosition).remove(childPosition);						
		if (events.get(groupPosition).size() == 0 ) {
			events.remove(groupPosition);
			categories.remove(groupPosition);
			this.expandableList.collapseGroup(groupPosition);
			
			if (categories.size() == 0 ) {
				activity.finish();
			}
		}
		notifyDataSetChanged();
    }
}
