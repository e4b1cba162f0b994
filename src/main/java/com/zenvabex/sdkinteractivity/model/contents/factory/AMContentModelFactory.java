/*
 * Converts content models to and from JSON objects whose "_type" key holds an integer code,
 * handing each direction to a per-type factory from the specific package.
 * createObjectFromDictionary maps the code to a factory and returns what that factory builds, or
 * null for codes it does not handle. createJSONForObject picks the factory from the model's class.
 * AMServiceModelFactory uses the first method for each entry of a service's contents, and
 * AMContentModel.createJSONContentsArray uses the second to write them back. This integer format
 * is separate from the string "Type" tags read by AMContentModel.parseJSONArray.
 */
package com.zenvabex.sdkinteractivity.model.contents.factory;

import com.zenvabex.sdkinteractivity.model.contents.AMCaducatedContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMCalendarContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMCallContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMLocationContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMMailContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMNearMeContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMSharingContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMURLContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMUnknownContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMVideoContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMCaducatedContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMCalendarContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMCallContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMLocationContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMMailContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMNearMeContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMSharingContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMURLContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMUnknownContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.specific.AMVideoContentModelFactory;

import org.json.JSONObject;

/**
 * Factory implementation for the content model
 */
public class AMContentModelFactory extends AMFactory {
	
	
	/**
	 * Keys constants for JSON
	 */
	
	protected final String TYPE = "_type";
	/**
	 * The switch matches these codes exactly. The numbering has a gap at 9, and CALL 3, MAIL 4 and
	 * CALENDAR 5 do not follow declaration order.
	 */
	protected final int URL_TYPE = 1;
	protected final int VIDEO_TYPE = 2;
	protected final int CALL_TYPE = 3;
	protected final int CALENDAR_TYPE = 5;
	protected final int MAIL_TYPE = 4;
	protected final int LOCATION_TYPE = 6;
	protected final int NEARME_TYPE = 7;
	protected final int SHARING_TYPE= 8;
	/**
	 * The switch recognises this code but maps it to no factory, so store entries parse to null.
	 */
	protected final int STORE_TYPE = 10;
	protected final int CADUCATED_TYPE = 11;
    
	
	/**
	 * Methods used to create Content Models
	 */

	@Override
	public AMContentModel createObjectFromDictionary(JSONObject jsonObject) {
		// Stays null for unmatched codes, for store entries and on any failure.
		AMContentModel result = null;
		
		try {
			AMContentModelFactory factory = null;
			// A missing or non-integer "_type" throws here; the catch below swallows it and null
			// is returned.
			int typeAux = jsonObject.getInt(TYPE);
			switch (typeAux) {
			case URL_TYPE:
				factory = new AMURLContentModelFactory();
				break;
			case VIDEO_TYPE:
				factory = new AMVideoContentModelFactory();
				break;
			case CALL_TYPE:
				factory = new AMCallContentModelFactory();
				break;
			case CALENDAR_TYPE:
				factory = new AMCalendarContentModelFactory();
				break;
			case MAIL_TYPE:
				factory = new AMMailContentModelFactory();
				break;
			case LOCATION_TYPE:
				factory = new AMLocationContentModelFactory();
				break;
			case NEARME_TYPE:
				factory = new AMNearMeContentModelFactory();
				break;
			case SHARING_TYPE:
				factory = new AMSharingContentModelFactory();
				break;
			case CADUCATED_TYPE:
				factory = new AMCaducatedContentModelFactory();
				break;
			case STORE_TYPE:
				factory = null;
				break;
			}
			// Codes with no case, such as 9 or 12, leave factory null and therefore the result
			// null.
			if (factory != null){
				result = factory.createObjectFromDictionary(jsonObject);
			}
			
		} catch (Exception e) {
			
		}
		
		// Exceptions from the specific factory are swallowed as well, so callers see only null and
		// must check for it, as AMServiceModelFactory does.
		return result;
	}

	@Override
	public JSONObject createJSONForObject(Object object) {
		// An argument that is not an AMContentModel throws ClassCastException here, and it is not
		// caught.
		AMContentModel objeto = (AMContentModel) object;
		
		AMContentModelFactory factory = null;
		
		// These are independent ifs rather than else-ifs, so if a model matched more than one
		// check, the last matching check would decide.
		if (objeto instanceof AMURLContentModel){
			factory = new AMURLContentModelFactory();
		}
		if (objeto instanceof AMVideoContentModel){
			factory = new AMVideoContentModelFactory();
		}
		if (objeto instanceof AMCallContentModel){
			factory = new AMCallContentModelFactory();
		}
		if (objeto instanceof AMCalendarContentModel){
			factory = new AMCalendarContentModelFactory();
		}
		if (objeto instanceof AMMailContentModel){
			factory = new AMMailContentModelFactory();
		}
		if (objeto instanceof AMLocationContentModel){
			factory = new AMLocationContentModelFactory();
		}	
		if (objeto instanceof AMNearMeContentModel){
			factory = new AMNearMeContentModelFactory();
		}
		if (objeto instanceof AMSharingContentModel){
			factory = new AMSharingContentModelFactory();
		}
		if (objeto instanceof AMCaducatedContentModel){
			factory = new AMCaducatedContentModelFactory();
		}
		if (objeto instanceof AMUnknownContentModel){
			factory = new AMUnknownContentModelFactory();
		}
		
		// Only the listed types are served. For any other model factory stays null here.
		return factory.createJSONForObject(objeto);
	}
}
