/*
 * An Android screen that runs a timed one-answer poll for a single coach. onCreate reads the event
 * config, picks one of four layouts and starts SetInitialInfo; that task fetches the coach JSON,
 * falling back to a cached json.txt, then builds the StatItem answers and the Coach and fills the
 * layout. Without micro-events, a 500 ms timer reveals the layout's children one at a time, then a
 * one-second countdown from deathTime ends the game. With micro-events, incoming actions reveal
 * elements, start the countdown and resolve the game. onPause stops the timers and onResume
 * restarts them from the saved counter or reveal position.
 */
package com.minotia.logout_.controllers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.structures.Coach;
import com.minotia.logout_.structures.StatItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * invokeEvent, sdk and the micro-event flags used below are not declared here, so they come from
 * ShareableEvent.
 */
public class TWEasyStaticsQueryViewController extends ShareableEvent {

	/**
	 * File names relative to the event's content folder, read from the config.
	 */
	private String thumbnailFilename;
	private String answerCellFilename;
	private String answerCellSelectedFilename;
	private String headerImageFilename;
	private String askCellFilename;
	private String tickSoundFilename;
	/**
	 * Both players load the same tick file, so the half-second tick can sound while the other
	 * player is still playing.
	 */
	private MediaPlayer mediaPlayer, mediaPlayer2;
	
	/**
	 * Countdown length in seconds; 0 means there is no countdown and a selection ends the game.
	 */
	private int deathTime;
	private int coachID;
	private int template;
	/**
	 * Id of the correct StatItem; 0 means no answer is marked correct and only a thank-you is
	 * shown.
	 */
	private int statsItemID_Ok;
	
	private boolean useDefaultCells;
	private boolean useThumbnail;
	private boolean useHeaderImage;
	
	private boolean sendSelectionToServer;
	private boolean finishAtSelection;
	private boolean winTagsAtSelection;
	private boolean useMicroEvents;
	
	private Bitmap thumbnailImage;
	private Bitmap answerCellImage;
	private Bitmap answerCellSelectedImage;
	private Bitmap headerImage;
	private Bitmap askCellImage;
	
	/**
	 * Keyed by StatItem id, so the coach's list of stat numbers can be looked up.
	 */
	private SparseArray<StatItem> statsItems;
	private Coach coach;

	/**
	 * timer drives the reveal and then the countdown; timer2 adds the extra half-second tick in
	 * the last ten seconds.
	 */
	private Timer timer, timer2;
	/**
	 * counter holds the seconds left; startTimeForGameTimer is the synchronized time of the
	 * startTimer action, and stays 0 when no such action has arrived.
	 */
	private int counter, startTimeForGameTimer;
	private boolean gameHasFinished;
	/**
	 * Index into coach.getStatItems() and cellImages, or -1 when nothing is chosen.
	 */
	private int selectedResponse = -1;
	private ArrayList<ImageView> cellImages = new ArrayList<ImageView>();
	private int answerToShow = 0;
	private ScrollView scrollView;
	/**
	 * Index of the next child of easyContestLayout to reveal; answerToShow is the next row inside
	 * the responses layout.
	 */
	private int elementToShow;

	private boolean useTickSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The config must be read before setLayout, because its template value picks the layout.
		// The fetch starts only after the layout exists, because onPostExecute looks up its views.
		worksWithMicroEvents = true;

		HashMap<String, Object> config = dictionaryFromJSONtoSpecialEvents();
		// A missing config.json or a template without a layout has already closed the screen.
		if (config == null) return;
		initConfigValues(config);
		setLayout(template);
		if (isFinishing()) return;


		getResponse(coachID);

		if (this.invokeEvent.shareSelected) {
			displayShareMenu();
		}

		scrollView = (ScrollView) findViewById(R.id.easyScrollView);

		// Set last, once the layout and the fetch are in place.
		isReadyForMicroEvents = true;
	}


	/**
	 * Missing numeric keys default to 0 and missing flags to false, except useDefaultCells, which
	 * defaults to true. Values that are present must already be Integer or Boolean for the casts
	 * to work.
	 */
	private void initConfigValues(HashMap<String, Object> config) {

		this.thumbnailFilename = (String) config.get("thumbnail");
		this.askCellFilename = (String) config.get("askCell");
		this.answerCellFilename = (String) config.get("answerCell");
		this.answerCellSelectedFilename = (String) config.get("answerCellSelected");
		this.headerImageFilename = (String) config.get("headerImage");
		this.tickSoundFilename = (String) config.get("tickSound");

		this.deathTime = config.get("deathTime") != null ? (Integer) config.get("deathTime") : 0;
		this.coachID = config.get("coachID") != null ? (Integer) config.get("coachID") : 0;
		this.template = config.get("template") != null ? (Integer) config.get("template") : 0;
		this.statsItemID_Ok = config.get("statsItemID_Ok") != null ? (Integer) config.get("statsItemID_Ok") : 0;
		this.useDefaultCells = config.get("useDefaultCells") != null ? (Boolean) config.get("useDefaultCells") : true;
		this.useThumbnail = config.get("useThumbnail") != null ? (Boolean) config.get("useThumbnail") : false;
		this.useMicroEvents = config.get("useMicroEvents") != null ? (Boolean) config.get("useMicroEvents") : false;
		this.finishAtSelection = config.get("finishAtSelectiod") != null ? (Boolean) config.get("finishAtSelectiod") : false;
		this.sendSelectionToServer = config.get("sendSelectionToServer") != null ? (Boolean) config.get("sendSelectionToServer") : false;
		this.winTagsAtSelection = config.get("winTagsAtSelection") != null ? (Boolean) config.get("winTagsAtSelection") : false;
		this.useHeaderImage = config.get("useHeaderImage") != null ? (Boolean) config.get("useHeaderImage") : false;

		// Reset on each call; initMediaPlayers may turn it off again.
		this.useTickSound = true;

		// Thumbnail and header are turned off when their file is missing, so setThumbnail and
		// setHeader hide the view instead of showing an empty image.
		if (useThumbnail) {
			String thumbnailPath = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.thumbnailFilename;
			File file = new File(thumbnailPath);
			if (!file.exists())
				useThumbnail = false;
		}
		if (useHeaderImage) {
			String headerImagePath = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.headerImageFilename;
			File file = new File(headerImagePath);
			if (!file.exists())
				useHeaderImage = false;
		}

		initMediaPlayers();

		// Example: deathTime 0 with finishAtSelection false still ends the game on the first tap.
		if (deathTime == 0) finishAtSelection = true;

		// With default cells these bitmaps stay null.
		if (!useDefaultCells) {

			String path = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.answerCellFilename;
			this.answerCellImage = ApplicationUtils.getImageFromFilePath(path);

			this.answerCellSelectedImage = ApplicationUtils.getImageFromFilePath(this.invokeEvent.eventContentFile.getFolderContentForFile() + this.answerCellSelectedFilename);

			this.askCellImage = ApplicationUtils.getImageFromFilePath(this.invokeEvent.eventContentFile.getFolderContentForFile() + this.askCellFilename);
		}

		if (useHeaderImage) {
			String path = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.headerImageFilename;
			headerImage = ApplicationUtils.getImageFromFilePath(path);
		}

		if (useThumbnail) {			
			String path = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.thumbnailFilename;	
			thumbnailImage = ApplicationUtils.getImageFromFilePath(path);
		}
	}

	/**
	 * Called again from onResume after onPause has released both players. With no sound file the
	 * players stay null and playTickSound does nothing.
	 */
	private void initMediaPlayers() {

		String tickSoundPath = this.invokeEvent.eventContentFile.getFolderContentForFile() + this.tickSoundFilename;	

		File file = new File(tickSoundPath);
		if (!file.exists()) useTickSound = false;
		else {

			Uri uriSound = Uri.parse(tickSoundPath);
			mediaPlayer =  MediaPlayer.create(this, uriSound);
			mediaPlayer2 =  MediaPlayer.create(this, uriSound);
		}
	}


	/**
	 * On Honeycomb and later the task runs on the thread pool, so it does not queue behind other
	 * serial AsyncTasks.
	 */
	@SuppressLint("NewApi")
	private void getResponse(int id) {

		AsyncTask<Integer, Void, JSONObject> my_task;

		my_task = new SetInitialInfo();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
		}
		else {                  
			my_task.execute(id);
		}      

	}



	/**
	 * A null array yields an empty map, and then no coach stat number will match.
	 */
	private SparseArray<StatItem> getStatsFromJson(JSONArray jsonArray) {
		
		SparseArray<StatItem> items = new SparseArray<StatItem>();

		if (jsonArray != null) {
			
			for (int i=0; i<jsonArray.length(); i++) { 
				
				JSONObject json = jsonArray.optJSONObject(i);

				StatItem item = getStatFromJson(json);
				
				items.append(item.id, item);
			}
		}
		
		return items;
	}

	/**
	 * Needs statsItems filled first. Stat numbers with no matching item are dropped, and the
	 * answers keep the coach's order. Example: statsItem ["3","7","9"] with no item 7 gives two
	 * answers, 3 then 9.
	 */
	private Coach getCoachFromJson(JSONObject json) {
		
		Coach coach = new Coach();

		if (json != null) {

			coach.id = ApplicationUtils.stringToInt(json.optString("id"));
			coach.name = json.optString("name");
			coach.marcador = json.optInt("marcador");
			coach.file = getFileFromJson(json.optJSONObject("File"));
			
			JSONArray statsItemNumbers = json.optJSONArray("statsItem");
			
			ArrayList<StatItem> statsArray = new ArrayList<StatItem>();
			
			// This loop expects the coach object to carry a statsItem array.
			for (int i=0; i<statsItemNumbers.length(); i++) {
				
				int statNumber = ApplicationUtils.stringToInt(statsItemNumbers.optString(i));
				StatItem statItem = statsItems.get(statNumber);
				if (statItem != null) statsArray.add(statItem);
			}

			coach.setStatItems(statsArray);
		}
		
		return coach;
	}

	/**
	 * Id and type come from strings through ApplicationUtils; Tags is a single string that
	 * ApplicationUtils splits into an array.
	 */
	private StatItem getStatFromJson(JSONObject json) {

		StatItem stat = new StatItem();

		stat.id = ApplicationUtils.stringToInt(json.optString("id"));
		stat.tags = ApplicationUtils.stringToArray(json.optString("Tags")); 
		stat.tipo = ApplicationUtils.stringToInt(json.optString("Tipo")); 
		stat.name = json.optString("name");
		stat.file = getFileFromJson(json.optJSONObject("File")); 
		
		return stat;
	}

	/**
	 * Returns null when the object has no File entry.
	 */
	private TWFile getFileFromJson(JSONObject json) {
		
		TWFile file = null;
		
		if (json != null) {
			
			int id = ApplicationUtils.stringToInt(json.optString("Id"));
			String fileTag = json.optString("Url");
			Constants.FileType fileType = Constants.FileType.fromInteger(ApplicationUtils.stringToInt(json.optString("Type")));
			
			file = new TWFile(id, fileTag, fileType);
		}
		
		return file;
	}

	/**
	 * A usable reply is cached in the content folder as json.txt. When the fetch fails, the cached
	 * copy is read instead, so the poll can still load from the last good reply.
	 */
	private void getInfoFromJson(JSONObject json) {
		
		coach = new Coach();

		String jsonPath = this.invokeEvent.eventContentFile.getFolderContentForFile() + "json.txt";
		
		// A reply without coaches (the back office's error message) counts as none.
		if (json != null && json.optJSONArray("coaches") == null) json = null;

		if (json != null) {
			
			ApplicationUtils.writeFile(jsonPath, json.toString());
		}
		else {
			
			String content = ApplicationUtils.readFile(jsonPath);
			
			Log.d("EVENT", content + " content");
			
			if (content == null) {
				
				Toast.makeText(this, "No se pudo obtener la configuración de evento", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}

			try {
				
				json = new JSONObject(content);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A cached copy that does not parse is as good as none.
				Toast.makeText(this, "No se pudo obtener la configuración de evento", Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		}
		
		// Stats are parsed before the coach, because getCoachFromJson resolves the coach's stat
		// numbers through statsItems. Only the first coach in the array is used.
		statsItems = getStatsFromJson(json.optJSONArray("statsItem"));
		coach = getCoachFromJson(json.optJSONArray("coaches").optJSONObject(0));
	}

	/**
	 * Runs only after getInfoFromJson has set coach.
	 */
	private void setLayoutElements() {

		setQuestionCell();
		setThumbnail();
		setHeader();
		setResponseButtons();
	}

	private void setQuestionCell() {

		if (!useDefaultCells) {
			ImageView questionCellImage = (ImageView) findViewById(R.id.easyQuestionCellImage);
			questionCellImage.setImageBitmap(this.askCellImage);
		}

		TextView questionTitle = (TextView) findViewById(R.id.easyQuestion);
		// The coach's name serves as the question text.
		questionTitle.setText(this.coach.name);
	}

	private void setThumbnail() {

		ImageView thumbnailImage = (ImageView) findViewById(R.id.easyThumbnailImage);

		if (this.useThumbnail) thumbnailImage.setImageBitmap(this.thumbnailImage);
		else thumbnailImage.setVisibility(View.GONE);
	}

	private void setHeader() {

		ImageView headerImage = (ImageView) findViewById(R.id.easyHeader);

		if (this.useHeaderImage) headerImage.setImageBitmap(this.headerImage);
		else headerImage.setVisibility(View.GONE);
	}

	/**
	 * Adds one inflated row per stat item, INVISIBLE so the reveal can slide each one in.
	 * cellImages gets one entry per row in the same order, so an index means the same answer in
	 * both.
	 */
	private void setResponseButtons() {

		LinearLayout responsesLayout = (LinearLayout) findViewById(R.id.easyRespuestasLayout);

		ArrayList<StatItem> statItems = coach.getStatItems();

		for (int i=0; i<statItems.size(); i++) {
		
			// Copied into a final local so each click listener keeps its own row index.
			final int number = i;
			
			View responseView = LayoutInflater.from(this).inflate(R.layout.event_easy_statics_response, null);

			TextView responseText = (TextView) responseView.findViewById(R.id.easyResponseText);

			String buttonText = statItems.get(i).name;
			responseText.setText(buttonText);			

			ImageView cellImage = (ImageView) responseView.findViewById(R.id.easyResponseImage);		
			cellImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectResponse(number);
				}
			});

			// With default cells the row keeps the image from its own layout.
			if (!useDefaultCells) cellImage.setImageBitmap(this.answerCellImage);

			responseView.setVisibility(View.INVISIBLE);
			
			responsesLayout.addView(responseView);
			
			this.cellImages.add(cellImage);
		}
	}

	/**
	 * Toggles the choice and ignores taps after the game has finished. Example: selecting row 2
	 * and then tapping row 0 reverts row 2 and selects row 0. Tapping row 0 again sets the choice
	 * back to -1.
	 */
	private void selectResponse(int i) {

		if (!this.gameHasFinished) {

			LinearLayout responsesLayout = (LinearLayout) findViewById(R.id.easyRespuestasLayout);

			responsesLayout.getChildAt(i);

			if (this.selectedResponse != -1) {

				this.cellImages.get(this.selectedResponse).setImageBitmap(this.answerCellImage);
				// Default cells have no bitmaps: their background shows the selected state.
				this.cellImages.get(this.selectedResponse).setSelected(false);
			}

			if (this.selectedResponse == i) {

				this.selectedResponse = -1;
			}
			else {

				this.cellImages.get(i).setImageBitmap(this.answerCellSelectedImage);
				this.cellImages.get(i).setSelected(true);

				this.selectedResponse = i;

				// finishAtSelection (from the config, or a deathTime of 0) ends the game on the choice.
				if (this.finishAtSelection) finishGame();
			}
		}
	}


	/**
	 * The first tick comes after 500 ms and then every 500 ms, each one posted to the UI thread.
	 * elementToShow is reset here, so onResume saves it before calling this and restores it after.
	 */
	public void showQuestionAndAnswers() {

		elementToShow = 0;
		
		if (this.timer == null) timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {

						showNextElement();
					}
				});
			}
		}, 500, 500);
	}

	/**
	 * Each tick reveals one child of the contest layout; inside the responses layout, it reveals
	 * one answer per tick. Example: with the header GONE and three answers, ticks show the
	 * thumbnail, the question, answers 0 to 2, then spend one tick leaving the responses layout.
	 * The next tick finds no child and starts the countdown.
	 */
	private void showNextElement() {

		View element;
		
		// Skip hidden (GONE) children of the contest layout
		do {
			
			LinearLayout contestLayout = (LinearLayout) findViewById(R.id.easyContestLayout);
			
			element = contestLayout.getChildAt(elementToShow);
			
			// A missing child also bumps the index, so a finished reveal leaves elementToShow at
			// childCount plus 1. onResume tells a finished reveal from an unfinished one this way.
			if (element == null || element.getVisibility() == View.GONE) ++elementToShow;
			
		} while (element != null && element.getVisibility() == View.GONE);
		
		if (element != null) {
			
			if (element.getId() == R.id.easyRespuestasLayout) {
				
				if (answerToShow < coach.getStatItems().size()) {
					
					ViewGroup respuestasLayout = (ViewGroup) element;
					View answer = respuestasLayout.getChildAt(answerToShow);
					showElement(answer);
					scrollToView(scrollView, element);
					answerToShow++;
				}
				else
					elementToShow++;
			}
			else {
				
				showElement(element);
				elementToShow++;
			}
		}
		else {
			
			// launchGameTimer replaces this cancelled timer with a new one.
			this.timer.cancel();
			
			if (this.deathTime != 0) {
				
				launchGameTimer(deathTime);
			}
		}
	}


	/**
	 * Called with deathTime when the reveal ends or a startTimer action arrives, and with the
	 * remaining counter from onResume.
	 */
	private void launchGameTimer(int startTime) {

		counter = startTime;
		
		findViewById(R.id.easyCounterLayout).setVisibility(View.VISIBLE);
		TextView counterText = (TextView) findViewById(R.id.easyCounterText);
		counterText.setText(String.valueOf(counter));

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {

						countDown();
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Example: with deathTime 15, the ticks show 14 down to 0. At 10 the second timer starts,
	 * adding a half-second tick. The tick after 0 finishes the game, about 16 s after launch.
	 */
	private void countDown() {

		if (counter > 0) {
			
			decrementCounter();
			playTickSound(mediaPlayer);
			if (counter <= 10 && timer2 == null) runSecondTimer();
		}
		else {

			finishGame();
		}
	}

	private void decrementCounter() {
		
		--counter;
		
		// Resync with the synchronized time when the local counter drifts too far
		if (useMicroEvents && startTimeForGameTimer != 0) {
			
			double currentTime = this.sdk.getCurrentSyncroTime();
			
			if (currentTime > startTimeForGameTimer) {
			
				int pastTime = (int) (currentTime - startTimeForGameTimer);
				
				int tempCounter = deathTime - pastTime;
				
				if (Math.abs(counter - tempCounter) > 5) counter = tempCounter;
			}
		}

		TextView counterText = (TextView) findViewById(R.id.easyCounterText);
		counterText.setText(String.valueOf(counter));
	}

	/**
	 * Started once, when the counter first reaches 10 or less. The 500 ms offset puts its sound
	 * between the main ticks; it plays on the timer thread, not the UI thread.
	 */
	private void runSecondTimer() {
		
		timer2 = new Timer();
		timer2.schedule(new TimerTask() {

			@Override
			public void run() {
				
				playTickSound(mediaPlayer2);
			}
		}, 500, 1000);
	}

	/**
	 * Does nothing when the sound is off or the player has been released.
	 */
	private void playTickSound(MediaPlayer mediaPlayer) {
		
		if (this.useTickSound && mediaPlayer != null) {

			if (mediaPlayer.isPlaying()) {

				mediaPlayer.stop();
			}
			mediaPlayer.start();
		}
	}

	/**
	 * The dialog cannot be dismissed by touch. The back key, on its release, closes the screen
	 * through onButtonClose; the accept button calls onBackPressed.
	 */
	private void showDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setCancelable(false)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				boolean result = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
						dialog.cancel();
						onButtonClose(null);
						result = true;
					}
				}
				return result;
			}
		})
		.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

				onBackPressed();
			}
		});
		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * gameHasFinished blocks further taps in selectResponse. With micro-events the result waits
	 * for a resolve action.
	 */
	private void finishGame() {

		gameHasFinished = true;
		
		findViewById(R.id.easyCounterLayout).setVisibility(View.GONE);
		
		stopTimers();
		
		if (!useMicroEvents) resolveGame();
		else Toast.makeText(this, "El concurso ha terminado. Espere atentamente la resolución de la pregunta.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs in a set order: store the chosen item's tags, send the vote, animate away the wrong
	 * rows, then show a message. Example: with statsItemID_Ok 42, item ids [40, 42, 44] and row 1
	 * chosen, rows 0 and 2 slide out and the correct-answer message appears.
	 */
	private void resolveGame() {

		if ((this.selectedResponse != -1)) {

			if (this.winTagsAtSelection) {
				String[] tags = coach.getStatItems().get(this.selectedResponse).tags;

				// Tags are stored only when there is at least one and the first one is not empty.
				if (tags != null && tags.length> 0 && tags[0].compareTo("") != 0) 
					InterAppTionSDK.storeTags(tags , Constants.TagType.kTagTypeHtmlAction);

			}

			if (this.sendSelectionToServer) {
				final int statId = coach.getStatItems().get(this.selectedResponse).id;
				// The vote goes to the back office off the UI thread; nothing waits for it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						sdk.voteCoach(coachID, statId);
					}
				}).start();
			}

			if (this.statsItemID_Ok != 0) {

				LinearLayout responsesLayout = (LinearLayout) findViewById(R.id.easyRespuestasLayout);
				// Walks the responses layout's children alongside the stat items, so it relies on
				// one row per item in the same order.
				for (int i=0; i<responsesLayout.getChildCount(); ++i) {
					
					if (coach.getStatItems().get(i).id != statsItemID_Ok)
						hideElement(responsesLayout.getChildAt(i));
				}

				if (coach.getStatItems().get(this.selectedResponse).id == this.statsItemID_Ok) {

					showDialog("Tu respuesta es correcta ¡Gracias por participar!");
					return;
				}
				else {

					showDialog("Tu respuesta es incorrecta ¡Gracias por participar!");
					return;
				}
			}

			showDialog("¡Gracias por participar!");
			return;
		}

		showDialog("Opps!, Lo sentimos no has selecccionado ninguna respuesta");
	}

	/**
	 * Entry point for micro-event actions; the work itself is posted to the UI thread.
	 */
	@Override
	public void executeMicroEventAction(String action, int microEventTime) {

		this.inyectMicroEventAction(action, microEventTime);
	}

	private void inyectMicroEventAction(final String action, final int time) {

		if (action != null && action.compareTo("") != 0) {
			
			final String[] params = action.split(":");
			
			runOnUiThread(new Runnable() {
				public void run() {
		
					if (params.length == 1) {
					
						if (action.compareTo("addHeader") == 0)
							addHeader();
						else if (action.compareTo("addThumbnail") == 0)
							addThumbnail();
						else if (action.compareTo("addAsk") == 0)
							addQuestion();
						else if (action.compareTo("addAnswer") == 0)
							addAnswer();
						else if (action.compareTo("startTimer") == 0) {
							startTimeForGameTimer = time;
							launchGameTimer(deathTime);
						}
						else if (action.compareTo("removeAditionalImage") == 0)
							removeAditionalImage();
						else if (action.compareTo("resolve") == 0)
							resolveGame();
					}
					else {
						
						if (params[0].compareTo("showAditionalImage") == 0)
							showAditionalImage(params[1]);
					}
				}
			});
		}
	}

	/**
	 * Scrolls so the view's top edge, measured in its parent's coordinates, reaches the top of the
	 * scroll view.
	 */
	private void scrollToView (final ScrollView scroll, final View view){

		scroll.smoothScrollTo(0, view.getTop()); 
	}


	private void showElement(View element) {
		
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_from_left);
		
		element.setVisibility(View.VISIBLE);
		
		element.startAnimation(animation);
	}
	
	private void hideElement(View element) {
		
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_to_right);
		
		element.startAnimation(animation);
	}

	/**
	 * The micro-event version of the answer reveal: each call shows the next row, and calls past
	 * the last row do nothing.
	 */
	private void addAnswer() {

		if (answerToShow < coach.getStatItems().size()) {

			ViewGroup respuestasLayout = (ViewGroup) findViewById(R.id.easyRespuestasLayout);

			View answer = respuestasLayout.getChildAt(answerToShow);

			answerToShow++;
			
			showElement(answer);

			scrollToView(scrollView, respuestasLayout);
		}
	}

	private void addQuestion() {
		
		View question = findViewById(R.id.easyQuestionLayout);
		
		showElement(question);

		scrollToView(scrollView, question);
	}

	private void addThumbnail() {
		
		View thumbnail = findViewById(R.id.easyThumbnailImage);
		
		showElement(thumbnail);
		
		scrollToView(scrollView, thumbnail);
	}

	private void addHeader() {
		
		View header = findViewById(R.id.easyHeader);
		
		showElement(header);
		
		scrollToView(scrollView, header);
	}

	/**
	 * Only animates the preamble image down; the image keeps its bitmap.
	 */
	private void removeAditionalImage() {

		View preambulo = findViewById(R.id.easyPreambulo);

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_to_down);
		preambulo.startAnimation(animation);
	}

	/**
	 * Loads the named file from the content folder and slides it up into view.
	 */
	private void showAditionalImage(String filename) {

		String path = this.invokeEvent.eventContentFile.getFolderContentForFile() + filename;	
		Bitmap preambuloImage = ApplicationUtils.getImageFromFilePath(path);
		
		ImageView preambulo = (ImageView) findViewById(R.id.easyPreambulo);
		preambulo.setImageBitmap(preambuloImage);

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_from_down);
		preambulo.setVisibility(View.VISIBLE);
		preambulo.startAnimation(animation);
	}

	/**
	 * Templates 1 to 4 each have a layout; any other value closes the screen, and onCreate then
	 * stops through isFinishing.
	 */
	private void setLayout(int template) {

		switch (template) {

		case 1:
			setContentView(R.layout.event_easy_statics1);
			break;
		case 2:
			setContentView(R.layout.event_easy_statics2);
			break;
		case 3:
			setContentView(R.layout.event_easy_statics3);
			break;
		case 4:
			setContentView(R.layout.event_easy_statics4);
			break;
		default:
			this.finish();
			break;
		}
	}


	/**
	 * Timers stop and players are released, but counter and elementToShow are kept so onResume
	 * can restart the countdown from the remaining value, or the reveal where it stopped.
	 */
	@Override
	protected void onPause() {

		// A screen closed in onCreate (no config.json, or no layout for its template) has no counter.
		View counterLayout = findViewById(R.id.easyCounterLayout);
		if (counterLayout != null) counterLayout.setVisibility(View.GONE);
		
		// The players are rebuilt in onResume, because a released MediaPlayer cannot be reused.
		releaseMediaPlayers();

		stopTimers();

		super.onPause();
	}

	@Override
	protected void onResume() {

		// Only rebuilds the players when onPause released them.
		if (this.mediaPlayer == null) initMediaPlayers();

		// A positive counter means a countdown was running, so it resumes from the seconds left.
		if (this.counter > 0) launchGameTimer(counter);
		// A local reveal cut short by onPause goes on from the element it had reached. At the
		// child count it has shown them all, and its next tick starts the countdown.
		else if (timer == null && coach != null && !useMicroEvents && !gameHasFinished) {
			if (elementToShow <= ((ViewGroup) findViewById(R.id.easyContestLayout)).getChildCount()) {
				// showQuestionAndAnswers sets elementToShow to 0, but its first tick comes 500 ms
				// later on the UI thread, so restoring the saved value here takes effect in time.
				// answerToShow is untouched, so rows already shown are not shown again.
				int reached = elementToShow;
				showQuestionAndAnswers();
				elementToShow = reached;
			}
			// Past it, a countdown had reached 0: its next tick ends the game.
			else if (deathTime != 0) launchGameTimer(counter);
		}

		super.onResume();
	}

	/**
	 * Nulls both timers so showQuestionAndAnswers builds a fresh one and onResume's null check
	 * works.
	 */
	private void stopTimers() {
		
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}
		if (timer2 != null) {
			
			timer2.cancel();
			timer2 = null;
		}
	}

	private void releaseMediaPlayers() {

		if (mediaPlayer != null) {
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaPlayer2 != null) {
			
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
	}
	
	private ProgressDialog progressDialog;
		
	public void stopDialog() {
		
		if (progressDialog !=null && progressDialog.isShowing()) {
			
			progressDialog.dismiss();
		}
	}
	
	/**
	 * A cancel, meaning a back press when the dialog is cancelable, closes the whole screen
	 * instead of leaving it without data.
	 */
	public void startDialog(String message, boolean cancelable){

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		progressDialog.show();
	}

	/**
	 * Fetches the coach through sdk.getCoach on a background thread. onPreExecute and
	 * onPostExecute run on the UI thread, which is where the layout is filled.
	 */
	public class SetInitialInfo extends AsyncTask<Integer, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startDialog("Cargando ...", true);


		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			int coachId = params[0];
			
			return sdk.getCoach(coachId);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			stopDialog();

			getInfoFromJson(result);
			// With no answer and no cached copy, getInfoFromJson has closed the screen.
			if (isFinishing()) return;
			setLayoutElements();

			// With micro-events the screen only announces that it is synced and waits for actions.
			if (!useMicroEvents) showQuestionAndAnswers();
			else Toast.makeText(TWEasyStaticsQueryViewController.this, "Bienvenido al concurso. Ahora está sincronizado. Espere para recibir contenido.", Toast.LENGTH_LONG).show();
		}
	}
}
