/*
 * Converts URL content between a JSON object and an AMURLContentModel. Parsing reads the optional
 * name, description, rich flag and rich payoff id into fields. A plain entry keeps "_url" as
 * given, while a rich entry gets the current location, OS release and device name appended as a
 * Base64 query parameter. The location comes from the AMLocationModel singleton and the device
 * name from getDeviceName, which uses capitalize. Serializing writes only the final URL and the
 * type tag, so a rich URL is stored with its parameter attached and without the rich flag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.zenvabex.sdkinteractivity.model.AMLocationModel;
import com.zenvabex.sdkinteractivity.model.contents.AMURLContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONObject;

public class AMURLContentModelFactory extends AMContentModelFactory{
    
    private String largeName = "";
    private String description = "";
    private String url = "";
    private String idRichPayoff = "";
    private Boolean richUrl = false;
    
    private static final String urlKey = "_url";
    private static final String nameKey = "_name";
    private static final String richUrlKey = "_richurl";
    private static final String largeNameKey = "_largeName";
    private static final String descriptionKey = "_description";
    private static final String idRichPayoffKey = "_idRichPayoff";

    /**
     * The last coordinates read from the location model, kept as strings. They start at "0.00000"
     * and persist across calls on the same factory.
     */
    private Vector<String> location = new Vector<String>();
    private String longitude = "0.00000";
    private String latitude = "0.00000";
    
    @Override
    public AMContentModel createObjectFromDictionary(JSONObject dictionary) {
        try {                        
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
                description = dictionary.getString(descriptionKey);
            } catch (Exception e4) {
                description = "";
            }        
            
            // "_richurl" is read as a boolean; an absent or unreadable value means a plain URL.
            try {                              
                richUrl = dictionary.getBoolean(richUrlKey);
            } catch (Exception e5) {
                richUrl = false;
            }        
            

            try {
                idRichPayoff = dictionary.getString(idRichPayoffKey);
            } catch (Exception e6) {
                idRichPayoff = "";
            }        

            // In the plain case "_url" is required; without it the outer catch prints the trace
            // and returns null.
            if (richUrl == false) {
                url = dictionary.getString(urlKey);
            } else {
                // The vector from calculateLocation is read as latitude at index 0 and longitude
                // at index 1. If it has fewer than two entries, elementAt throws and the method
                // returns null.
                location = AMLocationModel.getInstance().calculateLocation();
                // Both strings are copied when at least one is non-null. When both are null, the
                // fields keep their previous values, which are the "0.00000" defaults only if no
                // earlier rich parse on this factory set them.
                if ((location.elementAt(0) != null)||(location.elementAt(1) != null)) {
                    longitude = location.elementAt(1);
                    latitude = location.elementAt(0);
                }                
                // Rich URLs get location and device data appended as a Base64 "q" parameter
                String os = Build.VERSION.RELEASE;
                String model = getDeviceName();
                // For example, latitude "40.1", longitude "-3.7", release "13" and device "Acme
                // X1" give "latitude=40.1&longitude=-3.7&iduser=0&os=android&vos=13&model=Acme
                // X1", with the space left as is before encoding.
                String strToCodify = "latitude=" + latitude + "&" + 
                                "longitude=" + longitude + "&" + 
                                "iduser=0&os=android&vos=" + 
                                os + "&model=" + model;
                // The UTF-8 bytes of this parameter text feed the Base64 step below.
                byte[] data = null;
                try {
                    data = strToCodify.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }  
                // One Base64 line, URL-encoded, since '+', '/' and '=' mean other things in a query.
                String base64_code = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
                // "q" joins the query "_url" may already carry: "...?a=1" becomes
                // "...?a=1&q=<base64>", and "..." becomes "...?q=<base64>".
                url = dictionary.getString(urlKey);
                url = url + (url.contains("?") ? "&" : "?") + "q=" + base64_code;
            }            



            // The name, description and rich payoff id reach the model the same way on both paths;
            // only the URL differs.
            return new AMURLContentModel(url, largeName, description, idRichPayoff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the URL is written. Re-parsing this object treats it as plain, since no
            // "_richurl" key is present, and so appends no second "q" parameter.
            jsonObject.put(urlKey, ((AMURLContentModel) content).getUrl());
            jsonObject.put(TYPE, URL_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds a display name from the build's manufacturer and model. Model "Acme X1" with
     * manufacturer "Acme" gives "Acme X1", and model "X1" with manufacturer "acme" gives "Acme
     * X1". The prefix test is case-sensitive, so model "Acme X1" with manufacturer "acme" gives
     * "Acme Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
         } else {
            return capitalize(manufacturer) + " " + model;
         }
    }

    /**
     * Upper-cases only the first character and returns the rest unchanged. Null or empty input
     * gives an empty string, and text that already starts upper-case comes back as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
    } 
}
