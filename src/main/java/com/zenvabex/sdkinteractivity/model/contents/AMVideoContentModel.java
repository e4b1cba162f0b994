/*
 * Holds a video address as a content item, reads and writes it as JSON tagged "Video", and plays
 * it when shown. Construction mirrors the URL content, with "Video" as the fallback name.
 * showInActivity records the access when a content id is set. Then, only while connected, it picks
 * a player by address: YouTube links go to AMYoutubeActivity with the extracted video code, .mp4
 * and .3gp files go to the system's video viewer, and anything else goes to AMWebViewActivity.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.contents.AMYoutubeActivity;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class that represents and manages a local/remote video content.
 */
public class AMVideoContentModel extends AMContentModel {
    private static final String TYPE_VIDEO = "Video";
    private static final String KEY_URL = "URL";

	private String url;
	/**
	 * An empty string means no access is recorded when the content is shown.
	 */
	private String contentId;

	@Override
	public void dismiss() {
		
	}
	
	public AMVideoContentModel(String url, String name, String desc, String idContent) {
		super();
		this.url = url;

		if (name.equals("")){
			this.displayName = TYPE_VIDEO;
		}
		else{
			this.displayName = name;
		}

		// name must be non-null. The description is dropped when it equals the name, so with both
		// empty, as after parsing, desc stays empty.
		if (name.equals(desc)){
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		this.iconId = R.drawable.ic_lector_video;
		this.contentId = idContent;
	}
	
	public static AMVideoContentModel parseJSONObject(JSONObject content) throws JSONException {
		String auxURL = null;
		
		try {
			// A missing or unreadable "URL" key is rethrown as JSONException.
			auxURL = content.getString(KEY_URL);
		} catch (Exception e) {
			throw new JSONException("Error with Video: " + e.getMessage());
		}
		// Lo adaptamos al objeto
		return new AMVideoContentModel(auxURL,"", "", "");
	}

	public JSONObject createJSONObject() throws JSONException {
		// Only the type tag and the URL are written, so parsing this output yields the name
		// "Video", an empty description and an empty content id.
		JSONObject result = new JSONObject().put(TYPE_KEY, TYPE_VIDEO);
		try {
			result.put(KEY_URL, this.url);
		} catch (Exception e) {
			throw new JSONException("Error creating Calendar: " + e.getMessage());
		}

		return result;

	}

	@Override
	public void showInActivity(Activity activity) {
		super.showInActivity(activity);
		if (!contentId.equals("")){
			AMAnotateAccessContentAPI anotate;
	        anotate = new AMAnotateAccessContentAPI(contentId, activity);
	        anotate.execute();	  
        }
		// When offline, nothing is opened.
		if(AMConnectivity.isConnectingToInternet(activity)) {
			// Branch order matters: an address containing "youtube" is handled here even if it
			// ends in .mp4. The code is the text after the first "=", cut at the first "&":
			// "...watch?v=abc&t=5" gives "abc". With no "=", the whole address is kept.
			if(url.contains("youtube")){
				// Open youtube
				String youtubeCode = url.substring(url.indexOf("=") + 1, url.length());
				// Look if there are more parameters
				if(youtubeCode.contains("&")) youtubeCode = youtubeCode.substring(0, youtubeCode.indexOf("&"));
				Intent intent = new Intent(activity, AMYoutubeActivity.class);
				intent.putExtra("youtube", youtubeCode);
				activity.startActivity(intent);
			} else if (url.contains("youtu.be")) {
				// Open youtube
				String youtubeCode = url.substring(url.lastIndexOf("/") + 1, url.length());
				Intent intent = new Intent(activity, AMYoutubeActivity.class);
				intent.putExtra("youtube", youtubeCode);
				activity.startActivity(intent);
			} else if (url.endsWith(".mp4") || url.endsWith(".3gp")){
			    // Launchers default reproductor
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                activity.startActivity(intent);
            } else {
				// Open Web
				Intent intent = new Intent(activity, AMWebViewActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}
		}
	}
	
	public String getUrl() {
		return url;
	}

}
