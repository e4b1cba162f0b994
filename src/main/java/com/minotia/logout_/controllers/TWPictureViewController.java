/*
 * Shows one event image with pinch and pan zoom. The source depends on the invoking event: in
 * streaming mode the file's fileTag is fetched as a URL by loadImage, and otherwise the image is
 * read from the file's content folder. PhotoViewAttacher then adds the zoom gestures to the image
 * view.
 */
package com.minotia.logout_.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;
import com.minotia.logout_.models.TWFile;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TWPictureViewController extends ShareableEvent {

	/**
	 * Kept as a field so the zoom handler stays referenced for as long as the activity exists.
	 */
	private PhotoViewAttacher attacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_image);
		
		TWFile file = getInvokeEvent().eventContentFile;
		
		ImageView imageView = (ImageView) findViewById(R.id.touchImage);
		
		Bitmap bm;
		// Streaming mode downloads synchronously here in onCreate, so the screen appears only
		// after the download finishes or times out.
		if (getInvokeEvent().loadInStreamming)
			bm = loadImage(file.fileTag);
		else
			bm=ApplicationUtils.getImageFromFile(file.getFolderContentForFile(),-1);
		
		// A null bitmap from either source leaves the view blank.
		imageView.setImageBitmap(bm);	

		// Attached after the bitmap is set so the zoom handler starts from the loaded image.
		attacher = new PhotoViewAttacher(imageView);
		
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    
	    if (invokeEvent.shareSelected) {
			displayShareMenu();
		}
		
		
	}
	
	/**
	 * Blocking download on the calling thread, allowed on the main thread by permitAll. It has
	 * 5000 ms connect and read timeouts, logs the status code without checking it, and returns
	 * null on any failure or undecodable body.
	 */
	public Bitmap loadImage(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
	
		try {
	
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConn = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConn);
			// A server that stalls after connecting gives up after the same time.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConn);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			HttpGet httpget = new HttpGet(url);

			HttpResponse response;
			response = httpclient.execute(httpget);
			
			Log.d("SDK", response.getStatusLine().getStatusCode() + " ");
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				in = entity.getContent();
				// Any body that is not an image decodes to null.
				bitmap = BitmapFactory.decodeStream(in);
				
			}
		} catch (Exception e) {
			Log.d("SDK", "Download ERROR: " + url);
			e.printStackTrace();
		}

		return bitmap;

	}
}
