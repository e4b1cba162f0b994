/*
 * Displays a collection as a grid of numbered card slots, one slot per card count given in the
 * launching intent. onCreate reads the title, then setGridItems builds the background and
 * default-image TWFile objects from intent extras, fills the events array, sizes the grid and
 * starts DownloadAndFillCells. That task shows a progress dialog, fetches missing images on a
 * background thread, then sets the background and creates the adapter. Only after that does
 * firstLoad become false, so onResume can rebuild the slots on later returns without touching a
 * null adapter.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWFile;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi") public class ModuleColeccion extends Module {

    private TextView title;
    GridView gridView;

    TWEvent[] events;
    private ModuleColeccionAdapter adapter;
    private boolean firstLoad = true;
    private ProgressDialog progressDialog;
	TWFile backgroundFile, defaultImageFile;

	int moduleId, numCards;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_coleccion);
		ActionBarUtils.setDefaultBackground(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.setActionBar(this, actionBar, true);
		// fatherId is the parent id getEvents uses to select this collection's events, so it must
		// be read before setGridItems runs.
		moduleId = getIntent().getIntExtra("fatherId", 0);
        
        title = (TextView) findViewById(R.id.collectionTitle);
        title.setText(getIntent().getStringExtra("collectionDescription"));

        setGridItems();
    }

    @SuppressLint("NewApi")
	private void setGridItems() {
    	//get background image url and set it as background.
    	String backgroundUrl = getIntent().getStringExtra("BackgroundUrl");
    	// The ids arrive as string extras and are parsed here, while the types arrive as ints that
    	// default to 1.
    	int backgroundId = Integer.valueOf(getIntent().getStringExtra("BackgroundId"));
    	int backgroundType = getIntent().getIntExtra("BackgroundType", 1);
    	backgroundFile = new TWFile(backgroundId, backgroundUrl, Constants.FileType.fromInteger(backgroundType));

    	String defaultImageUrl = getIntent().getStringExtra("DefaultImageUrl");
       	int defaultImageId = Integer.valueOf(getIntent().getStringExtra("DefaultImageId"));
       	int defaultImageType = getIntent().getIntExtra("DefaultImageType", 1);
       	defaultImageFile = new TWFile(defaultImageId, defaultImageUrl, Constants.FileType.fromInteger(defaultImageType));
       	
       	//not used for now.
    	getIntent().getIntExtra("Orientation",1);
    	
    	//Cards
    	numCards = getIntent().getIntExtra("Cards", 0);
    	// numCards fixes the array length and so the number of grid cells; slots with no matching
    	// event stay null.
    	events = getEvents(numCards);

    	int size = getIntent().getIntExtra("Size", 1);
    	gridView = (GridView) findViewById(R.id.gridView1);
    	int numColumns = getNumColumns(size);//indica el size de las celdas
    	gridView.setNumColumns(numColumns);
    	
		//Download background and default images, then fill the cells.
		
		AsyncTask<Void, Void, Void> my_task = new DownloadAndFillCells();
        // From Honeycomb on, executeOnExecutor with the thread pool lets this task run alongside
        // other AsyncTasks instead of waiting in the default serial queue.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            my_task.execute();
        }
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent,
        			View v, int position, long id) {
        	}
    	});
    }
    
    /**
     * Maps the size extra to a column count: 0 gives 4 columns, 1 gives 3 and 2 gives 2. Any other
     * value keeps the default of 3, so smaller cells mean more columns.
     */
    private int getNumColumns(int size){
    	int numColums = 3;
    	switch (size) {
		case 0: //SIZE_SMALL
			numColums=4;
			break;
		case 1: // MEDIUM
			numColums=3;
			break;
		case 2: // LARGE
			numColums=2;
			break;
		default:
			break;
		}
    	return numColums;
    }

    @Override
	protected void onResume() {

        // Marks this module as the open one while it is in the foreground; onPause resets it to 0.
        ModulesActivity.requiredModuleIdOpened = getIntent().getIntExtra("moduleId", 0);
        ActionBarUtils.setActivity(this);
		supportInvalidateOptionsMenu();

        // On later resumes the slots are rebuilt from the SDK's current events. The first resume
        // is skipped because the adapter does not exist until the download task finishes.
        if (!firstLoad){
        	events = getEvents(numCards);
        	adapter.setEvents(events);
        	adapter.notifyDataSetChanged();
        }
        
		
		super.onResume();
	}
    
    @Override
    public void stopDialog() {
    	if(progressDialog!=null && progressDialog.isShowing())
    		progressDialog.dismiss();
    }
    
    @Override
    public void startDialog(String msg, boolean canBackOff) {
    	// Each call creates a new ProgressDialog and keeps only the latest one in the field, which
    	// is the one stopDialog dismisses.
    	progressDialog = new ProgressDialog(this);
    	
    	progressDialog.setMessage(msg);
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(canBackOff);
    	
    	progressDialog.show();
    	
    }
    
	@Override
	protected void onPause() {
		ModulesActivity.requiredModuleIdOpened = 0;
		
		// Dismissing here keeps a progress dialog from outliving the paused screen.
		stopDialog();
		
		sdk.pauseInteraction();
		super.onPause();
	}

	/**
	 * Builds a numCards-long array in which slot N-1 holds the event whose tag names position N.
	 * Each event under moduleId is checked tag by tag: a tag starting with ">>>>" is only logged,
	 * ">>3" gives position 3, and a tag that begins with a digit, such as "5", gives position 5.
	 * When several tags match, the last one wins, and events with no position tag are left out.
	 */
	private TWEvent[] getEvents(int numCards){
		TWEvent[] eventCards  = new TWEvent [numCards];
		ArrayList <TWEvent> eventos = InterAppTionSDK.findEventsWithFatherId(moduleId);
		for (TWEvent event : eventos) {
			int position = -1;
			for(String tag : event.tagG){
				if (tag.startsWith(">>>>")) {
					Log.e("TEST", ">>>>");
				} else if (tag.startsWith(">>")) {
					String stringNumber = tag.substring(2);
					position = Integer.parseInt(stringNumber.trim());
				}else if (Character.isDigit(tag.charAt(0))){
					 String stringNumber = tag.substring(0);
					 position = Integer.parseInt(stringNumber.trim());
				}
			}
			if(position != -1){
				// Positions are 1-based, so position 3 fills index 2.
				eventCards[position -1] = event;
			}
		}
		return eventCards;
	}
	
	private class DownloadAndFillCells extends AsyncTask<Void, Void, Void>{

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
			startDialog("Cargando ...", true);
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			//download assets...
			String path = backgroundFile.getFolderContentForFile();
			String backImageName = backgroundFile.getFileName();
	    	File backFile = new File(path, backImageName);
	    	if (!backFile.exists()){
	    		ApplicationUtils.downloadSync(backgroundFile.fileTag, path , backImageName); 
	    	}

	    	path = defaultImageFile.getFolderContentForFile();
	    	String defaultImageName = defaultImageFile.getFileName();
	    	File defaultImgFile = new File(path, defaultImageName);
	    	if (!defaultImgFile.exists()){
	    		ApplicationUtils.downloadSync(defaultImageFile.fileTag, path, defaultImageName);
	    	}
			return null;
		}
		
		  @Override
		  protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
		      	// onPostExecute runs on the UI thread, so views can be touched here once both
		      	// downloads have returned.
		      	stopDialog();
		      	
		      	Drawable d = Drawable.createFromPath(backgroundFile.getFullPath());
		      	((ImageView) findViewById(R.id.coachBackground)).setImageDrawable(d);
		      	Bitmap defaultImage = ApplicationUtils.getImageFromFile(defaultImageFile.getFolderContentForFile(), 75);	    	
		     	adapter = new ModuleColeccionAdapter(getApplicationContext(),events, defaultImage);
		      	gridView.setAdapter(adapter);
		      	// From here on onResume refreshes the adapter instead of skipping it.
		      	firstLoad = false;
		  }
		
	}

}
