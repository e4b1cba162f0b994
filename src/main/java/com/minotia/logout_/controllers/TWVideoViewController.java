/*
 * Plays the event's video in a VideoView, from the stream address held in fileTag or from the
 * local file path. When share was selected, no player is made: a still frame is grabbed for local
 * files on API levels above 10 and the share menu opens. When playback completes, the activity
 * closes through onBackPressed. Orientation is left free in onCreate and onResume and forced to
 * portrait in onPause. onResume starts playback only outside share mode.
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
import android.util.Log;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minotia.logout_.R;

import java.io.File;

public class TWVideoViewController extends ShareableEvent {

	private VideoView videoPlayer;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.event_video);
        
        if (invokeEvent.shareSelected == true){
        	// Frame grabbing is skipped for streams and on API level 10 and below, and the frame
        	// image then keeps what the layout sets.
        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 
        			&& invokeEvent.loadInStreamming != true){
        		
        		ImageView frameImageView = (ImageView) findViewById(R.id.frameImage);
        		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        		String urlStr = invokeEvent.eventContentFile.getFullPath();
        		mediaMetadataRetriever.setDataSource(urlStr);
        		// With no time argument the retriever picks a frame itself and may return null. In
        		// that case the image view stays as it is.
        		Bitmap bm = mediaMetadataRetriever.getFrameAtTime();
        		if(bm != null)
        		    frameImageView.setImageBitmap(bm);
        		
        	}
        	this.displayShareMenu();
        	
        } else {
        	// In share mode videoPlayer stays null, which onResume and onPause check before
        	// touching it.
        	videoPlayer = this.getVideo();
        }
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        
	}
	
	/**
	 * return the video player
	 */
	private VideoView getVideo() 
	{
        VideoView videoView = (VideoView) findViewById(R.id.videoEventView);
        String urlStr ;
        
        // Streams use fileTag as the URI, while local files use the content file's full path.
        if (invokeEvent.loadInStreamming == true){
        	urlStr =  invokeEvent.eventContentFile.fileTag;
        	videoView.setVideoURI( Uri.parse( urlStr ) );
        }
        else{
        	urlStr =  invokeEvent.eventContentFile.getFullPath();
        	File videoFile = new File( urlStr );
        	Log.d("VIDEO", videoFile.exists() + "\t" + urlStr);
        	videoView.setVideoURI( Uri.parse( urlStr ) );
        }
        /** is it better to set the videoview in .xml?? */
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				// When playback completes, the activity leaves as if the back key were pressed.
				TWVideoViewController.this.onBackPressed();
			}
			
		});
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        
        RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, 
        		RelativeLayout.LayoutParams.WRAP_CONTENT );
    	videoView.setLayoutParams(layoutParamsVideo);
    	
		return videoView;
	}


	
    @Override
	protected void onResume() 
    {
    	// Free to rotate again after onPause forced portrait.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
    	if (videoPlayer != null && invokeEvent.shareSelected != true) {
    		// onResume also runs right after onCreate, so this is where playback first begins, and
    		// where it resumes after a pause.
    		videoPlayer.start();
    	}
    	
    	super.onResume();
	}

    
	@Override
	protected void onPause() 
	{
		Log.d("VIDEO", "to portrait");
		// Portrait is forced while paused. onResume sets the orientation back to unspecified.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		
		// Pauses only while the video is playing, so resuming with start() continues from the same
		// point.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.pause();
		}
		super.onPause();
	}
	
}
