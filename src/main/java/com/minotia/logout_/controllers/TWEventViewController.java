/*
 * Runs an event screen: on creation it takes the event to dispatch from InterAppTionSDK, registers
 * itself, locks portrait and keeps the screen on. It then plays an alert sound and reports the
 * view and, under set conditions, the save, each with its tags. Subclasses call
 * dictionaryFromJSONtoSpecialEvents to turn the event's config.json into a map whose keys depend
 * on the file type, and they route micro event tags through executeMicroEventAction. Each close
 * path in this class goes through onButtonClose. Resume and pause forward to the SDK, and
 * onDestroy unregisters the activity and frees the alert player.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.structures.ShakeAction;
import com.minotia.logout_.structures.TWTrikiObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWEventViewController extends Activity
{
	public InterAppTionSDK sdk;
	/**
	 * Set from InterAppTionSDK.getEventToDispatch() at the start of onCreate; subclasses and
	 * dictionaryFromJSONtoSpecialEvents read it.
	 */
	public TWEvent invokeEvent;
	public boolean isVideoEvent;

	/**
	 * Both flags start true and subclasses set them in their own setup; nothing in this class
	 * reads them.
	 */
	public boolean isReadyForMicroEvents = true;
	public boolean worksWithMicroEvents = true;

	private static final String TAG = "EVENT";
	/**
	 * Created in playWarningSound; it stays null for SyncroScreen events, hence the null check in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayerAlert;


	/**
	 * Registration and reporting run before super.onCreate, which comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set invokeEvent
		invokeEvent = InterAppTionSDK.getEventToDispatch();
		// invokeEvent and this registration are in place before super.onCreate, so subclass code
		// that runs after its own super.onCreate call can already use them.
		InterAppTionSDK.setEventActivity(this);

		// The default is false; subclasses that play video can set it once this has run.
		isVideoEvent = false;
		sdk = InterAppTionSDK.getInstance(this);

		// Screen orientation
		setScreenOrientation();

		// Screen no timeout (Keep screen on)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Alert. We don't need it on Syncroscreen
		if(invokeEvent.fileType != Constants.FileType.kFileSyncroScreen)
			playWarningSound(); 
		
		// Steps on preview
		sdk.eventDidView(invokeEvent);

		// tags on preview 
		if(invokeEvent.tagV!=null && invokeEvent.tagV.length>0)
			InterAppTionSDK.storeTags(invokeEvent.tagV, Constants.TagType.kTagTypeVisualizado);


		// Steps on save
		if(!invokeEvent.awakeUpFromDB && invokeEvent.likeButton && !invokeEvent.avoidSave)
		{
			// Saving runs only for an event not flagged awakeUpFromDB, with likeButton set and
			// avoidSave clear. It reports the save, writes the SQL row, refreshes the content view
			// and then stores the save tags.
			sdk.eventDidSave(invokeEvent);
			sdk.writeEventToSQL(invokeEvent);			
			sdk.updateCurrentInteractiveContentView();
			
			// Tags on save 
			if(invokeEvent.tagG!=null && invokeEvent.tagG.length>0)
				InterAppTionSDK.storeTags(invokeEvent.tagG, Constants.TagType.kTagTypeGuardado);
		}

		super.onCreate(savedInstanceState);
	}


	/**************************************************************/
	/****************************SCREEN****************************/
	/**************************************************************/

	// Screen Orientation
	private void setScreenOrientation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // User can't change
	}

	/**************************************************************/
	/**************************WARNING SOUND***********************/
	/**************************************************************/

	public void playWarningSound()
	{	
		// MediaPlayer.create returns a prepared player for the raw resource; the field keeps it so
		// onDestroy can release it.
		mediaPlayerAlert = MediaPlayer.create(this, R.raw.alert);
		mediaPlayerAlert.start();
		Log.d(TAG, mediaPlayerAlert.toString());
	}

		
	/**************************************************************/
	/*************************CLOSING ACTIONS**********************/
	/**************************************************************/

	public void onButtonClose(View v)
	{
		// Close event
		InterAppTionSDK.shouldPauseInteraction = false;
		// The back button, the close micro event and an unreadable or unparsable config all close
		// the screen through this method.
		this.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Close event
		this.onButtonClose(null);
		super.onBackPressed();
	}


	/**************************************************************/
	/*************************GETTERS/SETTERS**********************/
	/**************************************************************/

	public TWEvent getInvokeEvent() {
		return invokeEvent;
	}

	public boolean isVideoEvent() {
		return isVideoEvent;
	}

	public InterAppTionSDK getSdk() {
		return sdk;
	}
	
	
	/**************************************************************/
	/*************************LIFECYCLE****************************/
	/**************************************************************/

	@Override
	protected void onResume()
	{
		// The SDK interaction is resumed on every resume, the first one after onCreate included,
		// and always after super.onResume.
		super.onResume();
		sdk.resumeInteraction();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Video events don't pause the interaction here
		if(!(this instanceof TWVideoViewController))
			sdk.pauseInteraction();
	}

	@Override
	protected void onDestroy()
	{
		// Release event
		InterAppTionSDK.clearEventActivity(this);

		// Release music
		if(mediaPlayerAlert!=null)
			mediaPlayerAlert.release();

		// Destroy
		super.onDestroy();
	}


	/**************************************************************/
	/*************************INTERNAL SETVALS*********************/
	/**************************************************************/

	public HashMap<String,Object> dictionaryFromJSONtoSpecialEvents()
	{
		// Returns a map of values from config.json in the event's content folder; which keys it
		// holds depends on the file type. If the file cannot be read or parsed, the event is closed
		// and null is returned.
		HashMap<String,Object> configValues = new HashMap<String,Object>();

		// Each relative file name below is appended to this folder path with no separator added,
		// so the path must end with one; for example, a folder ending in a slash plus config.json
		// gives the file inside it.
		String path = this.invokeEvent.eventContentFile.getFolderContentForFile();
		Constants.FileType eventType = this.invokeEvent.fileType;
		String pathJSON  = path+"config.json";
		String stringJSON = ApplicationUtils.readFile(pathJSON);

		if(stringJSON==null)
		{
			Log.e(TAG, "config.json is null");
			onButtonClose(null);
			// finish() does not stop the caller's code, so callers must check for null and stop,
			// as TWCallViewController.setConfig does.
			return null;

		} else
		{
			// Values to pass (Common)
			JSONObject configJson = null;
			// A config.json that does not parse closes the event as a missing one does.
			try { configJson = new JSONObject(stringJSON); } catch (JSONException e) { e.printStackTrace(); onButtonClose(null); return null; }

			// org.json optString returns an empty string for a missing key, so the compareTo
			// checks skip missing or empty names; only names that pass get the folder prefix.
			String initialImage = configJson.optString("initialImage");
			if(initialImage.compareTo("") != 0) 
				configValues.put("initialImage", path+initialImage);


			// Each branch below serves one file type; a type not listed ends with at most
			// initialImage in the map.
			if(eventType == Constants.FileType.kFileTypeBlow)
			{
				String finalImage = configJson.optString("finalImage");
				String soundFile = configJson.optString("soundFile");
				// optDouble gives NaN for a missing or non-numeric threshold, and the isNaN check
				// keeps that out of the map.
				Float threshold = (float)configJson.optDouble("threshold");

				if(finalImage.compareTo("") != 0) configValues.put("finalImage", path+finalImage);
				if(soundFile.compareTo("") != 0) configValues.put("soundFile", path+soundFile);
				if(!threshold.isNaN()) configValues.put("threshold", threshold);
			} else
				if(eventType == Constants.FileType.kFileTypeAudio)
				{
					String soundFile = configJson.optString("soundFile");
					if(soundFile.compareTo("") != 0) configValues.put("soundFile", path+soundFile);
				} else
					if(eventType == Constants.FileType.kFileTypePinata)
					{
						String backSoundFile = configJson.optString("backSoundFile");
						String touchSoundFile = configJson.optString("touchSoundFile");

						String imageString;
						// imagesArray is optional; when it is present, every element is prefixed,
						// so the list keeps the JSON order and length.
						JSONArray originalArray = configJson.optJSONArray("imagesArray");

						if(backSoundFile.compareTo("") != 0) configValues.put("backSoundFile", path+backSoundFile);
						if(touchSoundFile.compareTo("") != 0) configValues.put("touchSoundFile", path+touchSoundFile);

						if(originalArray!=null)
						{
							ArrayList<String> imagesArray = new ArrayList<String>();

							for(int i = 0 ; i < originalArray.length() ; i++)
							{
								imageString = originalArray.optString(i);
								imagesArray.add(path+imageString);
							}

							configValues.put("imagesArray", imagesArray);
						}
					} else
						if(eventType == Constants.FileType.kFileTypeKaraoke)
						{					
							// Get JSONs
							JSONObject karaokeJsonItem;
							JSONArray karaokeJsonArray;

							// delay is stored even when absent, as optInt's fallback of 0.
							Integer delay = configJson.optInt("delay");
							String initialText = configJson.optString("initialText");
							String finalText = configJson.optString("finalText");
							String soundFile = configJson.optString("soundFile");
							karaokeJsonArray = configJson.optJSONArray("karaokeArray");

							configValues.put("delay", delay);
							if(initialText.compareTo("") != 0) configValues.put("initialText", initialText);
							if(finalText.compareTo("") != 0) configValues.put("finalText", finalText);
							if(soundFile.compareTo("") != 0) configValues.put("soundFile", path+soundFile);

							if(karaokeJsonArray!=null)
							{
								// Each entry becomes a map with text, start and end, in JSON
								// order; a missing start or end becomes 0.
								ArrayList<HashMap<String,Object>> karaokeArray = new ArrayList<HashMap<String,Object>>();	
								for(int i = 0 ; i < karaokeJsonArray.length() ; i++)
								{
									karaokeJsonItem = karaokeJsonArray.optJSONObject(i);

									HashMap<String,Object> karaokeItem = new HashMap<String,Object>();
									karaokeItem.put("text", karaokeJsonItem.optString("text"));
									karaokeItem.put("start", karaokeJsonItem.optInt("start"));
									karaokeItem.put("end", karaokeJsonItem.optInt("end"));

									karaokeArray.add(karaokeItem);
								}			
								configValues.put("karaokeArray", karaokeArray);
							}


							// Images (Optional)
							String songImage = configJson.optString("songImage");
							String recordingImage = configJson.optString("recordingImage");
							String recordImagenBtn = configJson.optString("recordImagenBtn");
							String stopBtn = configJson.optString("stopBtn");
							String listenBtn = configJson.optString("listenBtn");
							String RGBTextSongColor = configJson.optString("RGBTextSongColor");

							String email = configJson.optString("email");
							// The flag is read from sendFile2 but stored under sendFile, together
							// with email and sendImageBtn, and only when it is true.
							boolean sendFile = configJson.optBoolean("sendFile2");

							if(sendFile && email!=null)
							{
								String sendImageBtn = configJson.optString("sendImageBtn");
								configValues.put("email", email);
								configValues.put("sendImageBtn", sendImageBtn);	
								configValues.put("sendFile", sendFile);
							}

							// The colour is stored as its raw string, while the image and button
							// names below get the folder prefix.
							if(RGBTextSongColor.compareTo("") != 0) configValues.put("RGBTextSongColor", RGBTextSongColor);
							if(songImage.compareTo("") != 0) configValues.put("songImage", path+songImage);
							if(recordingImage.compareTo("") != 0) configValues.put("recordingImage", path+recordingImage);
							if(recordImagenBtn.compareTo("") != 0) configValues.put("recordImagenBtn", path+recordImagenBtn);
							if(stopBtn.compareTo("") != 0) configValues.put("stopBtn", path+stopBtn);
							if(listenBtn.compareTo("") != 0) configValues.put("listenBtn", path+listenBtn);
						} else
							if(eventType == Constants.FileType.kFileTypeLlamada)
							{
								String soundFile = configJson.optString("soundFile");
								String name = configJson.optString("name");
								// Both flags are stored unconditionally, as false when absent; the
								// call screen relies on this when it unboxes them.
								Boolean userinteractionenabled = configJson.optBoolean("userinteractionenabled");
								Boolean conectingphase = configJson.optBoolean("conectingphase");

								if(soundFile.compareTo("") != 0) configValues.put("soundFile", path+soundFile);
								if(name.compareTo("") != 0) configValues.put("name", name);

								configValues.put("userinteractionenabled", userinteractionenabled);
								configValues.put("conectingphase", conectingphase);
							} else
								if(eventType == Constants.FileType.kFileTypeShake)
								{
									JSONObject actionJsonItem;
									// With no actions array the map gets no shakeArray key at all,
									// not an empty list.
									JSONArray actionsJsonArray = configJson.optJSONArray("actions");

									if(actionsJsonArray!=null)
									{
										ArrayList<ShakeAction> actionArray = new ArrayList<ShakeAction>();									

										for(int i = 0 ; i < actionsJsonArray.length() ; i++)
										{
											actionJsonItem = actionsJsonArray.optJSONObject(i);

											ShakeAction actionItem = new ShakeAction();
											actionItem.action = actionJsonItem.optString("action");
											actionItem.start = actionJsonItem.optInt("start");
											actionItem.end = actionJsonItem.optInt("end");
											// Every action starts unlaunched; a missing start or
											// end defaults to 0.
											actionItem.launched = false;

											actionArray.add(actionItem);
										}			
										configValues.put("shakeArray", actionArray);
									}
								} else
									if(eventType == Constants.FileType.kFileTypeTriki)
									{	
										int winPoints = configJson.optInt("winPoints");
										int losePoints = configJson.optInt("losePoints");
										int openModule = configJson.optInt("openModuleID");

										// A zero count switches the feature off. For example,
										// winPoints 0 stores userCanWinPoints false and no
										// winPoints key, while winPoints 5 stores true and 5;
										// losePoints and openModuleID follow the same rule.
										if(winPoints != 0){
											configValues.put("userCanWinPoints", true);
											configValues.put("winPoints", winPoints);
										}else{
											configValues.put("userCanWinPoints", false);
										}

										if(losePoints != 0){
											configValues.put("userCanLosePoints", true);
											configValues.put("losePoints", losePoints);
										}else{
											configValues.put("userCanLosePoints", false);
										}

										if(openModule != 0){
											configValues.put("shouldOpenModule", true);
											configValues.put("openModule", openModule);
										}else{
											configValues.put("shouldOpenModule", false);
										}


										JSONObject trikiJsonItem;
										JSONArray trikiJsonItems = configJson.optJSONArray("trikiItems");

										if(trikiJsonItems!=null)
										{
											ArrayList<TWTrikiObject> trikiItems = new ArrayList<TWTrikiObject>();
											JSONArray jsonAnswers;

											for(int i = 0 ; i < trikiJsonItems.length() ; i++)
											{
												TWTrikiObject trikiObject = new TWTrikiObject();
												trikiJsonItem = trikiJsonItems.optJSONObject(i);

												// A fixed item has no question: it is marked
												// finished and correct, and referenceTag records its
												// index, so the third item gets 2.
												boolean fijada = trikiJsonItem.optBoolean("fijada");
												if(!fijada)
												{
													trikiObject.questionText = trikiJsonItem.optString("questionText");
													trikiObject.okAnswer = trikiJsonItem.optInt("okAnswer");
													// The prefix is added even when trikiImage is
													// missing, which leaves the bare folder path.
													trikiObject.detailedImaged = path+trikiJsonItem.optString("trikiImage");

													jsonAnswers = trikiJsonItem.optJSONArray("answerText");
													ArrayList<String> answers = new ArrayList<String>();

													// Answers keep their JSON order, and okAnswer is
													// copied as given.
													for(int j = 0 ; j < jsonAnswers.length() ; j++)
														answers.add(jsonAnswers.optString(j));

													trikiObject.answerText = answers;										
												} else
												{
													trikiObject.isFinish = true;
													trikiObject.isOk = true;
													trikiObject.referenceTag = i;
													trikiObject.isFixedObject = true;
												}

												trikiItems.add(trikiObject);
											}

											configValues.put("trikiItems", trikiItems);
										}
									} else
										if(eventType==Constants.FileType.kFileTypeEasyStaticsQuery)
										{
											// These values are stored raw, without the folder
											// prefix, and this initialImage replaces the prefixed
											// one put above. Missing strings become empty, missing
											// numbers 0 and missing flags false.
											configValues.put("thumbnail", configJson.optString("thumbnail"));
											configValues.put("initialImage", configJson.optString("initialImage"));
											configValues.put("askCell", configJson.optString("askCell"));
											configValues.put("answerCell", configJson.optString("answerCell"));
											configValues.put("headerImage", configJson.optString("headerImage"));
											configValues.put("tickSound", configJson.optString("tickSound"));
											configValues.put("answerCellSelected", configJson.optString("answerCellSelected"));	
											configValues.put("deathTime", configJson.optInt("deathTime"));
											configValues.put("coachID", configJson.optInt("coachID"));
											configValues.put("template", configJson.optInt("template"));
											configValues.put("statsItemID_Ok", configJson.optInt("statsItemID_Ok"));


											configValues.put("useDefaultCells", configJson.optBoolean("useDefaultCells"));
											configValues.put("useHeaderImage", configJson.optBoolean("useHeaderImage"));
											configValues.put("winTagsAtSelection", configJson.optBoolean("winTagsAtSelection"));
											configValues.put("sendSelectionToServer", configJson.optBoolean("sendSelectionToServer"));
											configValues.put("finishAtSelectiod", configJson.optBoolean("finishAtSelectiod"));
											configValues.put("useMicroEvents", configJson.optBoolean("useMicroEvents"));
											configValues.put("useThumbnail", configJson.optBoolean("useThumbnail"));
										} else 
											if(eventType==Constants.FileType.kFileTypeFacetime)
											{
												// Every key here is stored unconditionally and
												// unprefixed, so a missing videoFile is stored as an
												// empty string.
												configValues.put("videoFile", configJson.optString("videoFile"));
												configValues.put("name", configJson.optString("name"));
												configValues.put("userinteractionenabled", configJson.optBoolean("userinteractionenabled"));
												configValues.put("conectingphase", configJson.optBoolean("conectingphase"));
											} else 
												if(eventType==Constants.FileType.kFileTypeInteractiveFacetimeTwitter)
												{
													// Same call keys as the branch above, plus the
													// question, the two answers and the hashtag, all
													// unprefixed.
													configValues.put("videoFile", configJson.optString("videoFile"));
													configValues.put("name", configJson.optString("name"));
													configValues.put("userinteractionenabled", configJson.optBoolean("userinteractionenabled"));
													configValues.put("conectingphase", configJson.optBoolean("conectingphase"));
													configValues.put("ask", configJson.optString("ask"));
													configValues.put("option1answer", configJson.optString("option1answer"));
													configValues.put("option2answer", configJson.optString("option2answer"));
													configValues.put("hashtag", configJson.optString("hashtag"));
												}																																								
												else if(eventType==Constants.FileType.kFileTypeWhatsapp)
												{
													// The whole config goes on as its JSON text, so the
													// screen that uses it parses it again.
													configValues.put("configJson", configJson.toString());
												}			
		}


		// Return config values
		return configValues;
	}	


	/**************************************************************/
	/********************SPECIAL EVENTS CALLBACK*******************/
	/**************************************************************/


	public void executeMicroEventAction(final String textTag, final int start) 
	{
		// close 
		if(textTag.compareTo("close")==0)
		{
			// The base handler acts only on close and ignores any other tag; TWCallViewController
			// handles autorespond before calling up to its super.
			Log.d(TAG, "closed by microevent");
			this.onButtonClose(null);
		}
	}
}
