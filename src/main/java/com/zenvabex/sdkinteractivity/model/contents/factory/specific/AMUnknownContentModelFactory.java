/*
 * Parsing ignores the dictionary, even a null one, and returns a new AMUnknownContentModel;
 * serializing ignores the content and returns an empty JSON object with no type tag.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory.specific;

import com.zenvabex.sdkinteractivity.model.contents.AMUnknownContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;

import org.json.JSONObject;

public class AMUnknownContentModelFactory extends AMContentModelFactory{
 
    @Override
    public AMUnknownContentModel createObjectFromDictionary(JSONObject dictionary) {
        return new AMUnknownContentModel();
    }

    @Override
    public JSONObject createJSONForObject(Object content) {
        return new JSONObject();
    }

}
