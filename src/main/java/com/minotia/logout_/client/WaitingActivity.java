package com.minotia.logout_.client;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.controllers.LOSynchronizedEvent;
import com.minotia.logout_.modules.Module;

/**
 * Sync waiting screen: the looping background video while the app listens, and the fading sync
 * image once it is synchronized. While it lives the SDK holds it, so a new sync refreshes this
 * screen (setViewsSync) instead of opening another one.
 */
public class WaitingActivity extends Module {
	private VideoView backgroundVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewById(R.layout.waiting);
		InterAppTionSDK.setWaitingActivity(this);

		backgroundVideo = (VideoView) findViewById(R.id.backgroundVideoWaiting);
		final Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.interapp1);
		backgroundVideo.setVideoURI(video);
		backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				backgroundVideo.start();
			}
		});

		if (ActionBarUtils.mSynchronized) {
			setViewsSync();
		} else {
			findViewById(R.id.syncImg).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the synchronized state.
	 */
	public void setViewsSync() {
		findViewById(R.id.syncImg).setVisibility(View.VISIBLE);
		LOSynchronizedEvent.animarWaiting(this);
	}

	/**
	 * The layout's close button, as on the synchronized event screen.
	 */
	public void onButtonClose(View view) {
		InterAppTionSDK.shouldPauseInteraction = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		if (InterAppTionSDK.getWaitingActivity() == this) {
			InterAppTionSDK.setWaitingActivity(null);
		}
		super.onDestroy();
	}
}
