/*
 * Converts map location content between a JSON object and an AMLocationContentModel. Parsing fills
 * the name, description, detail location and rich payoff id fields, each optional, then reads the
 * coordinates while building the model. Serializing writes only latitude, longitude and the type
 * tag, and falls back to zero coordinates when writing fails.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMLocationContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AMLocationContentModelFactory extends AMContentModelFactory {
    
    private String largeName = "";
    private String description = "";
    private String detailLocation = "";
    private String idRichPayoff = "";
    
    private static final String latKey="_lat";
    private static final String longKey="_long";
    private static final String nameKey="_name";
    private static final String largeNameKey="_largeName";
    private static final String descriptionKey="_description";
    private static final String detailLocationKey="_detailLocation";
    private static final String idRichPayoffKey="_idRichPayoff";
    

    @Override
    public AMLocationContentModel createObjectFromDictionary(JSONObject dictionary) {

        // The name comes from "_largeName", else "_name", else an empty string.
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

            // "_detailLocation" is optional like the description and defaults to an empty string.
            try {
                detailLocation = dictionary.getString(detailLocationKey);
            } catch (Exception e5) {
                detailLocation = "";
            }        

            try {
                idRichPayoff = dictionary.getString(idRichPayoffKey);
            } catch (Exception e6) {
                idRichPayoff = "";
            }        

            // "_lat" and "_long" are read with getDouble, so a missing or non-numeric coordinate
            // throws and the method returns null after printing the trace.
            return new AMLocationContentModel(largeName, dictionary.getDouble(latKey), dictionary.getDouble(longKey),
                description, detailLocation, idRichPayoff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(latKey, ((AMLocationContentModel) content).getLatitude());
            jsonObject.put(longKey, ((AMLocationContentModel) content).getLongitude());
            jsonObject.put(TYPE, LOCATION_TYPE);
        } catch (Exception e) {
            // Reached when the cast fails or a put throws, for instance because JSONObject.put
            // rejects a NaN or infinite double. Both coordinates are then rewritten as 0.0,
            // replacing any latitude already put, so the caller gets zero coordinates with the
            // type tag.
            try {
                jsonObject.put(latKey, 0.0);
                jsonObject.put(longKey, 0.0);
                jsonObject.put(TYPE, LOCATION_TYPE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject;
    }

}
