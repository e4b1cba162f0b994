/*
 * Audio event screen. It reads image and sound file paths from the event config, shows the image
 * in portrait and plays the sound from a local file. In share mode it shows the share menu
 * instead. The player is prepared in onCreate, started in onResume, paused in onPause and released
 * in onDestroy.
 */
package com.minotia.logout_.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.minotia.logout_.R;

import java.util.HashMap;

public class TWAudioViewController extends ShareableEvent {
	/**
	 * Both are paths taken from config; the String casts throw if a value is some other type.
	 */
	String initialImage,  soundPath;
	MediaPlayer mediaPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_audio);
		HashMap<String, Object> config=dictionaryFromJSONtoSpecialEvents();
		// Without config.json the screen has already been closed.
		if(config==null) return;
		initialImage=(String) config.get("initialImage");
		soundPath=(String) config.get("soundFile");
		ImageView audioImage=(ImageView) findViewById(R.id.audioImage);
		// decodeFile returns null for an unreadable file, which leaves the image empty.
		Bitmap bm= BitmapFactory.decodeFile(initialImage); 
		audioImage.setImageBitmap(bm);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		if(invokeEvent.shareSelected){
			displayShareMenu();
		}else{
			// This local shadows the field, which is assigned only after preparing succeeds or the
			// player is nulled.
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// soundPath is treated as an absolute local path under the file scheme.
			Uri soundUri = Uri.parse("file://" + soundPath);
			try {
				mediaPlayer.setDataSource(getApplicationContext(), soundUri);
				// prepare is synchronous, so the player is ready by the time onResume runs.
				mediaPlayer.prepare(); 
			} catch (Exception e) { mediaPlayer.release(); mediaPlayer = null; }
			// A sound that cannot be loaded leaves no player, so the image shows without sound.
			this.mediaPlayer=mediaPlayer;
		}
	}



	@Override
	protected void onResume() {
		// Starts only a player that exists, is not already playing, and is not in share mode.
		if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
			if(!invokeEvent.shareSelected){
				mediaPlayer.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() { 
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null){
			// Frees the player's native resources when the screen is destroyed.
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
