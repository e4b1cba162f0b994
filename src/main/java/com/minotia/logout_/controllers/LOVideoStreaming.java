/*
 * Video event screen. When opened for sharing, it shows a still frame and the share menu instead
 * of playing. Otherwise it plays the URI in fileTag in a VideoView with media controls. Playback
 * starts in onResume, pauses in onPause, and the screen closes itself when the video ends.
 */
package com.minotia.logout_.controllers;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minotia.logout_.R;

public class LOVideoStreaming extends ShareableEvent{

	private VideoView videoPlayer;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_video);
		if(invokeEvent.shareSelected){
			// The frame is grabbed only on API 11 and up, and only when the event is not loaded by
			// streaming, because it reads the local full path.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1 && !invokeEvent.loadInStreamming){
				ImageView frameImageView=(ImageView)findViewById(R.id.frameImage);
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				String urlStr = invokeEvent.eventContentFile.getFullPath();
				mediaMetadataRetriever.setDataSource(urlStr);
				// If no frame comes back, the image view stays as laid out.
				Bitmap bm= mediaMetadataRetriever.getFrameAtTime();

				if(bm!=null){
					frameImageView.setImageBitmap(bm);
				}
			}

			
			displayShareMenu();
		}else{
			// videoPlayer stays null in share mode; onResume and onPause rely on that to skip
			// playback.
			videoPlayer=getVideo();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}

	


	private VideoView getVideo() {
		VideoView videoView=(VideoView)findViewById(R.id.videoEventView);

		// Playback uses fileTag as the URI, while the preview frame uses getFullPath.
		String urlStr = invokeEvent.eventContentFile.fileTag;

		videoView.setVideoURI(Uri.parse(urlStr)); 
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end of the video acts like pressing back.
				onBackPressed();
			}
		});
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		// Full width, height wraps the video.
		RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoView.setLayoutParams(layoutParamsVideo);
		return videoView;
	}
	@Override
	protected void onResume() {
		// Starts playback each time the screen comes to the front, except in share mode.
		if(videoPlayer!=null && !invokeEvent.shareSelected){
			videoPlayer.start();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if(videoPlayer!=null){
			// Pauses only a playing video.
			if(videoPlayer.isPlaying()){
				videoPlayer.pause();
			}
		}
		super.onPause();
	}
}
