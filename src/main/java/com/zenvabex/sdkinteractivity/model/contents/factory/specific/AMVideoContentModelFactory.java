/*
 * Converts video content between a JSON object and an AMVideoContentModel keyed by the video URL
 * under "_videoURL". Parsing fills the optional name, description and rich payoff id fields before
 * building the model; serializing writes only the URL and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMVideoContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMVideoContentModelFactory extends AMContentModelFactory {
    
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    
    private static final String videoUrlKey = "_videoURL";
    private static final String nameKey = "_name";
    private static final String largeNameKey = "_largeName";
    private static final String descriptionKey = "_description";
    private static final String idRichPayoffKey = "_idRichPayoff";
	
    @Override
    public AMContentModel createObjectFromDictionary(JSONObject dictionary) {
        // The name falls back from "_largeName" to "_name" to an empty string.
        try {
            largeName = dictionary.getString(largeNameKey);
        } catch (Exception e) {
            try {
                largeName = dictionary.getString(nameKey);
            } catch (Exception e2) {
                try {
                    largeName = "";
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return null;
                }
            }
        }

        try {
            try {
                description = dictionary.getString(descriptionKey);
            } catch (Exception e4) {
                description = "";
            }        

            try {
                idRichPayoff = dictionary.getString(idRichPayoffKey);
            } catch (Exception e5) {
                idRichPayoff = "";
            }        

            // "_videoURL", spelled with an upper-case URL, is required; when getString fails, the
            // trace is printed and null is returned.
            return new AMVideoContentModel(dictionary.getString(videoUrlKey), largeName, description, idRichPayoff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A content of another class fails the cast, the trace is printed and an empty object
            // is returned.
            jsonObject.put(videoUrlKey, ((AMVideoContentModel) content).getUrl());
            jsonObject.put(TYPE, VIDEO_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
