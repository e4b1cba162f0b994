package com.zenvabex.sdkinteractivity.model;

import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMServiceModelFactory;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service model, parsed from and serialized to JSON
 * 
 * 		Constants:
 * 		 - All keys are used in JSON parsing
 * 
 * 		Member Variables:
 * 		 - idAccess;
 * 		 - logoUrl;
 * 		 - numContents;
 * 		 - imgUrl;
 * 		 - demo;
 * 		 - publico;
 * 		 - oldService;
 * 		 - idPayload;
 * 		 - idDigimarc;
 * 		 - serviceName;
 * 		 - idService;
 * 		 - serviceDescription;
 * 		 - selected;
 * 		 - contents;
 * 		 - text2c;
 *  
 */
public class AMServiceModel implements Serializable {
	private static final String SERVICES_KEY = "Services";
	private static final String ID_SERVICE_KEY = "IdService";
	private static final String SERVICE_NAME_KEY = "ServiceName";
	private static final String CONTENTS_KEY = "Contents";

	/**
	 * Ints default to 0. parseJSONArray fills only idService, so the others stay 0 after parsing.
	 */
	private int idAccess, idService, idPayload, idDigimarc, numContents;
	/**
	 * logoUrl and imgUrl start empty; text2c and the other strings start null.
	 */
	private String text2c, logoUrl = "", serviceName, imgUrl = "",
			publico, serviceDescription;
	private String demo;
	private Vector<AMContentModel> contents;
	private boolean selected, oldService;

	public AMServiceModel() {
		// demo is the string "0" by default, not null.
		this.demo = "0";
		this.selected = false;
		this.oldService = false;
		this.contents = new Vector<AMContentModel>();
	}
	
	/**
	 * Used to parse the string array of Services JSON's
	 * 
	 * @param JSONString
	 * @return ServiceModel object array
	 * @throws JSONException
	 */
	public static Vector<AMServiceModel> parseJSONArray(String JSONString)
			throws JSONException {
		Vector<AMServiceModel> services = new Vector<AMServiceModel>();
		try {
			// Null or empty input yields an empty vector instead of an error.
			if (JSONString != null && JSONString.length() > 0) {
				JSONObject servicesArrayJSON = new JSONObject(JSONString);
				JSONArray serviceTypes = servicesArrayJSON
						.getJSONArray(SERVICES_KEY);
				// Only IdService, ServiceName and Contents are read; every other field keeps its
				// constructor default.
				for (int j = 0; j < serviceTypes.length(); j++) {
					JSONObject serviceJSON = serviceTypes.getJSONObject(j);
					AMServiceModel currentService = new AMServiceModel();
					currentService.idService = serviceJSON.getInt(ID_SERVICE_KEY);
					currentService.serviceName = serviceJSON.getString(SERVICE_NAME_KEY);
					// getString on a JSON array value returns its JSON text, which
					// AMContentModel.parseJSONArray then parses again.
					currentService.contents = AMContentModel
							.parseJSONArray(serviceJSON.getString(CONTENTS_KEY));
					services.add(currentService);
				}
			}
		} catch (Exception e) {
			// Any failure, including one from content parsing, discards the services parsed so far
			// and is rethrown as JSONException.
			throw new JSONException("There was an issue parsing JSON array: "
					+ e.getMessage());
		}

		return services;
	}
	
	
	/**
	 * @param services
	 * @return Backend ready string
	 */
	public static String createJSONString(Vector<AMServiceModel> services) {
		String serviceResponse = "";
		// Null or empty input returns an empty string.
		if (services != null && services.size() > 0) {
			AMServiceModelFactory factory = new AMServiceModelFactory();
			JSONArray servicesJSONArray = new JSONArray();
			try {
				for (int i = 0; i < services.size(); i++) {
					serviceResponse = factory
							.createJSONForObject(services.elementAt(i)).toString();
					// Each service is added as a string, so the result is a JSON array of quoted
					// strings, not of objects.
					servicesJSONArray.put(serviceResponse);
				}
				serviceResponse = servicesJSONArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = "";
			}
		}
		return serviceResponse;
	}
	
	/**
	 * Remove identical service from service vector
	 * 
	 * @param service
	 * @param database
	 * @return modified vector of services array
	 */
	public static Vector<AMServiceModel> removeIdenticalServiceFromList(AMServiceModel service, Vector<AMServiceModel> database) {
		// The break is required, because continuing the for-each after removeElement would throw
		// ConcurrentModificationException. Only the first service with a matching idService is
		// removed, and the passed vector itself is changed and returned.
		for (AMServiceModel dbService : database) {
			if (dbService.idService == service.idService) {
				database.removeElement(dbService);
				break;
			}
		}
		return database;
	}


	/**
	 * Get ID access
	 * @return ID access
	 */
	public int getIdAccess() {
		return idAccess;
	}


	/**
	 * Set ID access
	 * @param idAccess
	 */
	public void setIdAccess(int idAccess) {
		this.idAccess = idAccess;
	}

	/**
	 * Get Logo URL
	 * @return logoURL
	 */
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Set Logo URL
	 * @param logoUrl
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * Get number of contents
	 * @return numContents
	 */
	public int getNumContents() {
		return numContents;
	}

	/**
	 * Set number of contents
	 * @param numContents
	 */
	public void setNumContents(int numContents) {
		this.numContents = numContents;
	}

	/**
	 * Get image URL
	 * @return imgURL;
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Set imageURL
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Get demo
	 * @return demo
	 */
	public String getDemo() {
		return demo;
	}

	/**
	 * Set demo
	 * @param demo
	 */
	public void setDemo(String demo) {
		this.demo = demo;
	}

	/**
	 * Get publico
	 * @return publico
	 */
	public String getPublico() {
		return publico;
	}

	/**
	 * Set publico
	 * @param publico
	 */
	public void setPublico(String publico) {
		this.publico = publico;
	}

	/**
	 * Get old service
	 * @return oldService
	 */
	public boolean isOldService() {
		return oldService;
	}

	/**
	 * Set old service
	 * @param oldService
	 */
	public void setOldService(boolean oldService) {
		this.oldService = oldService;
	}

	/**
	 * Get payload ID
	 * @return idPayload
	 */
	public int getIdPayload() {
		return idPayload;
	}

	/**
	 * Set payload ID
	 * @param idPayload
	 */
	public void setIdPayload(int idPayload) {
		this.idPayload = idPayload;
	}

	/**
	 * Get idDigimarc
	 * @return idDigimarc
	 */
	public int getIdDigimarc() {
		return idDigimarc;
	}

	/**
	 * Set idDigimarc
	 * @param idDigimarc
	 */
	public void setIdDigimarc(int idDigimarc) {
		this.idDigimarc = idDigimarc;
	}

	/**
	 * Get service name
	 * @return serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Set service name
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Set ID service
	 * @param idService
	 */
	public void setIdService(int idService) {
		this.idService = idService;
	}

	/**
	 * Get service description
	 * @return serviceDescription
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}

	/**
	 * Set service description
	 * @param serviceDescription
	 */
	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	/**
	 * Set content vector array
	 * @param contents
	 */
	public void setContents(Vector<AMContentModel> contents) {
		this.contents = contents;
	}

	/**
	 * Get Contents
	 * @return contents
	 */
	public Vector<AMContentModel> getContents() {
		return contents;
	}

	/**
	 * Set text2c
	 * @param text2c
	 */
	public void setText2c(String text2c) {
		this.text2c = text2c;
	}

	/**
	 * Get text2c
	 * @return text2c in upper case
	 */
	public String getText2c() {
		// text2c starts null, so this throws NullPointerException until setText2c sets a value.
		// Upper-casing uses the default locale.
		return this.text2c.toUpperCase();
	}

	/**
	 * Get ID service
	 * @return service ID
	 */
	public int getIdService() {
		return idService;
	}

	/**
	 * Is selected?
	 * @return is selected?
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set selection
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
