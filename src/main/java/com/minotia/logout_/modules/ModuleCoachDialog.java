/*
 * Shows a title-less dialog listing a coach's stat items, each as a button with its percentage,
 * and handles the user's pick. When the dialog is created, setButtons builds one row per StatItem.
 * A click goes through onClickOption, which closes the dialog, raises the local count, plays the
 * item's audio if it has any, and sends the vote on a separate thread. The Module passed in is
 * both the dialog's context and the source of the sdk used for voting.
 */
package com.minotia.logout_.modules;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotia.logout_.Constants;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWFile;
import com.minotia.logout_.structures.Coach;
import com.minotia.logout_.structures.StatItem;

import java.io.File;
import java.util.ArrayList;

public class ModuleCoachDialog extends Dialog {
	private MediaPlayer mediaPlayerAlert;
	private Module activity;
	private Coach coach;

	public ModuleCoachDialog(Module activity, Coach coach) {
		super(activity);
		this.activity = activity;
		this.coach = coach;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws
		// when the title is removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_coach_dialog);
		setButtons();
	}

	private void setButtons() {
		TextView coachTitle = (TextView) findViewById(R.id.coachDialogTitle);
		coachTitle.setText(coach.name);
		LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.coachButtonsLayout);
		final ArrayList<StatItem> statItems = coach.getStatItems();
		for (int i = 0; i < statItems.size(); i++) {
		    // The loop index is copied into a final local so each anonymous listener captures its
		    // own row position.
		    final int number = i;
			View statView = LayoutInflater.from(activity).inflate(
					R.layout.module_coach_stat_item, null);
			Button button = (Button) statView.findViewById(R.id.coachStatButton);
			String buttonText = statItems.get(i).name;
			button.setText(buttonText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOption(coach.id, statItems.get(number).id);

				}
			});
			TextView percentageText = (TextView) statView.findViewById(R.id.coachStatPercentage);
			// A percentage of 40 is shown as "40%".
			percentageText.setText(new StringBuilder(String.valueOf(statItems.get(i).percentage)).append("%").toString());
			buttonsLayout.addView(statView);
		}
	}

	private void onClickOption(int coachId, int statId) {
		// The dialog is dismissed before the count, sound and vote steps, so the list closes as
		// soon as a choice is made.
		this.dismiss();
		coach.statItems.get(statId).count++;
		playSound(coach.statItems.get(statId).file);
		voteCoach(coachId, statId);

	}

	/**
	 * Sends the vote to the server on a background thread.
	 * 
	 * @param coachId
	 * @param statId
	 */
	private void voteCoach(final int coachId, final int statId) {
		// The network call runs off the UI thread, and its outcome is not reported back to the
		// dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				activity.sdk.voteCoach(coachId, statId);
			}
		}).start();
	}
	
	private void playSound(TWFile audioFileObject) {
		if (audioFileObject != null
				&& audioFileObject.fileType == Constants.FileType.kFileTypeAudioReal) {
			audioFileObject.saveAsModuleFile = true;
			File audioFile = new File(
					audioFileObject.getFullPath());

			// A missing local copy is fetched first so the player below can open a file at the
			// same full path.
			if (!audioFile.exists()) {
				audioFileObject.downloadFile();
			}

			Uri uriSound = Uri.parse(
					audioFileObject.getFullPath());
			Log.d("COACH", uriSound.toString());
			mediaPlayerAlert = MediaPlayer.create(activity, uriSound);
			// A file that cannot be played leaves the dialog silent; a played one is released
			// when it ends.
			if (mediaPlayerAlert != null) {
				mediaPlayerAlert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayerAlert.start();
			}

		}
	}

}
