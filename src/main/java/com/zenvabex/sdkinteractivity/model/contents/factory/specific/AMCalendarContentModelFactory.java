/*
 * Converts calendar event content between a JSON object and an AMCalendarContentModel. Parsing
 * first puts the optional name, description and rich payoff id into instance fields. It then reads
 * the title, location and UTC start and end straight from the dictionary while building the model.
 * Serializing writes the event fields and the type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMCalendarContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMCalendarContentModelFactory extends AMContentModelFactory {
	
    /**
     * Per-call scratch values that are reassigned on every parse and left holding the last parse's
     * values afterwards.
     */
    private String largeName = "";
    private String description = "";
    private String idRichPayoff = "";
    private String unusedText = "";
	
    private final String titleKey="_title";
    private final String descriptionKey="_description";
    private final String locationKey="_location";
    private final String startUtcKey="_startUTC";
    private final String endUtcKey="_endUTC";
    
    private static final String largeNameKey="_largeName";
    private static final String idRichPayoffKey="_idRichPayoff";
    private static final String nameKey="_name";
    
    @Override
    public AMCalendarContentModel createObjectFromDictionary(JSONObject dictionary) {
 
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
            

            // Arguments are evaluated left to right, so the first missing key among "_title",
            // "_location", "_startUTC" and "_endUTC" throws, and the method returns null with no
            // output. The start and end values are passed on as unparsed strings.
            return new AMCalendarContentModel(dictionary.getString(titleKey),
                            description, 
                            dictionary.getString(locationKey),
                            dictionary.getString(startUtcKey),
                            dictionary.getString(endUtcKey), largeName, idRichPayoff);
            
            
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The description is written under the same key the parser reads, so it survives a
            // round trip. The name and rich payoff id are not written, so re-parsing this output
            // yields an empty name and id.
            jsonObject.put(titleKey, ((AMCalendarContentModel) content).getTitle());
            jsonObject.put(descriptionKey, ((AMCalendarContentModel) content).getDescription());
            jsonObject.put(locationKey, ((AMCalendarContentModel) content).getLocation());
            jsonObject.put(startUtcKey, ((AMCalendarContentModel) content).getStartDate());
            jsonObject.put(endUtcKey, ((AMCalendarContentModel) content).getEndDate());
            jsonObject.put(TYPE, CALENDAR_TYPE);
           } catch (Exception e) {
        }

        return jsonObject;
    }


}
