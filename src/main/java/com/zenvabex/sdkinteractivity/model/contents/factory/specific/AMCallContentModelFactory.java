/*
 * Converts phone call content between a JSON object and an AMCallContentModel, keyed by the number
 * under "_number". Parsing sets the name, description and rich payoff id fields with defaults,
 * then builds the model; serializing writes only the number and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMCallContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMCallContentModelFactory extends AMContentModelFactory{
    
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    
    private static final String nameKey="_name";
    private static final String largeNameKey="_largeName";
    private static final String descriptionKey="_description";
    private static final String idRichPayoffKey="_idRichPayoff";
    
    private final String numberKey="_number";
	
	@Override
	public AMCallContentModel createObjectFromDictionary(JSONObject dictionary) {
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

            // "_number" is required; when it is absent, the exception's stack trace is printed and
            // null is returned.
            return new AMCallContentModel(dictionary.getString(numberKey), largeName, description, idRichPayoff);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}
	
	@Override
	public JSONObject createJSONForObject(Object content) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The name, description and rich payoff id are dropped here, so a parse of this output
			// gets empty strings for them.
			jsonObject.put(numberKey, ((AMCallContentModel) content).getNumber());
			jsonObject.put(TYPE, CALL_TYPE);
		} catch (Exception e) {
		}

		return jsonObject;
	}

}
