/*
 * Holds a web address shown as a content item, reads it from and writes it to JSON objects tagged
 * "URL", and opens it when shown. showInActivity first records the access through
 * AMAnotateAccessContentAPI when a content id is set. Then, only while connected, it routes
 * YouTube addresses through a choice dialog and sends all other addresses straight to
 * AMWebViewActivity. parseJSONObject and createJSONObject handle only the URL, so a parsed model
 * has the name "Url", an empty description and an empty content id.
 */
package com.zenvabex.sdkinteractivity.model.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvabex.sdkinteractivity.R;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.contents.AMYoutubeActivity;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.resolver.API.AMAnotateAccessContentAPI;
import com.zenvabex.sdkinteractivity.util.AMConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class that represents and manages a external web site content.
 *
 */
public class AMURLContentModel extends AMContentModel {
    /**
     * Type name written under TYPE_KEY when serialising.
     */
    private static final String TYPE_URL = "URL";
    private static final String KEY_URL = "URL";

	/**
	 * Set only by the constructor; it must be non-null when shown, since contains is called on it.
	 */
	private String url;
	/**
	 * An empty string means no access is recorded when the content is shown.
	 */
	private String contentId;

	@Override
	public void dismiss() {
		
	}
	
	public AMURLContentModel(String url, String name, String desc, String idContent) {
		super();
		this.url = url;
		
		// name must be non-null; an empty name falls back to the label "Url".
		if (name.equals("")){
			this.displayName = "Url";
		}
		else{
			this.displayName = name;
		}

		// A description equal to the name is dropped: name "Docs" with desc "Docs" leaves desc
		// empty, and so does an empty name with an empty desc, as after parsing.
		if (name.equals(desc)){
			this.desc = "";
		}else{
			this.desc = desc;
		}
		
		this.iconId = R.drawable.ic_lector_url;
		this.contentId = idContent;
	}
	
	public static AMURLContentModel parseJSONObject(JSONObject content)
			throws JSONException {
		String auxURL = null;
		try {
			// Any failure, such as a missing "URL" key, is rethrown as JSONException so callers
			// handle a single exception type.
			auxURL = content.getString(KEY_URL);
		} catch (Exception e) {
			throw new JSONException("Error con URL: " + e.getMessage());
		}
		// Lo adaptamos al objeto
		return new AMURLContentModel(auxURL,"", "", "");

	}

	public JSONObject createJSONObject() throws JSONException {
		// Only the type tag and the URL are written; name, description and content id are not, so
		// parsing this output gives back the defaults.
		JSONObject result = new JSONObject().put(TYPE_KEY, TYPE_URL);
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
		// contentId must be non-null; the access is recorded before the connectivity check and
		// regardless of its outcome.
		if (!contentId.equals("")){
			AMAnotateAccessContentAPI anotate;
	        anotate = new AMAnotateAccessContentAPI(contentId, activity);
	        anotate.execute();	  
        }
		// When offline, nothing opens and no message is shown.
		if(AMConnectivity.isConnectingToInternet(activity)) {
			
			// An address containing either YouTube marker offers a two-entry dialog: index 0 opens
			// AMYoutubeActivity and index 1 opens the web view with the full address.
			if(url.contains("youtube") || url.contains("youtu.be")) {
				String [] items = new String[] {"YouTube", activity.getString(R.string.url) };
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(item == 0 ) {
							// Open youtube
							String youtubeCode = "40kVBa98AaQ";
							if(url.contains("youtube")) {
								youtubeCode = url.substring(url.indexOf("=") + 1, url.length());
								// Look if there are more parameters
								if(youtubeCode.contains("&")) {
									youtubeCode = youtubeCode.substring(0, youtubeCode.indexOf("&"));
								}
							} else if(url.contains("youtu.be")) {
								youtubeCode = url.substring(url.lastIndexOf("/") + 1, url.length());
							}
							Intent intent = new Intent(activity, AMYoutubeActivity.class);
							intent.putExtra("youtube", youtubeCode);
							activity.startActivity(intent);
							
				    	} else if(item == 1 ) {
				    		Intent intent = new Intent(activity, AMWebViewActivity.class);
				    		intent.putExtra("url", url);
				    		activity.startActivity(intent);
				    	}
				    }
				});
				builder.show();
				
			} else {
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
