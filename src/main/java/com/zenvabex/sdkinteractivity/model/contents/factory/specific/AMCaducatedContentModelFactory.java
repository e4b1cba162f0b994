/*
 * Turns a caducated content JSON object into an AMCaducatedContentModel and writes such a model
 * back out as JSON. createObjectFromDictionary first stores the name, description and rich payoff
 * id in the fields below, using defaults where keys are missing. It then reads the required text
 * and builds the model. createJSONForObject works only from the model passed in.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMCaducatedContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

/**
 * Converts caducated content between its JSON dictionary and AMCaducatedContentModel.
 */
public class AMCaducatedContentModelFactory extends AMContentModelFactory{
    
    /**
     * Scratch values for the parse. They stay on the factory after a call returns and hold
     * whatever the last parse read, but each parse reassigns them before use.
     */
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    private String text = "";
    
    private static final String nameKey = "_name";
    private static final String largeNameKey = "_largeName";
    private static final String descriptionKey = "_description";
    private static final String idRichPayoffKey = "_idRichPayoff";
    private static final String textEsKey = "text_es";

    @Override
    public AMContentModel createObjectFromDictionary(JSONObject dictionary) {

        // The display name comes from "_largeName", falling back to "_name" and then to an empty
        // string; for example {"_name":"Promo"} gives "Promo".
        try {
            largeName = dictionary.getString(largeNameKey);
        } catch (Exception e) {
            try {
                largeName = dictionary.getString(nameKey);
            } catch (Exception e2) {
                try {
                    largeName = "";
                } catch (Exception e3) {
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

            // "text_es" is the one required key: if it is missing, getString throws, the empty
            // catch below swallows it and the method returns null.
            text = dictionary.getString(textEsKey);

            return new AMCaducatedContentModel(text, largeName, description, idRichPayoff);

        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        // A content that is not an AMCaducatedContentModel makes the cast throw before any put, so
        // an empty object comes back.
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the text and the type tag are written; name, description and rich payoff id
            // are left out.
            jsonObject.put(textEsKey, ((AMCaducatedContentModel) content).getText());
            jsonObject.put(TYPE, CADUCATED_TYPE);
        } catch (Exception e) {
        }
        return jsonObject;
    }
    
}
