/*
 * Converts mail content between a JSON object and an AMMailContentModel. Parsing stores the
 * optional name, description and rich payoff id in fields, then reads the recipient, subject and
 * message directly from the dictionary. Serializing writes those three values and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMMailContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMMailContentModelFactory extends AMContentModelFactory {
    
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    
    private static final String nameKey = "_name";
    private static final String largeNameKey = "_largeName";
    private static final String descriptionKey = "_description";
    private static final String idRichPayoffKey = "_idRichPayoff";
    
    private final String subjectKey = "_subject";
    private final String toKey = "_to";
    private final String messageKey = "_message";

    /**
     * Only runs the AMContentModelFactory constructor; this factory needs no further set-up.
     */
    public AMMailContentModelFactory() {
        super();
    }

    @Override
    public AMMailContentModel createObjectFromDictionary(JSONObject dictionary) {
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

            try {
                idRichPayoff = dictionary.getString(idRichPayoffKey);
            } catch (Exception e5) {
                idRichPayoff = "";
            }        

            // "_to", "_subject" and "_message" are all required; the first one missing throws, its
            // stack trace is printed and null is returned.
            return new AMMailContentModel(dictionary.getString(toKey),
                dictionary.getString(subjectKey),
                dictionary.getString(messageKey), largeName, description, idRichPayoff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {

            // getDestination is written under "_to", the key the parser passes as the first
            // constructor argument, so the recipient round-trips.
            jsonObject.put(subjectKey, ((AMMailContentModel) content).getSubject());
            jsonObject.put(toKey, ((AMMailContentModel) content).getDestination());
            jsonObject.put(messageKey, ((AMMailContentModel) content).getMessage());
            jsonObject.put(TYPE, MAIL_TYPE);
        } catch (Exception e) {
        }

        return jsonObject;
    }
}
