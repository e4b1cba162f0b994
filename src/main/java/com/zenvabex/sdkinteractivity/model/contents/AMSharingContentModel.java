/*
 * Models a share item with a message, a link and an optional image URL. When shown, it records the
 * access if an id is set, stores the activity, and either shares text at once or first downloads
 * the image on a background task. Sharing builds an ACTION_SEND intent and opens a system chooser.
 * When an image is included, it is saved to the media store and attached by content URI. The
 * stored activity links the entry point with the task and shareContent, which both read it.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AMSharingContentModel extends AMContentModel {

	private static final String shareTypeName = "Share";
	private static final String messageKey = "Message";
	private String message;
	private static final String urlKey = "UrlToShare";
	private String url;
	private static final String imageUrlKey = "ImageUrl";
	private String imageUrl;
	private String idContent;
	/**
	 * Set in showInActivity and read by the download task and shareContent, so it must be assigned
	 * before either of them runs.
	 */
	private Activity activity;

	public AMSharingContentModel(String message, String url, String imageUrl, String desc, String id) {
		this.message = message;
		this.url = url;
		this.imageUrl = imageUrl;

		// The message doubles as the display name and falls back to "Share" when empty. A
		// description equal to the message is stored empty.
		if (message.equals("")) {
			displayName = shareTypeName;
		}else{
			displayName = message;
		}
		
		if (message.equals(desc)) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		iconId = R.drawable.ic_lector_compartir;

		idContent = id;
	}

	public static AMSharingContentModel parseJSONObject(JSONObject object) throws JSONException {
		String message, url, imageUrl;
		try {
			message = object.getString(messageKey);
			url = object.getString(urlKey);
			imageUrl = object.getString(imageUrlKey);
		} catch (Exception e) {
			throw new JSONException("Error con Sharing: "+e.getMessage());
		}

		return new AMSharingContentModel(message, url, imageUrl, "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put(TYPE_KEY, shareTypeName);
		try {
			json.put(messageKey, message);
			json.put(urlKey, url);
			json.put(imageUrlKey, imageUrl);
		} catch (Exception e) {
			throw new JSONException("Error creating Sharing: "+e.getMessage());
		}
		return json;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, inserts it into the device image
	 * store under the title "Title", and returns the URI of the new entry. A null bitmap throws at
	 * compress, and shareContent catches that.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Runs the download in three steps. onPreExecute shows a progress dialog on the UI thread,
	 * doInBackground fetches the image off it, and onPostExecute closes the dialog and shares.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		ProgressDialog progressDialog;

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			shareDownloadedImage(result);
		}

		// Creates Bitmap from InputStream and returns it
		protected Bitmap downloadBitmap(String... params) {
			final String url = params[0];
			// Any failure to open or decode the URL leaves the bitmap null, and that null still
			// reaches shareContent with includeImage set to true.
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		// Hides the progress dialog and shares the downloaded image
		protected void shareDownloadedImage(Bitmap result) {
			
			progressDialog.dismiss();
			shareContent(true, result);
		}
	}
	
	@Override
	public void showInActivity(final Activity activity) {
		super.showInActivity(activity);
		if (idContent.equals("")) {
		}else{
			AMAnotateAccessContentAPI anotateContent = new AMAnotateAccessContentAPI(idContent, activity);
			anotateContent.execute();
		}
		
		this.activity = activity;

		// A null or empty image URL skips the download and shares text alone.
		if (imageUrl == null || imageUrl.equals("")) {
			shareContent(false,null);
		}else{
			new ImageDownloadTask().execute(imageUrl);
		}
	}
	
	public String getMessage() {
		return message;
	}

	public void shareContent(Boolean includeImage, Bitmap bitmap) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (includeImage) {
			try {
				Uri imageUri = getImageUri(activity, bitmap);
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			} catch (Exception e) {
			}
		}
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, message);

		// The text body is the message, a space and the link, while the subject carries the
		// message alone.
		sendIntent.putExtra(Intent.EXTRA_TEXT, message + " "+ url);
		activity.startActivity(Intent.createChooser(sendIntent,activity.getString(R.string.share_content)));
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void dismiss() {
		
	}
}
