/*
 * Waiting screen for synchronized events. It plays a bundled raw video in a loop behind a fading
 * sync image until the user closes it. The video view sits in a static field that both media
 * listeners use. The static animarWaiting works for any activity whose layout has syncImg.
 */
package com.minotia.logout_.controllers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;

public class LOSynchronizedEvent extends ShareableEvent {
	/**
	 * Static, so all instances share it and each setViews call overwrites it.
	 */
	private static VideoView backgroundVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);
		setViews();
	}

	private void setViews() {
		backgroundVideo = (VideoView) findViewById(R.id.backgroundVideoWaiting);
		// An android.resource URI built from the package name and the raw id points at the bundled
		// video.
		backgroundVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.interapp1));
		backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				backgroundVideo.start();
			}
		});
		// restart the background video in a loop
		backgroundVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the display is detached, the same URI is reloaded and playback
				// starts again, which loops forever.
				mp.setDisplay(null);
				backgroundVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.interapp1));
				backgroundVideo.start();
			}
		});
		animarWaiting(this);
	}

	/**
	 * Does nothing if the layout lacks syncImg. A non-null getAnimation means a fade is already
	 * set, so repeated calls do not restart it.
	 */
	public static void animarWaiting(Activity activity) {
		Animation animFadeInOut = AnimationUtils.loadAnimation(activity, R.anim.fade_in_fade_out);
		ImageView synchronizedImageView = ((ImageView)activity.findViewById(R.id.syncImg));
		if(synchronizedImageView!=null){
			if(synchronizedImageView.getAnimation() == null){
				synchronizedImageView.startAnimation(animFadeInOut);
			}
		}

	}
	@Override
	public void onButtonClose(View view) {
		// Resets the SDK pause flag before closing.
		InterAppTionSDK.shouldPauseInteraction=false;
		finish();
	}
}
