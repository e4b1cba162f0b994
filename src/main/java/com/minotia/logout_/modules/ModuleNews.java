/*
 * Shows a news item: the title extra in a bold font, a description read from the config JSON with
 * each "||" turned into a line break, and an image loaded from the imagePath extra. onCreate has
 * to bind the views in setViews before setData fills them.
 */
package com.minotia.logout_.modules;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class ModuleNews extends Module {
	
	
	TextView titleTV, descriptionTV;
	ImageView imageIV;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewById(R.layout.module_news);
        
        setViews();
        setData();
    }
    
    
    private void setViews(){
    	
    	imageIV = (ImageView)findViewById(R.id.newsImage);
     	titleTV = (TextView)findViewById(R.id.newsTitle);
    	descriptionTV = (TextView)findViewById(R.id.newsDescription);
    	
    }
    
    private void setData(){
    	
    	String title = getIntent().getStringExtra("title");
    	String description = "";
    	String configJsonString = getIntent().getStringExtra("config");
    	String imagePath = getIntent().getStringExtra("imagePath");
    	
    	if(configJsonString != null){
    		try {
				JSONObject configurationJson = new JSONObject(configJsonString);
				// The description is read from the "tittle" key. If config is missing or
				// unparseable, or lacks that key, description stays empty.
				description = configurationJson.getString("tittle");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	titleTV.setText(title);
    	
    	Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Blender-Bold.ttf");
    	titleTV.setTypeface(fontBold);
    	
    	setDescriptionText(description);
    	
    	
    	Bitmap bitmap = ApplicationUtils.getImageFromFilePath(imagePath);
    	// Without a decodable image, the ImageView keeps whatever its layout defines.
    	if(bitmap != null){
    		imageIV.setImageBitmap(bitmap);
    	}
    	
    }
    
    private void setDescriptionText(String description){
    	
    	String s = replaceVerticalSlashes(description);
    	
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Blender-Book.ttf");
    	descriptionTV.setTypeface(font);
    	descriptionTV.setText(s);
    	
    }
    
    /**
     * Replaces every "||" with a newline and repeats while any remain. For example, "a||b" gives a
     * newline between a and b, "a||||b" gives two newlines, and "a|||b" gives a newline followed
     * by one pipe. setData always passes a non-null string because description starts as "".
     */
    private String replaceVerticalSlashes(String originalMessage){
    	
    	boolean hasDoublePipe = originalMessage.contains("||");
    	
    	while (hasDoublePipe) {
    		originalMessage = originalMessage.replace("||", "\n");
    		hasDoublePipe = originalMessage.contains("||");
		}
    	
    	return originalMessage;
    }

}
