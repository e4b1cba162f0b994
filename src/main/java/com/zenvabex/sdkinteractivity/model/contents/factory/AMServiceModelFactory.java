/*
 * Builds an AMServiceModel from a service JSON object and writes one back, using
 * AMContentModelFactory for the nested contents. Reading returns null rather than a partial
 * service when the service has no usable contents or lacks its required fields. Writing swallows
 * any failure and returns the keys put so far.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory;

import com.zenvabex.sdkinteractivity.model.AMServiceModel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory implementation for the Service Model
 */
public class AMServiceModelFactory extends AMFactory {
	
	private static final String ID_KEY = "_idService";

	private static final String NAME_KEY = "_serviceName";

	private static final String DESCRIPTION_KEY = "_serviceDescription";

	private static final String CONTENTS_KEY = "_contents";

	private static final String TEXT2C_KEY = "_text2c";

	private static final String NUM_CONTENTS_KEY = "_numContents";

	private static final String PUBLIC_KEY = "_public";
	
	private static final String IMG_URL_KEY = "_imgUrl";

	/**
	 * Methods used to create a Service Model
	 */
	@Override
	public AMServiceModel createObjectFromDictionary(JSONObject jsonObject) {
		AMServiceModel result = null;
		// Filled step by step, but returned only once at least one content has been parsed.
		AMServiceModel service = new AMServiceModel();

		try {
			// A declared count of zero ends parsing early; a missing or non-integer count is
			// printed and ignored.
			if(jsonObject.getInt(NUM_CONTENTS_KEY) == 0) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// We continue if this is not set
		}
		
		try{
			String idService = jsonObject.getString(ID_KEY);
			if(idService == null || idService.equals("")) return null;
			// A missing name, description or text2c throws JSONException, caught below, and the
			// method returns null. The _public and _imgUrl keys are optional.
			String name = jsonObject.getString(NAME_KEY);
			String description = jsonObject.getString(DESCRIPTION_KEY);
			try {
				service.setPublico(jsonObject.getString(PUBLIC_KEY));				
			} catch (Exception e) {
				// We continue if this is not set
			}
			String text2c = jsonObject.getString(TEXT2C_KEY);

			// An id holding the text "null" counts as absent; such a service is kept only if its
			// text2c is non-empty, and then no id is set.
			if (idService.equals("null") && text2c.compareTo("") == 0) {
				return result;
			}

			if (idService != null && idService.compareTo("null") != 0) {
				// A non-numeric id throws NumberFormatException. The JSONException handler below
				// does not catch it, so it reaches the caller.
				service.setIdService(Integer.parseInt(idService));
			}
			service.setServiceName(name);
			service.setServiceDescription(description);
			service.setText2c(text2c);
			
			try {
				String imgUrl = jsonObject.getString(IMG_URL_KEY);
				if (imgUrl != null && imgUrl.compareTo("null") != 0) {
					service.setImgUrl(imgUrl);
				}				
			} catch (Exception e) {
				// We continue if this is not set
			}

			// Obtenemos los Contents
			Vector<AMContentModel> contents = new Vector<AMContentModel>();
			JSONArray contentsArray = jsonObject.getJSONArray(CONTENTS_KEY);
			AMContentModelFactory factory = new AMContentModelFactory();

			for (int i = 0; contentsArray.length() > i; i++) {
				// Obtenemos el object
				JSONObject json = contentsArray.getJSONObject(i);
				// Each entry is parsed twice, once to test it and once for the stored model.
				// Entries the content factory rejects are skipped.
				if (factory.createObjectFromDictionary(json) != null) {
					contents.add(factory.createObjectFromDictionary(json));
				}
			}

			service.setContents(contents);

			// The stored count is the number actually parsed, not the incoming _numContents: 5
			// declared with 2 parsed stores 2.
			service.setNumContents(contents.size());
			
			if (contents.size() != 0) {
				result = service;
			}
			
		}catch(JSONException ex){
			ex.printStackTrace();
		}


		return result;

	}

	@Override
	public JSONObject createJSONForObject(Object object) {
		JSONObject result = new JSONObject();
		try {
			AMServiceModel service = (AMServiceModel) object;

			result.put(ID_KEY, service.getIdService());

			result.put(NAME_KEY, service.getServiceName());

			result.put(DESCRIPTION_KEY, service.getServiceDescription());

			result.put(TEXT2C_KEY, service.getText2c());

			result.put(NUM_CONTENTS_KEY, service.getNumContents());

			// _public is read but not written here, so it is lost on a round trip.
			result.put(IMG_URL_KEY, service.getImgUrl());

			// Each content is written in the integer "_type" format through AMContentModelFactory.
			// A content of an unhandled class fails there; the failure is swallowed below and
			// _contents is left out.
			JSONArray contents = AMContentModel
					.createJSONContentsArray(service.getContents());
			result.put(CONTENTS_KEY, contents);

		} catch (Exception e) {

		}
		return result;
	}	
}
