/*
 * Converts sharing content between a JSON object and an AMSharingContentModel holding a name, a
 * URL to share and an image URL. Parsing fills the optional name, description and rich payoff id
 * fields, then reads both URLs while building the model. Serializing writes both URLs, the message
 * and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMSharingContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMSharingContentModelFactory extends AMContentModelFactory{
    
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    
    private static final String largeNameKey="_largeName";
    private static final String descriptionKey="_description";
    private static final String idRichPayoffKey="_idRichPayoff";
    		
    private final String imageUrlKey="_imageUrl";
    private final String urlToShareKey="_urlToShare";
    /**
     * "_name" serves two roles: it is the second choice for the parsed name and the key under
     * which the model's message is serialized.
     */
    private final String nameKey="_name";

	@Override
	public AMSharingContentModel createObjectFromDictionary(JSONObject dictionary) {
        // The name lookup order is "_largeName", then "_name", then an empty string.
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

            // "_urlToShare" and "_imageUrl" are required; if either is missing, the method prints
            // the trace and returns null.
            return new AMSharingContentModel(
                            largeName,
                            dictionary.getString(urlToShareKey), 
                            dictionary.getString(imageUrlKey), 
                            description, idRichPayoff);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public JSONObject createJSONForObject(Object content) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(urlToShareKey, ((AMSharingContentModel) content).getUrl());
			jsonObject.put(imageUrlKey, ((AMSharingContentModel) content).getImageUrl());
			// Because the message goes under "_name" and no "_largeName" is written, parsing this
			// output takes the message as the model's name.
			jsonObject.put(nameKey, ((AMSharingContentModel) content).getMessage());
			jsonObject.put(TYPE, SHARING_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
