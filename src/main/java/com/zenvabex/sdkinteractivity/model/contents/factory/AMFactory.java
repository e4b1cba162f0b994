package com.zenvabex.sdkinteractivity.model.contents.factory;

import org.json.JSONObject;

/**
 * Class that gives the basis for every create factory.
 */
public abstract class AMFactory {
	/**
	 * Methods used to create Content Models
	 */
	public abstract Object createObjectFromDictionary(JSONObject jsonObject);
	/**
	 * Inverse of createObjectFromDictionary: turns a model into its JSON form.
	 */
	public abstract JSONObject createJSONForObject(Object object);
}
