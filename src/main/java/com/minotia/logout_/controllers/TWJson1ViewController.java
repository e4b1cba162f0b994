/*
 * Shows a card described by JSON from the "configJson" intent extra. setConfig parses it and fills
 * an image, a title and a description. The image is downloaded from the "img" URL by loadImage,
 * which blocks the main thread until it returns.
 */
package com.minotia.logout_.controllers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.R;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TWJson1ViewController extends ShareableEvent {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_json1);

	    setConfig();
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    if(invokeEvent.shareSelected)
	    displayShareMenu();
		
	}
	
	private void setConfig() {
		
		String jsonString =  getIntent().getStringExtra("configJson");
		JSONObject whole = null;
		try {
			// A parse failure is only printed, leaving whole null, so the optString calls below
			// then throw a NullPointerException.
			whole = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.jsonImageView);
		// optString gives "" for a missing key; that URL fails, loadImage returns null and the
		// image view is left empty.
		Bitmap bm=loadImage(whole.optString("img"));
		imageView.setImageBitmap(bm);

		// The title key is read as "tittle", so the JSON must use that spelling.
		String title = whole.optString("tittle");
		TextView titleTextView = (TextView) findViewById(R.id.jsonTitle);
		titleTextView.setText(title);
		
		
		// A missing description shows an empty text.
		String description = whole.optString("description");
		TextView descriptionTextView = (TextView) findViewById(R.id.jsonDescription);
		descriptionTextView.setText(description);

	}
	
	/**
	 * Downloads synchronously on the calling thread. permitAll lets network access run on the main
	 * thread. The connect and read timeouts are 5000 ms. The status code is only logged; any
	 * failure, or a body that is not an image, gives null.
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
				// decodeStream returns null for a body that is not an image, and that null is
				// returned to the caller.
				bitmap = BitmapFactory.decodeStream(in);
				
			}
		} catch (Exception e) {
			Log.d("SDK", "Download ERROR: " + url);
			e.printStackTrace();
		}

		return bitmap;

	}


}
