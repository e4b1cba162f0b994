/*
 * Builds a coach voting screen from a JSON config passed in the intent's "config" extra. Stat
 * templates are parsed first. The background image is loaded next. Then each coach is parsed,
 * given its own copies of its stats and placed in the image view picked by its marcador. A
 * background task fetches vote counts for all coaches into those copies. Tapping a coach refreshes
 * the counts when online, then shows a dialog with each stat's share of the votes across all
 * coaches. The coaches and statItems maps, the displayVoteMenu flag and coachToDisplay are shared
 * between the tap handler and the task's completion.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ActionBarUtils;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.structures.Coach;
import com.minotia.logout_.structures.StatItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ModuleCoach extends Module
{
	/**
	 * Set by a coach tap and cleared in onPostExecute, so only a tap-triggered fetch opens the
	 * vote dialog; the initial fetch just stores counts.
	 */
	private boolean displayVoteMenu=false;
	private Coach coachToDisplay=null;
	private ProgressDialog progressDialog;
	int moduleId;
	/**
	 * Keyed by coach id; filled by setCoach and read by the fetch task and by getPercentage.
	 */
	private SparseArray<Coach> coaches;
	/**
	 * Stat templates keyed by stat id; each coach receives copies of these.
	 */
	private SparseArray<StatItem> statItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.module_coach);
		ActionBarUtils.setDefaultBackground(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.setActionBar(this, actionBar,true);
		
		moduleId= getIntent().getIntExtra("fatherId",0);
		
		JSONObject configJson=null;
		try
		{
			// A parse failure leaves configJson null, and setConfig then does nothing.
			configJson=new JSONObject(getIntent().getStringExtra("config"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		setConfig(configJson);
	}
	
	private void setConfig(JSONObject configJson)
	{
		if(configJson!=null)
		{
			// Must be parsed before the coaches, because getCoachFromJson copies entries from
			// statItems.
			statItems=getStatsFromJson(configJson.optJSONArray("statItems"));
			JSONObject backgroundJson=configJson.optJSONObject("Background");
			setBackground(backgroundJson);
			coaches=new SparseArray<Coach>();
			JSONArray coachesJson=configJson.optJSONArray("Coaches");
			for(int i=0; i<coachesJson.length(); i++)
			{
				setCoach(coachesJson.optJSONObject(i));
			}
			//Descarga votaciones
			getStatInfo();
		}
	}
	
	private void getStatInfo()
	{
	    // Coach ids are collected in the map's key order and sent together in one request.
	    Integer[] ids = new Integer[coaches.size()];
	    for(int i=0; i<coaches.size(); i++)
	    {
	    	int key=coaches.keyAt(i);
	    	Coach coach=coaches.get(key);
	    	ids[i]=coach.id;
	    }
	    GetInfo my_task = new GetInfo();
	    // From Honeycomb on, the thread pool executor is named explicitly so the task runs in
	    // parallel rather than on the serial default executor.
	    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB)
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ids);
	    else
            my_task.execute(ids);
	}
	
	private void setBackground(JSONObject backgroundJson)
	{
		Bitmap bm=getImageFromJson(backgroundJson);
		ImageView background=(ImageView)findViewById(R.id.coachBackground);
		// Without a Background object there is no bitmap, and the layout's own image stays.
		if(bm!= null)
		{
			background.setImageBitmap(bm);
		}
	}
	
	private void setCoach(JSONObject coachJson)
	{
		if(coachJson!=null)
		{
			final Coach coach=getCoachFromJson(coachJson);
			coaches.append(coach.id, coach);
			Bitmap bm=getImageFromJson(coachJson.optJSONObject("File"));
			// A marcador of 0 means the coach has no slot: it is still stored and counted, but it
			// gets no image or tap handler.
			if(coach.marcador!=0)
			{
				// The view is looked up by name, so marcador 3 resolves to the id named coach3.
				int resId=getResources().getIdentifier("coach"+coach.marcador, "id", getPackageName());
				final ImageView coachImageView=(ImageView)findViewById(resId);
				coachImageView.setImageBitmap(bm);
				// Posted so it runs after layout, when the container has a width. Each image
				// becomes a square one sixth of that width, for example 720 px gives 120.
				coachImageView.post(new Runnable()
				{
					@Override
					public void run()
					{
					    int coachWidth=findViewById(R.id.coachesLayout).getWidth()/6;
				        ViewGroup.LayoutParams layoutParams = coachImageView.getLayoutParams();
				        coachImageView.getLayoutParams().height=coachWidth;
				        layoutParams.width = coachWidth;
					}
					
				});
				coachImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						displayVoteMenu=true;
						coachToDisplay=coach;
						// When online, the dialog opens only after the fetch completes, from
						// onPostExecute; offline, it uses the counts already held.
						if(InterAppTionSDK.hasInternet())
	    					getStatInfo();
	    				else
	    				{
	    					calculatePercentages(coachToDisplay);
	    					displayVoteMenu(coachToDisplay);
	    				}
					}
				});
			}
		}

	}
	
	private Coach getCoachFromJson(JSONObject coachJson)
	{
		Coach coach=new Coach();
		coach.id=ApplicationUtils.stringToInt(coachJson.optString("id"));
		coach.name=coachJson.optString("name");
		coach.marcador=coachJson.optInt("marcador");
		coach.file=getFileFromJson(coachJson.optJSONObject("File"));
		
		JSONArray statsItemNumbers=coachJson.optJSONArray("statsItem");
		ArrayList<StatItem> statsArray=new ArrayList<StatItem>();
		for(int i=0; i<statsItemNumbers.length(); i++)
		{
			int statNumber=ApplicationUtils.stringToInt(statsItemNumbers.optString(i));
			// Copies the template so each coach keeps its own count and percentage.
			StatItem statItem=new StatItem(statItems.get(statNumber));
			if(statItem!=null)
				statsArray.add(statItem);
		}
		coach.setStatItems(statsArray);
		
		return coach;
	}
	
	private Bitmap getImageFromJson(JSONObject fileJson)
	{
		Bitmap imageFromFile=null;
		if(fileJson!=null)
		{
			TWFile imageFileObject=getFileFromJson(fileJson);
			imageFileObject.saveAsModuleFile=true;
			File imageFile=new File(imageFileObject.getFolderContentForFile());
			// The image is downloaded only when it is not already in the module folder; later runs
			// read the cached file.
			if(!imageFile.exists())
			{
				imageFileObject.downloadFile();
			}
			imageFromFile=ApplicationUtils.getImageFromFile(imageFileObject.getFolderContentForFile());
		}
		return imageFromFile;
	}
	
	private StatItem getStatFromJson(JSONObject statJson)
	{
		StatItem stat=new StatItem();
		stat.id=ApplicationUtils.stringToInt(statJson.optString("id"));
		stat.tags=ApplicationUtils.stringToArray(statJson.optString("Tags"));
		stat.tipo=ApplicationUtils.stringToInt(statJson.optString("Tipo"));
		stat.name=statJson.optString("name");
		stat.file=getFileFromJson(statJson.optJSONObject("File"));
		return stat;
	}
	
	private SparseArray<StatItem> getStatsFromJson(JSONArray statsJson)
	{
		SparseArray<StatItem> statItems=new SparseArray<StatItem>();
		for(int i=0; i<statsJson.length(); i++)
		{
			StatItem statItem=getStatFromJson(statsJson.optJSONObject(i));
			statItems.append(statItem.id,statItem);
		}
		return statItems;
	}
	
	private TWFile getFileFromJson(JSONObject fileJson)
	{
		TWFile file=null;
		if(fileJson!=null)
		{
			int id=ApplicationUtils.stringToInt(fileJson.optString("Id"));
			String fileTag=fileJson.optString("Url");
			Constants.FileType fileType=Constants.FileType.fromInteger(ApplicationUtils.stringToInt(fileJson.optString("Type")));
			file=new TWFile(id, fileTag, fileType);
		}
		return file;
	}
	
	private void calculatePercentages(Coach coach)
	{
		int nsize=coach.statItems.size();
		for (int i = 0; i < nsize; i++)
		{
			StatItem stat=coach.statItems.valueAt(i);
    	    // Each stat's percentage is worked out against the same stat id summed over every
    	    // coach.
    	    stat.percentage=getPercentage(stat.id,stat.count);
		}
	}
	//just pass the stats ids and count, and return percentage
    private int getPercentage(int statNumber, int statCount)
    {
    	// Adds this stat's count across all coaches. With counts 3, 1 and 0 the total is 4, and
    	// the coach with 3 gets 300 / 4 = 75.
    	int countTotal=0;
    	
    	int nsize=coaches.size();
    	for(int i=0; i<nsize; i++)
    	{
    		Coach coach=coaches.valueAt(i);
    		StatItem stat=coach.statItems.get(statNumber);
    		if(stat!=null)
    		{
    			countTotal+=stat.count;
    		}
    	}
    	int percentage =0;
		// A total of zero gives 0 rather than dividing by zero.
		if (countTotal != 0)
		{             
			// Integer division truncates, so 1 of 3 votes gives 33.
			percentage = (statCount * 100) / countTotal;
		}     
		return percentage;
    }
	
	@Override
	protected void onPause()
	{
		// Dismissing here keeps the progress dialog from staying attached to the paused activity.
		stopDialog();
		super.onPause();
	}
	
	private class GetInfo extends AsyncTask<Integer, Void, Void>
	{
		@Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // The loading dialog is cancelable, so the user can dismiss it while the fetch runs.
	        startDialog("Cargando ...", true);
	    }
		
		@Override
		protected Void doInBackground(Integer... coaches) 
		{
			// Runs off the main thread. The response holds one object per coach, with a coachId
			// and a stats array of stat and count pairs.
			JSONArray stats=sdk.getCoachesStats(coaches);
			if(stats!=null)
			{
				for(int i=0; i<stats.length(); i++)
				{
					int coachId=stats.optJSONObject(i).optInt("coachId");
					Coach coach=ModuleCoach.this.coaches.get(coachId);
					JSONArray statsArrayCoach=stats.optJSONObject(i).optJSONArray("stats");
					for(int j=0; j<statsArrayCoach.length(); j++)
					{
						int statId=statsArrayCoach.optJSONObject(j).optInt("stat");
						int statCount=statsArrayCoach.optJSONObject(j).optInt("count");
						// Writes into the coach's own copy of that stat, which
						// calculatePercentages later reads.
						coach.statItems.get(statId).count=statCount;
						Log.d("COACH",coach.id + coach.name+"\t"+statId+"-"+coach.statItems.get(statId).count );
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			stopDialog();
			if(displayVoteMenu)
			{
				displayVoteMenu=false;
				// Percentages are computed only now, after every coach's counts have been
				// refreshed.
				calculatePercentages(coachToDisplay);
				displayVoteMenu(coachToDisplay);
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored while the progress dialog is showing.
		if(!(progressDialog!= null && progressDialog.isShowing()))
		{
			// Clears the SDK pause flag before the screen closes.
			InterAppTionSDK.shouldPauseInteraction=false;
			finish();
			super.onBackPressed();
		}
	}
	
	private void displayVoteMenu(Coach coach)
	{
		ModuleCoachDialog dialog=new ModuleCoachDialog(this, coach);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		// Layout and background are set after show, when the dialog window exists, so it wraps its
		// content over a transparent background.
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	@Override
	public void stopDialog() 
	{
		if (progressDialog != null && progressDialog.isShowing()) 
			progressDialog.dismiss();
	}
	
	@Override
	public void startDialog(String message, boolean cancelable) 
	{
		// Each call creates a new dialog and stores it in progressDialog, which stopDialog and
		// onBackPressed check.
		this.progressDialog = new ProgressDialog(this);// Crea el dialog
		progressDialog.setMessage(message);// Agrega el mensaje
		progressDialog.setIndeterminate(false);// Nos permite manejar la
												// barra
		progressDialog.setCancelable(cancelable);
		progressDialog.show();// Muestra la barra de progreso del dialogo
	}

}
