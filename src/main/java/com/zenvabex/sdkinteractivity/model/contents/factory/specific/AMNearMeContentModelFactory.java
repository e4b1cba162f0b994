/*
 * Converts near-me content, a keyword string, between a JSON object and an AMNearMeContentModel.
 * Parsing sets the optional name, description and rich payoff id fields, then reads "_keywords"
 * while building the model. Serializing writes only the keyword and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMNearMeContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMNearMeContentModelFactory extends AMContentModelFactory {
    
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    
    private static final String nameKey = "_name";
    private static final String largeNameKey = "_largeName";
    private static final String descriptionKey = "_description";
    private static final String idRichPayoffKey = "_idRichPayoff";
    
    private final String keywordsKey = "_keywords";
  
    @Override
    public AMNearMeContentModel createObjectFromDictionary(JSONObject dictionary) {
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

            // Without "_keywords" the getString call throws, the trace is printed and null is
            // returned.
            return new AMNearMeContentModel(dictionary.getString(keywordsKey), largeName, description, idRichPayoff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // getKeyword is stored under the plural "_keywords" key, the same one the parser
            // reads.
            jsonObject.put(keywordsKey, ((AMNearMeContentModel) content).getKeyword());
            jsonObject.put(TYPE, NEARME_TYPE);
        } catch (Exception e) {
        }
        return jsonObject;
    }

}
