/*
 * Simulates an incoming video call whose end asks the user a question that can lead to a Twitter
 * share. onCreate reads the event config, binds the camera surface and loads the ring tone, which
 * onResume starts. Accepting shows either a connecting layout, left when the "autorespond" micro
 * event arrives, or the talk view directly. The talk view plays the configured video and shrinks
 * the live camera preview into a draggable quarter-size window. Playback end shows DialogTwitter.
 * The camera fields mCamera, cameraConfigured and inPreview are shared by the lifecycle methods,
 * the surface callback and changeCamera, and a preview only starts after initPreview has applied a
 * preview size.
 */
package com.minotia.logout_.controllers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ShareAppDialogTwitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import twitter4j.Twitter;

public class TWInteractiveFacetimeTwitterViewController extends
		ShareableEvent {
	
	/**
	 * Full path of the call video, set by configData and read by playVideo.
	 */
	private String videoFile;
	private String name;
		
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	
	/**
	 * Set once initPreview has applied a preview size to the current camera; startPreview does
	 * nothing while it is false.
	 */
	private boolean cameraConfigured=false;
	/**
	 * Lets stopPreview call the camera's stopPreview only when a preview was actually started.
	 */
	private boolean inPreview;
	
	/**
	 * Facing that changeCamera flips between front and back before reopening.
	 */
	private int currentCamera=Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private SurfaceHolder mHolder;
	private final Handler myHandler = new Handler();
	private static Twitter twitter;
	private static SharedPreferences mSharedPreferences;
	private static final int SHARE_TYPE_TWITTER = 2;
	
	private MediaPlayer mediaPlayer;
	private VideoView videoView;
	
	private static View selectLayout;

	/**
	 * Defaults used when configData returns early; otherwise each one is overwritten from the
	 * config map.
	 */
	private  boolean interactionEnabled = false;
	private  boolean connectingPhase = true;
	private  String ask = "";
	private  String option1answer = "";
	private  String option2answer = "";;
	private  String hashtag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before configData, which looks up views in this layout.
		setContentView(R.layout.event_interactive_facetime_twitter);
		
		configData();
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mHolder = mSurfaceView.getHolder();
		// Preview setup waits for surfaceChanged, the first point where the surface size is known.
		mHolder.addCallback(surfaceCallback);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Puts the camera surface above the video view's surface so the small preview stays
		// visible over the playing call.
		mSurfaceView.setZOrderMediaOverlay(true);
		// Ring tone is started in onResume, paused on accept, pause or playback, and released in
		// onDestroy.
		mediaPlayer = MediaPlayer.create(this, R.raw.tono);
		
		worksWithMicroEvents = true;
		isReadyForMicroEvents = true;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (invokeEvent.shareSelected) {
			displayShareMenu();
		}
	}
	
	private void configData() {
		  mSharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		  
		    HashMap <String, Object> config=dictionaryFromJSONtoSpecialEvents();
		    // Without a config.json the screen has already closed.
		    if (config == null) return;

		    // The folder and the file name are joined directly, with no separator inserted.
		    videoFile = invokeEvent.eventContentFile.getFolderContentForFile() + config.get("videoFile");
		    name = (String) config.get("name");

		    // Unboxing casts throw if the key is missing or holds a non-Boolean value.
		    interactionEnabled =  (boolean) config.get("userinteractionenabled"); 
		    connectingPhase = (boolean) config.get("conectingphase");

		    ask = (String) config.get("ask");
		    option1answer = (String) config.get("option1answer");
		    option2answer = (String) config.get("option2answer");
		    hashtag = (String) config.get("hashtag");

		    
		    TextView nameText = (TextView) findViewById(R.id.callNameText);
		    nameText.setText(name);
		    
		    // When interaction is off, the accept area ignores taps and the call can only advance
		    // through the micro event or startFacetime.
		    if (interactionEnabled) {
		    	findViewById(R.id.facetimeAcceptLayout).setClickable(true);
		    }
		    else
		    {
		    	findViewById(R.id.facetimeAcceptLayout).setClickable(false);
		    }
		    
	}

	public void onAccept(View view)
	{
		// Shared with the layout handler so the accept path lives in one method.
		onAcceptCall();
	}
	public void onReject(View view)
	{
		// Rejecting closes the screen through the inherited close handling.
		super.onButtonClose(view);

	}
	
	public void onRecordar(View view)
	{
		// Only shows a short toast with fixed text.
		Toast.makeText(this, "recordar", Toast.LENGTH_SHORT).show();
	}
	
	public void onMessage(View view)
	{
		Toast.makeText(this, "mensaje", Toast.LENGTH_SHORT).show();
	}
	
	public void onChangeCamera(View view)
	{
		changeCamera();
	}
	
	private void changeCamera()
	{
		// With no open camera, for example on a device without one or after onPause, switching
		// does nothing.
		if (mCamera != null)
		{
			// stopPreview also releases the camera and nulls mCamera, so the old device is free
			// before the other one opens.
			stopPreview();	
			// Reset so initPreview picks a preview size for the new camera instead of keeping the
			// old one's.
			cameraConfigured=false;

			switch (currentCamera) {
		    case Camera.CameraInfo.CAMERA_FACING_BACK:
		    	currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
		        break;
		    case Camera.CameraInfo.CAMERA_FACING_FRONT:
		    	currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
		        break;
			}	
			
			mCamera = Camera.open(currentCamera);
			mCamera.setDisplayOrientation(90);

			// Reuses the size stored by surfaceChanged; if that never ran, the sizes are 0, the
			// ratio is NaN, no size matches and startPreview stays idle.
			initPreview(surfaceWidth, surfaceHeight);
			startPreview();
		}
	}
	
	@Override
	public void executeMicroEventAction(String textTag, int start) {
		// setViewsToTalk changes views, so it is posted with runOnUiThread; every other tag goes
		// to the superclass.
		if(textTag.compareTo("autorespond") == 0)
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setViewsToTalk();
				}
			});

					
		}
		
		else
			super.executeMicroEventAction(textTag, start);
	}
		

	private void onAcceptCall()
	{
		// In the connecting phase the call waits on the connecting layout; in this file the talk
		// view then comes from the "autorespond" micro event.
		if (connectingPhase)
		{
			setViewsConnecting();
			pauseRingTone();
		}
		else
		{
			setViewsToTalk();
		}
	
	}
	
	/**
	 * The completion listener is registered before start so the question dialog appears exactly
	 * when the video finishes.
	 */
	private void playVideo() {
		pauseRingTone();
		// Only logs whether the file exists; playback is attempted either way.
		Log.d("FACE", "videoFile exists: "+new File(videoFile).exists());
		videoView.setVideoURI(Uri.parse(videoFile));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				DialogFragment newFragment = new DialogTwitter();
				// The dialog gets the question texts through its arguments, so a recreated
				// fragment still has them.
				Bundle args = new Bundle();
				args.putString("ask", ask);
				args.putString("option1answer", option1answer);
				args.putString("option2answer", option2answer);
				args.putString("hashtag", hashtag);
				newFragment.setArguments(args);
				newFragment.show(ft, "dialog_twitter");
			}
		});
		videoView.start();
	}
	
	private void pauseRingTone() {
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	private void setViewsConnecting() {
		findViewById(R.id.conectingLayout).setVisibility(View.VISIBLE);
		hideCallingButtons();
		
	}
	

	private void hideCallingButtons() {
		findViewById(R.id.callNameText).setVisibility(View.GONE);
		findViewById(R.id.callInfoText).setVisibility(View.GONE);
		findViewById(R.id.recordarMensajeLayout).setVisibility(View.GONE);
		findViewById(R.id.facetimeAcceptLayout).setVisibility(View.GONE);
	}

	/**
	 * Moves from the ringing or connecting state to the talk view: it hides the call UI, shows the
	 * video view, reads the render area's size, runs the appear animation on the preview and
	 * starts the video. The sizes read here are 0 if the render view has not been laid out yet.
	 */
	private void setViewsToTalk() {
		hideCallingButtons();
		findViewById(R.id.conectingLayout).setVisibility(View.GONE);
		videoView = (VideoView) findViewById(R.id.videoViewFacetime);
		videoView.setVisibility(View.VISIBLE);
		
		if (mCamera == null)
		{
			// Without a camera the preview frame is hidden, although the animation below still
			// runs on it.
			findViewById(R.id.cameraPreview).setVisibility(View.GONE);
		}
		screenWidth = findViewById(R.id.renderView).getWidth();
		screenHeight = findViewById(R.id.renderView).getHeight();
		
		Animation appearAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.facetime);
		appearAnimation.setAnimationListener(animationListener);
		findViewById(R.id.cameraPreview).startAnimation(appearAnimation);
		
		playVideo();
	}
	
	
	/**
	 * screenWidth and screenHeight are the render view's size, used for the preview's size and
	 * drag bounds; surfaceWidth and surfaceHeight are the last size reported to surfaceChanged.
	 */
	private int screenWidth, screenHeight, surfaceWidth, surfaceHeight;
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation a) {
	        // While the preview animates in, the camera surface is collapsed to 0 x 0 and the
	        // placeholder image shows in its place.
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
	        params.height=0;
	        params.width=0;
			mSurfaceView.setLayoutParams(params);
			findViewById(R.id.unknownImage).setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation a) {

		}

		public void onAnimationEnd(Animation a) {
			findViewById(R.id.unknownImage).setVisibility(View.INVISIBLE);
			View preview = findViewById(R.id.cameraPreview);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
			RelativeLayout.LayoutParams paramsSurf = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

			// The preview and the surface become a quarter of the render area; for example 1080 x
			// 1920 gives 270 x 480.
			params.width = paramsSurf.width = screenWidth / 4;
			params.height =paramsSurf.height = screenHeight / 4;
			preview.setLayoutParams(params);
			mSurfaceView.setLayoutParams(paramsSurf);

			preview.setOnTouchListener(new MyTouchListener());
			// The drag origin starts at the top-right corner, so with the example above camPos is
			// (810, 0).
			camPos = new PointF(screenWidth-params.width, 0);
		}
	};
	

	Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Decodes the JPEG bytes from the camera, writes them to the cache as cameraImage.jpg
			// at quality 95 and shows the image in the placeholder view.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, null);

			try {
				FileOutputStream out = new FileOutputStream(ApplicationUtils.getCachePath()+"/cameraImage.jpg");
				bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageView view = (ImageView)findViewById(R.id.unknownImage);
			// Turned by 270 degrees for display; the saved file keeps the camera's orientation.
			view.setImageBitmap(rotate(bm, 270));
			
		}
	};
	/**
	 * Returns a new bitmap rotated by degree; createBitmap with the matrix shifts the result into
	 * positive coordinates, so a 640 x 480 input at 270 degrees becomes 480 x 640. The last
	 * argument turns on filtering.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
	      int w = bitmap.getWidth();
	      int h = bitmap.getHeight();

	      Matrix mtx = new Matrix();
	      mtx.postRotate(degree);

	      return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	
	/**
	 * The ring only plays when the event was not opened by the user, the call is not yet accepted
	 * and no share menu is up.
	 * Otherwise the call buttons are hidden and the talk view starts after a second. Camera.open
	 * takes an index, so the facing constants serve as indices here.
	 */
	@Override
	protected void onResume() {
		if (!invokeEvent.clickedByUser){
			if (mediaPlayer != null && !mediaPlayer.isPlaying() && !invokeEvent.shareSelected
					&& findViewById(R.id.facetimeAcceptLayout).getVisibility() == View.VISIBLE)
				mediaPlayer.start();
		} else {
			hideCallingButtons();
		}
		
		// With no camera, the placeholder image shows and ImageView16 is hidden, and mCamera stays
		// null.
		if (Camera.getNumberOfCameras() < 1) {
			findViewById(R.id.unknownImage).setVisibility(View.VISIBLE);	
			findViewById(R.id.ImageView16).setVisibility(View.INVISIBLE);
		} else {
			if (Camera.getNumberOfCameras() == 1) {
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} else {
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			mCamera.setDisplayOrientation(90);
			// On the first resume this does nothing because cameraConfigured is still false;
			// surfaceChanged starts the preview later.
			startPreview();
        }
		// An event the user opened skips ringing and moves to the talk view after a one-second
		// delay.
		if(invokeEvent.clickedByUser)
			startFacetime();
		
		super.onResume();
	}
	
	@Override 
	protected void onPause() {
		if (mediaPlayer != null) {
			pauseRingTone();
		}
		// Releasing here frees the camera while paused; onResume opens it again.
		stopPreview();

		super.onPause();
	}
	
	private void stopPreview() {
		// The preview is stopped before the camera is released. A second call with nothing open
		// only clears inPreview.
		if (inPreview) {
			mCamera.stopPreview();
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		inPreview = false;
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		
		super.onDestroy();
	}
	
	SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			// no-op -- wait until surfaceChanged()
		}

		public void surfaceChanged(SurfaceHolder holder,
				int format, int width,
				int height) {
			
			// Stored so changeCamera can configure a newly opened camera without waiting for
			// another surfaceChanged.
			surfaceWidth = width;
			surfaceHeight = height;
			initPreview(width, height);
			startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// no-op
		}
	};
	
	private void initPreview(int width, int height) {
		// Needs both an open camera and a live surface; otherwise nothing is set up and
		// startPreview stays idle.
		if (mCamera != null && mHolder.getSurface() != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
			}	catch (Throwable t) {
				Log.e("PreviewDemo-surfaceCallback",
						"Exception in setPreviewDisplay()", t);
				Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();						
			}

			
			// The preview size is chosen once per opened camera, and only when a supported size
			// was found.
			if (!cameraConfigured) {
				Camera.Parameters parameters = mCamera.getParameters();
				Camera.Size size = getBestPreviewSize(width, height,
						parameters);

				if (size != null) {
					parameters.setPreviewSize(size.width, size.height);
					mCamera.setParameters(parameters);
					cameraConfigured = true;
				}
			}
		}
	}

	private void startPreview() {
		if (cameraConfigured && mCamera != null) {
			mCamera.startPreview();
			inPreview = true;
		}
	}

	// Picks the supported preview size whose (rotated) aspect ratio is closest to the surface's
	private Camera.Size getBestPreviewSize(int width, int height,
			Camera.Parameters parameters) {
		Camera.Size result = null;
		float bestMatch = Float.MAX_VALUE;
		// A supported size's height/width is compared with the surface's width/height because the
		// display is rotated 90 degrees. For a 1080 x 1920 surface the ratio is 0.5625: a 1920 x
		// 1080 size matches exactly and ends the search, while 640 x 480 is 0.1875 off. Ties keep
		// the earlier size, and an empty list returns null.
		float ratio=(float)width/height;

		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			float sizeRatio=(float)size.height/size.width;
			float ratioDelta = Math.abs(sizeRatio - ratio);

			if (ratioDelta == 0) {
				result = size;
				break;
			} else if (ratioDelta < bestMatch) {
				bestMatch = ratioDelta;
				result = size;
			}
		}

		return (result);
	}
	
    /**
     * last is the previous raw touch point; camPos is the preview's current top-left margin.
     */
    PointF last = new PointF();
    PointF camPos = new PointF();
    
    @SuppressLint("NewApi")
    private final class MyTouchListener implements View.OnTouchListener {
    	
        @Override
        public boolean onTouch(View view, MotionEvent event) {
        boolean didConsume = false;

        PointF curr = new PointF(event.getRawX(), event.getRawY());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            didConsume = true;
            last.set(curr);
                    
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                
                    didConsume = true;
                    float dx = curr.x - last.x;
                    float dy = curr.y - last.y;
                    
                    // last is updated even when a step is rejected, so a blocked move is dropped
                    // rather than stored up.
                    last.set(curr.x, curr.y);
                    
                    // A step is applied only if the whole preview, sized by surfaceWidth and
                    // surfaceHeight, stays inside the render area; with a width of 1080, camPos.x
                    // of 810 and surfaceWidth of 270, a dx of +10 reaches 1090 and is refused.
                    if(camPos.x+dx >= 0 && camPos.y+dy >=0 && camPos.x+surfaceWidth+dx <= screenWidth && camPos.y+surfaceHeight+dy <= screenHeight){
                    	
                    	Log.d("FACE", event.getAction()+"\tposX: "+camPos.x+"\tdx: "+dx+"\tdy: "+dy);
                    	
                        camPos.x+=dx;
                        camPos.y+=dy;

                        
                        
                        // Keeps the current size and positions the view by its left and top
                        // margins only.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
                        layoutParams.setMargins((int)camPos.x, (int)camPos.y, 0, 0);
                        view.setLayoutParams(layoutParams);
                    }
        }

            else {
                    // Other actions, such as the finger going up, are not consumed.
                    didConsume = false;
            }
             return didConsume;
        }
    }
    
    private void startFacetime() {
    	
    	
    	// Each call creates its own single-thread scheduler, which runs the task once after one
    	// second; the view work is posted back to the UI thread.
    	ScheduledExecutorService scheduler = Executors
				.newSingleThreadScheduledExecutor();

		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setViewsToTalk();
						
					}
				});

			}
		}, 1, TimeUnit.SECONDS);
    	
    }

	/**
	 * The question: ask, the two answers and the hashtag come in its arguments. A fragment the
	 * system can recreate must be a public static class.
	 */
	public static class DialogTwitter extends DialogFragment {

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Applies the app's dialog style before the dialog is created.
			setStyle(DialogFragment.STYLE_NORMAL,
					R.style.DialogTwitter);

		}

		@Override
		public void onStart() {
			super.onStart();

			Dialog dialog = getDialog();
			// getDialog() is null when the fragment is not shown as a dialog, so the size is
			// applied only when it is.
			if (dialog != null) {
				int width =  ViewGroup.LayoutParams.MATCH_PARENT;
				int height = ViewGroup.LayoutParams.MATCH_PARENT;

				// Makes the question fill the screen instead of the default dialog size.
				dialog.getWindow().setLayout(width, height);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_twitter, container,
					false);
			
			// The font is loaded from assets each time the view is created.
			Typeface font = Typeface.createFromAsset(
					getActivity().getAssets(), "fonts/Blender-Book.ttf");

			TextView texto = (TextView) v.findViewById(R.id.dialog_twitter_texto);
			texto.setTypeface(font);
			texto.setText(getArguments().getString("ask"));

			Button si = (Button) v.findViewById(R.id.dialog_twitter_si);
			si.setTypeface(font);

			si.setText(getArguments().getString("option1answer"));
			
			si.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The first answer opens the Twitter share dialog preset with the
							// hashtag; it does not close when tapping outside, and its size and
							// transparent background are set after show().
							ShareAppDialogTwitter dialogTwitter = new ShareAppDialogTwitter(
									getActivity(), getArguments().getString("hashtag"));
							dialogTwitter.setCanceledOnTouchOutside(false);
							dialogTwitter.show();
							Window window = dialogTwitter.getWindow();

							window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

							window.setBackgroundDrawableResource(android.R.color.transparent);
						}
					});

			Button no = (Button) v.findViewById(R.id.dialog_twitter_no);
			no.setTypeface(font);
			
			no.setText(getArguments().getString("option2answer"));
			
			no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The second answer passes to the activity's back handling.
							getActivity().onBackPressed();
						}
					});
			
			return v;
		}
	}



}
