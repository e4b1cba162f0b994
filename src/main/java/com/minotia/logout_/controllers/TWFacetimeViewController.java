/*
 * Simulates an incoming video call: it shows a configured caller name, rings, and on accept (or
 * the autorespond micro event, or one second after a user-opened start) hides the calling
 * controls, plays a configured video and shrinks a live camera preview into a draggable
 * quarter-size window. The camera is opened in onResume and released in onPause through
 * stopPreview. Its preview is configured only once the surface reports a size: surfaceChanged
 * calls initPreview, then startPreview. The cameraConfigured and inPreview flags and the surface
 * and screen sizes are shared by the preview setup, the animation listener and the drag handler.
 * The screen closes when the video finishes.
 */
package com.minotia.logout_.controllers;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TWFacetimeViewController extends ShareableEvent {

	private MediaPlayer mediaPlayer;
	/**
	 * Facing value flipped by changeCamera to choose which camera to reopen; onResume picks its
	 * camera without reading it.
	 */
	private int currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private String name;

	private boolean interactionEnabled = false;
	private VideoView videoView;
	private String videoFile;
	
	/**
	 * When true, accepting shows only the connecting layout, and the talking views wait for
	 * another trigger such as the autorespond micro event.
	 */
	private boolean connectingPhase = true;
	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	/**
	 * Set by surfaceChanged and reused by changeCamera and by the drag bounds check.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Read from renderView in setViewsToTalk; both stay 0 if that view has not been laid out yet.
	 */
	private int screenWidth;
	private int screenHeight;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_facetime);

		// Must follow setContentView, because configData looks up the name text and the accept
		// layout.
		configData();

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are required for camera preview on older Android versions; newer
		// versions ignore this call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// Keeps the camera surface drawn above the video view's surface.
		mSurfaceView.setZOrderMediaOverlay(true);

		// Only prepared here; onResume decides whether it actually rings.
		mediaPlayer = MediaPlayer.create(this, R.raw.tono);

		worksWithMicroEvents = true;
		isReadyForMicroEvents = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if(invokeEvent.shareSelected)
			displayShareMenu();
	}

	private void configData()
	{
		HashMap<String, Object> config = dictionaryFromJSONtoSpecialEvents();
		// Without a config.json the screen has already closed.
		if (config == null) return;

		// The folder prefix and the configured name are joined with no separator added.
		videoFile = invokeEvent.eventContentFile.getFolderContentForFile() + config.get("videoFile");
		name = (String)config.get("name");
		// A missing boolean key makes this unboxing cast throw NullPointerException.
		interactionEnabled = (Boolean)config.get("userinteractionenabled");

		// The key is read with this exact spelling.
		connectingPhase = (Boolean) config.get("conectingphase");

		TextView nameText = (TextView)findViewById(R.id.callNameText);
		nameText.setText(name);

		findViewById(R.id.facetimeAcceptLayout).setClickable(interactionEnabled);
	}

	public void onAccept(View view)
	{
		onAcceptCall();
	}

	public void onReject(View view)
	{
		super.onButtonClose(view);
	}
	
	public void onRecordar(View view)
	{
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
		// Without an open camera the tap does nothing; otherwise the current camera is released
		// and the other one opened.
		if(mCamera != null)
		{
			stopPreview();
			// Cleared so that initPreview picks a preview size for the newly opened camera.
			cameraConfigured = false;
			switch(currentCamera)
			{
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
				break;
			}
			mCamera = Camera.open(currentCamera);
			mCamera.setDisplayOrientation(90);
			// surfaceChanged will not fire again, so the stored surface size is reused.
			initPreview(surfaceWidth, surfaceHeight);
			startPreview();
		}
	}

	@Override
	public void executeMicroEventAction(String textTag, int start)
	{
		if(textTag.compareTo("autorespond") == 0)
		{
			// Views must be changed on the UI thread, so the switch is posted there; every other
			// tag goes to the base class.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setViewsToTalk();
				}
			});
		}
		else super.executeMicroEventAction(textTag, start);
	}
	
	private void onAcceptCall()
	{
		if(connectingPhase)
		{
			setViewsConnecting();

			pauseRingTone();
		}
		else setViewsToTalk();
	}

	private void playVideo()
	{
		pauseRingTone();

		Log.d("FACE", "videoFile exists: " + (new File(videoFile)).exists());
		videoView.setVideoURI(Uri.parse(videoFile));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				onBackPressed();
			}
		});

		videoView.start();
	}

	private void pauseRingTone()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	private void setViewsConnecting()
	{
		findViewById(R.id.conectingLayout).setVisibility(View.VISIBLE);
		hideCallingButtons();
	}

	private void hideCallingButtons()
	{
		findViewById(R.id.callNameText).setVisibility(View.GONE);
		findViewById(R.id.callInfoText).setVisibility(View.GONE);
		findViewById(R.id.recordarMensajeLayout).setVisibility(View.GONE);
		// Hiding the accept layout also keeps onResume from restarting the ringtone, since it
		// checks this layout's visibility.
		findViewById(R.id.facetimeAcceptLayout).setVisibility(View.GONE);
	}

	private void setViewsToTalk()
	{
		hideCallingButtons();
		
		findViewById(R.id.conectingLayout).setVisibility(View.GONE);
		videoView = (VideoView)findViewById(R.id.videoViewFacetime);
		videoView.setVisibility(View.VISIBLE);
		
		if(this.mCamera == null)
			this.findViewById(R.id.cameraPreview).setVisibility(View.GONE);
		
		// Captured here for the quarter-size preview and the drag limits.
		screenWidth =findViewById(R.id.renderView).getWidth();
		screenHeight = findViewById(R.id.renderView).getHeight();
		
		Animation appearAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.facetime);
		appearAnimation.setAnimationListener(animationListener);
		// The listener hides the surface during the animation and resizes it when the animation
		// ends.
		findViewById(R.id.cameraPreview).startAnimation(appearAnimation);
		playVideo();
	}
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		public void onAnimationStart(Animation animation)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
			// A zero-size surface keeps the live preview hidden while the placeholder image is
			// shown.
			params.height = 0;
			params.width = 0;
			mSurfaceView.setLayoutParams(params);
			findViewById(R.id.unknownImage).setVisibility(View.VISIBLE);
		}
		
		public void onAnimationRepeat(Animation animation) {}
		
		public void onAnimationEnd(Animation animation)
		{
			findViewById(R.id.unknownImage).setVisibility(View.INVISIBLE);
			View cameraPreview = findViewById(R.id.cameraPreview);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cameraPreview.getLayoutParams();
			RelativeLayout.LayoutParams paramsSurf = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
			// For example, a 1080x1920 render view gives a 270x480 preview, applied to both the
			// container and the surface.
			params.width = paramsSurf.width = screenWidth/4;
			params.height = paramsSurf.height = screenHeight/4;
			
			cameraPreview.setLayoutParams(params);
			mSurfaceView.setLayoutParams(paramsSurf);
			
			cameraPreview.setOnTouchListener(new MyTouchListener());
			// Drag position starts at the top-right corner: with the numbers above, x = 1080 - 270
			// = 810, y = 0.
			camPos = new PointF(screenWidth-params.width, 0);
		}
	};
	
	public static Bitmap rotate(Bitmap bitmap, int degree)
	{
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();

	    Matrix mtx = new Matrix();
	    mtx.postRotate(degree);

	    // Returns a new, filtered bitmap rotated by the matrix and leaves the input unchanged.
	    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	
	Camera.PictureCallback mPicture = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// Decodes the JPEG bytes, saves them at quality 95 to a fixed file in the cache path,
			// then shows a copy turned 270 degrees in the placeholder image.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, null);
			try
			{
				FileOutputStream out = new FileOutputStream(ApplicationUtils.getCachePath() + "/cameraImage.jpg");
				bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
			((ImageView)findViewById(R.id.unknownImage)).setImageBitmap(rotate(bm, 270));
		}
	};

	private final Handler myHandler = new Handler();
	
	/**
	 * Null whenever no camera is held; opened in onResume or changeCamera and released in
	 * stopPreview.
	 */
	private Camera mCamera;
	@Override
	protected void onResume()
	{
		// The ringtone plays only for an incoming call not yet accepted and not while the share
		// menu is shown. A user-opened event skips the calling screen.
		if(!invokeEvent.clickedByUser)
		{
			if(mediaPlayer != null && !mediaPlayer.isPlaying() && !invokeEvent.shareSelected
					&& findViewById(R.id.facetimeAcceptLayout).getVisibility() == View.VISIBLE)
				mediaPlayer.start();
		}
		else hideCallingButtons();
		
		
		// Without any camera the placeholder image is shown in place of a preview.
		if(Camera.getNumberOfCameras() < 1)
		{
			findViewById(R.id.unknownImage).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView16).setVisibility(View.INVISIBLE);
		}
		else
		{
			// The facing constants are passed as camera ids 0 and 1; with a single camera only id
			// 0 exists.
			if(Camera.getNumberOfCameras() == 1)
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			else mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

			mCamera.setDisplayOrientation(90);
			// On the first resume cameraConfigured is still false, so the preview actually begins
			// in surfaceChanged.
			startPreview();
		}
		
		// A user-opened event skips the ringing and switches to the talking views after one
		// second.
		if(invokeEvent.clickedByUser)
			startFacetime();

		super.onResume();
	}

	@Override
	protected void onPause()
	{	
		pauseRingTone();
		// Releases the camera on every pause; onResume opens it again.
		stopPreview();
		
		super.onPause();
	}
	
	private void stopPreview()
	{
		// stopPreview is called only while a preview runs, but the camera is released whenever one
		// is held.
		if(inPreview)
			mCamera.stopPreview();
		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
		}
		
		inPreview = false;
	}
	
	@Override
	protected void onDestroy()
	{
		if(mediaPlayer != null)
			mediaPlayer.release();
		
		super.onDestroy();
	}
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		public void surfaceCreated(SurfaceHolder holder) {}
		public void surfaceDestroyed(SurfaceHolder holder) {}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			// The size is stored before configuring, so changeCamera and the drag check can reuse
			// it.
			surfaceWidth = width;
			surfaceHeight = height;
			initPreview(width, height);
			startPreview();
		}
	};

	private void initPreview(int width, int height)
	{
		if(mCamera != null && mHolder.getSurface() != null)
		{
			try
			{
				mCamera.setPreviewDisplay(mHolder);
			}
			catch(Throwable t)
			{
				Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
				Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
			}

			// The size is chosen only while cameraConfigured is false; pause and resume keep it,
			// and only changeCamera clears it.
			if(!cameraConfigured)
			{
				Camera.Parameters parameters = mCamera.getParameters();
				Camera.Size size = getBestPreviewSize(width, height, parameters);

				// An empty size list leaves the camera unconfigured, so startPreview does nothing.
				if(size != null)
				{
					parameters.setPreviewSize(size.width, size.height);
					mCamera.setParameters(parameters);
					cameraConfigured = true;
				}
			}
		}
	}

	private void startPreview()
	{
		if(cameraConfigured && mCamera != null)
		{
			mCamera.startPreview();
			inPreview = true;
		}
	}

	// Preview sizes are compared with swapped sides, as the preview is rotated to portrait
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters)
	{
		Camera.Size result = null;

		float bestMatch = Float.MAX_VALUE;

		// Example: a 720x1280 surface gives 0.5625; a 1920x1080 preview size gives 1080/1920 =
		// 0.5625, an exact match that ends the loop. A 640x480 size gives 0.75, off by 0.1875.
		float ratio = (float)width / (float)height;

		for(Camera.Size size : parameters.getSupportedPreviewSizes())
		{
			float r = (float)size.height / (float)size.width;

			float dr = Math.abs(r - ratio);

			if(dr == 0.0)
			{
				result = size;
				break;
			}
			else if(dr < bestMatch)
			{
				bestMatch = dr;
				result = size;
			}
		}

		return result;
	}

	private boolean inPreview;
	private boolean cameraConfigured;

	private void startFacetime()
	{
		// A new single-thread scheduler is made on each call; its task only posts the view switch
		// back to the UI thread.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

		scheduler.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						setViewsToTalk();
					}
				});
			}
		}, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Drag state in raw screen coordinates: the last touch point and the preview's top-left
	 * margin.
	 */
	PointF last = new PointF();
	PointF camPos = new PointF();
	@SuppressLint("NewApi")
	private final class MyTouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean handled = true;
			// Raw coordinates keep deltas independent of the view, which moves while being
			// dragged.
			PointF curr = new PointF(event.getRawX(), event.getRawY());
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				last.set(curr);
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				float dx = curr.x - last.x;
				float dy = curr.y - last.y;
				
				// Updated even when the move is rejected, so blocked motion is dropped, not
				// accumulated.
				last.set(curr.x, curr.y);
				// Moves only when the preview stays fully inside the render view. For example,
				// with screenWidth 1080, surfaceWidth 270, camPos.x 800 and dx 20, 800 + 270 + 20
				// = 1090 > 1080, so the move is refused.
				if(camPos.x+dx >= 0 && camPos.y+dy >= 0 && camPos.x+surfaceWidth+dx <= screenWidth &&
						camPos.y+surfaceHeight+dy <= screenHeight)
				{
					Log.d("FACE", String.valueOf(event.getAction()) + "\tposX: " + camPos.x + "\tdx: " + dx + "\tdy: " + dy); 
									
					camPos.x += dx;
					camPos.y += dy;
					
					// Copies the current params and places the view by its left and top margins.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
					layoutParams.setMargins((int)camPos.x, (int)camPos.y, 0, 0);
					view.setLayoutParams(layoutParams);
				}
			}
			else handled = false;
			
			return handled;
		}
	}
}
