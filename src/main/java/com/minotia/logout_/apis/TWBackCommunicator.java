/*
 * Builds back-office REST requests for an Android app and turns the JSON replies into app-level
 * results. Each public operation appends a method name and its parameters to a "rest/?method=..."
 * URL, always including the device key and usually the current user id. doRequestToURL then
 * reparses that query string and sends it as a UTF-8 form POST to the "rest/" endpoint, returning
 * the parsed JSONObject or null. Registration and push calls wrap that object in a
 * TWBackOfficeMessage, mapping null to a connection error, and tracking calls go through
 * handlerComunication, which queues the URL in InterAppTionSDK while offline. getCoachesStats and
 * pushRegister issue direct GETs instead, and setUserId should run before calls that send uid, or
 * "-" is sent.
 */
package com.minotia.logout_.apis;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.models.TWCategory;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.models.TWModule;
import com.minotia.logout_.models.TWObject;
import com.minotia.logout_.structures.TWBackOfficeMessage;
import com.minotia.logout_.structures.TWFriend;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWBackCommunicator {
	
	private static final String TAG = "BACKOFFICE";
	private Context context = null;
	
	/**
	 * Set once in the constructor and sent as the device parameter of every request from this
	 * instance.
	 */
	private String deviceKey = "";
	/**
	 * Sent as uid by most calls; it stays "-" until setUserId replaces it.
	 */
	private String userId = "-";
	/**
	 * Base URL that always ends in "/", so every call appends "rest/..." directly.
	 */
	private String server_url = "";
	
	/**
	 * Upper bound on pushRegister attempts; the loop breaks on the fifth failure without sleeping
	 * again.
	 */
	private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay before the first pushRegister retry; a random 0–999 ms is added once, and the
     * delay then doubles per retry.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
	
	/**
	 * Shared by all instances and used only to jitter the pushRegister backoff.
	 */
	private static final Random random = new Random();
	
	/**
	 * TWBackCommunicator Constructor Receives the context
	 * @param requesContext - context from the requester
	 */
	public TWBackCommunicator(Context requesContext, String serverBaseUrl, int serverPort){
		
		this.context = requesContext;
	    this.server_url = "http://"+serverBaseUrl+":"+String.valueOf(serverPort)+"/";	    
		// The key is the digits 33 followed by the platform ANDROID_ID, so an id "abc" gives
		// "33abc".
		this.deviceKey = new StringBuilder().append(33).append(Settings.Secure.getString(requesContext.getContentResolver(), Settings.Secure.ANDROID_ID)).toString();
			
	}
	
	public TWBackOfficeMessage submitWithNoneUserOnBackOffice(){
		
		// Anonymous registration carries no credentials, only the device key and the fixed
		// application and platform values.
		String server_backoffice_url = server_url + "rest/?method=user_register";
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&type=anonymous&so=android",
	    		this.deviceKey
	    );
	    
	    // doRequestToURL returns null on any network or parse failure, and processRegisterResponse
	    // turns that null into the connection-error message.
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    return processRegisterResponse(json);
	}
	
	public TWBackOfficeMessage submitLoggedUserOnBackOfficeWithEmail(String email, String password){
		
		String server_backoffice_url = server_url + "rest/?method=user_login";
	    // Email and password are URL-encoded so that characters such as & or = cannot split the
	    // query; getQueryParams decodes them again before the POST.
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&type=email&email=%s&password=%s",
	    		this.deviceKey,
	    		encode(email), encode(password)
	    );
	    
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    return processRegisterResponse(json);
	    
	}
	
	public TWBackOfficeMessage registerNewUserOnBackOffice(String username, String email, String password){
		
		String server_backoffice_url = server_url + "rest/?method=user_register";
	    // Uses user_register rather than user_login, and sends the username as nombre alongside
	    // the encoded credentials.
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&type=email&email=%s&password=%s&nombre=%s&so=android",
	    		this.deviceKey,
	    		encode(email), encode(password), encode(username)
	    );
	    
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    return processRegisterResponse(json);
	    
	}
	
	public TWBackOfficeMessage registerFacebookUserOnBackOffice(String facebookId, String name){
		
		String server_backoffice_url = server_url + "rest/?method=user_register";
		// Only the name is passed through encode; the Facebook id is inserted as given.
		server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&type=facebook&idfacebook=%s&nombre=%s&so=android",
				this.deviceKey,facebookId, encode(name) );
		
		JSONObject json = doRequestToURL(server_backoffice_url);
		return processRegisterResponse(json);
		
	}
	public TWBackOfficeMessage registerTwitterUserOnBackOffice(String twitterId, String name){
		
		String server_backoffice_url = server_url + "rest/?method=user_register";
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&type=twitter&idtwitter=%s&nombre=%s&so=android",
	    		this.deviceKey,twitterId, encode(name)
	    );
	    
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    return processRegisterResponse(json);
	    
	}


	
	public TWBackOfficeMessage enableNotificationCommunicator(){
		
		String server_backoffice_url = this.server_url + "rest/?method=enablePush";
	    // The push toggles identify the user by the userId field, so setUserId must already hold
	    // the right user.
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s",
	    	    		this.deviceKey,
	    	    		this.userId
	    	    );
	    
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    // processRegisterResponsePush keeps only the reply's success flag and replaces its
	    // message.
	    return processRegisterResponsePush(json);
	    
	}
	
	public TWBackOfficeMessage disableNotificationCommunicator(){
		
		String server_backoffice_url = this.server_url + "rest/?method=disablePush";
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s",
	    	    		this.deviceKey,
	    	    		this.userId
	    	    );
	    
	    JSONObject json = doRequestToURL(server_backoffice_url);
	    return processRegisterResponsePush(json);
	}
	
	/**
	 * A value as the query carries it; getQueryParams decodes it back as typed.
	 */
	private static String encode(String value) {
		try {
			// String.valueOf turns a null argument into the text "null" before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch marks an
			// impossible state rather than a recoverable error.
			throw new AssertionError(e);
		}
	}

	public static Map<String, List<String>> getQueryParams(String url) {
	    try {
	        Map<String, List<String>> params = new HashMap<String, List<String>>();
	        // Only the text between the first and second '?' is read; a URL without '?' yields an
	        // empty map.
	        String[] urlParts = url.split("\\?");
	        if (urlParts.length > 1) {
	            String query = urlParts[1];
	            for (String param : query.split("&")) {
	                // Only the first two pieces of each pair are used, so values that may contain
	                // '=' must be encoded, which turns '=' into %3D.
	                String[] pair = param.split("=");
	                String key = URLDecoder.decode(pair[0], "UTF-8");
	                // A parameter written without '=' maps to the empty string.
	                String value = "";
	                if (pair.length > 1) {
	                    value = URLDecoder.decode(pair[1], "UTF-8");
	                }

	                // Repeated keys keep every value in order: "?a=1&a=2&b" gives {a:[1,2],
	                // b:[""]}.
	                List<String> values = params.get(key);
	                if (values == null) {
	                    values = new ArrayList<String>();
	                    params.put(key, values);
	                }
	                values.add(value);
	            }
	        }

	        return params;
	    } catch (UnsupportedEncodingException ex) {
	        throw new AssertionError(ex);
	    }
	}
	
	/**
	 * Sends the query parameters of the given URL as a form POST to the "rest/" endpoint.
	 */
	public JSONObject doRequestToURL(String url){
		
		// Masks the password by replacing everything after "password=" up to the next '&'.
		Log.d(TAG, "URL request: " + url.replaceAll("password=[^&]*", "password=***"));
        HttpClient httpClient = getHttpClient();
        
        // The request always goes to server_url + "rest/"; the incoming URL only supplies
        // parameters, including method.
        HttpPost httppost = new HttpPost(this.server_url + "rest/");
	        
            // For example ".../rest/?method=invite&uid=7" becomes the form fields method=invite
            // and uid=7.
            Map<String, List<String>> queryParams = getQueryParams(url);
                        
            Iterator<Map.Entry<String, List<String>>> paramIterator = queryParams.entrySet().iterator(); 
            List<NameValuePair> params = new ArrayList<NameValuePair>(queryParams.size());
            
            // Only the first value of each key is sent, and HashMap iteration means the fields go
            // out in no fixed order.
            while(paramIterator.hasNext()){                
                Map.Entry entry = (Map.Entry) paramIterator.next();
                List<String> values = new ArrayList<String>();           
                values.addAll((Collection<? extends String>) entry.getValue());
                                
                params.add(new BasicNameValuePair(entry.getKey().toString(), values.get(0).toString()));
                // Logs each key with its whole value list, showing *** instead of the password.
                Log.e("SEND POST ", entry.getKey()+" : "+("password".equals(entry.getKey()) ? "***" : entry.getValue()));
            }
                        
            try {
            	httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        
	        JSONObject jsonResponse = null;
			
        	try {
        		
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity respEntity = response.getEntity();
				// A non-200 status is only logged; the body is still parsed, so a non-JSON error
				// page ends in a JSONException and a null result.
				int statusCode = response.getStatusLine().getStatusCode();
				
	            Log.d(TAG, "GET status code: " + statusCode);
	            
	            if (statusCode != 200) {
	                Log.d(TAG, "Unknown error");
	            }
	            
	            if (respEntity != null) {
	                // EntityUtils to get the response content
	                String content =  EntityUtils.toString(respEntity);
	                // The body must be a JSON object; an array or plain text reply also leaves
	                // jsonResponse null.
	                jsonResponse = new JSONObject(content);
	                
	            }

			} catch (ClientProtocolException e) {
			    Log.d("DEBUG", "exception Protocol HTTP");
			    e.printStackTrace();
			} catch (IOException e) {
			    Log.d("DEBUG", "IO exception");
			    e.printStackTrace();
			} catch (JSONException e) {
			    Log.d("DEBUG", "JSON exception");
			    e.printStackTrace();
			} finally {
		    	// Each call creates its own client, so its connection manager is shut down here
		    	// whether the request succeeded or threw.
		    	httpClient.getConnectionManager().shutdown();
		    }
        	
			// null covers no connection, no body and an unparseable body alike; callers treat it
			// as failure.
			return jsonResponse;
	}

	/**
	 * Carries the reply's "success" flag, which optBoolean reads as false when absent, together
	 * with its "message" object converted to a map.
	 */
	private TWBackOfficeMessage processRegisterResponse(JSONObject json) {
		
		TWBackOfficeMessage message = new TWBackOfficeMessage();
		
		if (json != null){
			
		    boolean successResponse = json.optBoolean("success");
		    JSONObject jsonMessage = json.optJSONObject("message");
		    Map<String, Object> map = jsonToMap(jsonMessage);
		    
		    message = new TWBackOfficeMessage(successResponse, map);
		    
		} else {
		    message = createNoInternetError();
		}
		return message;
	}
	
	/**
	 * Only the success flag comes from the server; the map is always the fixed
	 * {"message":"success"} whatever the reply contained.
	 */
	private TWBackOfficeMessage processRegisterResponsePush(JSONObject json) {
	    
		TWBackOfficeMessage message = new TWBackOfficeMessage();
		
		if (json != null){
		    
			boolean successResponse = json.optBoolean("success");
		    JSONObject jsonMessage = new JSONObject();
		    try {
				jsonMessage.put("message", "success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    Map<String, Object> map = jsonToMap(jsonMessage);
		    
		    message = new TWBackOfficeMessage(successResponse, map);
		    
		} else {
		    message = createNoInternetError();
		}
		return message;
	}
	
	/**
	 * Round-trips through JSON text so Gson builds a plain map; with the raw Map type, Gson's
	 * default handling yields nested maps, lists and Double numbers.
	 */
	private Map<String, Object> jsonToMap(JSONObject json){
		
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		map = gson.fromJson(json.toString(), map.getClass());	
		return map;
	}

	/**
	 * Builds a GET for the full URL with the User-Agent header applied.
	 */
	private HttpGet getHttpGetRequest(String operationURL) {
		HttpGet getRequest = new HttpGet(operationURL);

		setHeaders(getRequest);
		return getRequest;
	} 
	
	private HttpPost getHttpPostRequest(String operationURL, HttpEntity entity) {
		HttpPost postRequest = new HttpPost(operationURL);

		setHeaders(postRequest);
		postRequest.setEntity(entity);
		return postRequest;
	}
	
	private void setHeaders(HttpRequestBase request) {
		// Uses the platform's http.agent system property as the User-Agent value.
		request.setHeader("User-Agent", System.getProperty("http.agent"));
	}
	
	/**
	 * Fallback used when no JSON arrived: success is false, and the user-facing text is stored
	 * under "error".
	 */
	private TWBackOfficeMessage createNoInternetError() {
		
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("error", "Problemas de conexion. Intentelo de nuevo");
		return new TWBackOfficeMessage(false, content);
	}
	
	public void setUserId(String userId){
		// Affects only URLs built after this call; URLs already queued keep the uid they were
		// formatted with.
		this.userId = userId;
	}
	
	public JSONObject initialJSON(String profile){
		
		String server_backoffice_url = this.server_url + "rest/?method=json_eventos2";
	    
		server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s",
	    		this.deviceKey,
	    		this.userId);
		// The profile parameter is added only when profile is non-null, and it is appended without
		// encoding.
		if(profile!=null)
			server_backoffice_url = server_backoffice_url.concat(String.format("&profile=%s",profile));
	    
	    return doRequestToURL(server_backoffice_url);
	    
	}
	
	public JSONObject moduleResponse(int moduleId)
	{
		String server_backoffice_url=this.server_url+"rest/?method=get_module_config";
		// %d formats the numeric module id, while the device key and user id go in as text.
		server_backoffice_url=server_backoffice_url+String.format("&device=%s&aplicacion=33&module=%d&uid=%s",
				this.deviceKey,
				moduleId,
				this.userId);
		return doRequestToURL(server_backoffice_url);
	}
	
	/**
	 * Every call returns a new client with 8 s connect and read timeouts; doRequestToURL and
	 * doRequestWithoutResponse shut theirs down after use.
	 */
	private HttpClient getHttpClient() {
        
	    HttpParams httpParameters = new BasicHttpParams();
	    // Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used.
	    int timeoutConnection = 8000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT)
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = 8000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    return new DefaultHttpClient(httpParameters);
	}
	
	
	/**
	 * Saves an event on back office
	 * @param object
	 */
	public void objectDidSave(TWObject object) {
		
		String server_backoffice_url = this.server_url + "rest/?method=json_guardado";
	    
		server_backoffice_url = server_backoffice_url + String.format("&device=%s&idEvento=%s&aplicacion=33&uid=%s",
	    		this.deviceKey,
	    		object._id,
	    		this.userId);
	    
	    // handlerComunication either sends the request now or queues it; the reply is discarded
	    // either way.
	    handlerComunication(server_backoffice_url);
		
	}

	
	public void objectDidView(TWObject object) {
		
		String server_backoffice_url = "";
	    
	    // The method name depends on the concrete type, and for any TWObject other than the three
	    // checked here the URL stays empty and is still passed on.
	    if (object instanceof TWEvent){
	    	server_backoffice_url = this.server_url + "rest/?method=json_visualizado";
		    
	    	server_backoffice_url = server_backoffice_url + String.format("&device=%s&idEvento=%s&aplicacion=33&uid=%s",
		    		this.deviceKey,
		    		object._id,
		    		this.userId);
	    	
	    }
	    else if (object instanceof TWModule){
	    	
	    	server_backoffice_url = this.server_url + "rest/?method=json_visualizado_modulo";
		    
	    	// Modules and categories format _id with %d, which requires an integral value, whereas
	    	// events use %s.
	    	server_backoffice_url = server_backoffice_url + String.format("&device=%s&module=%d&aplicacion=33&uid=%s",
		    		this.deviceKey,
		    		object._id,
		    		this.userId);
	    	
	    }
	    else if (object instanceof TWCategory){
	    	
	    	server_backoffice_url = this.server_url + "rest/?method=json_visualizado_categoria";
		    
	    	server_backoffice_url = server_backoffice_url + String.format("&device=%s&category=%d&aplicacion=33&uid=%s",
		    		this.deviceKey,
		    		object._id,
		    		this.userId);
	    	
	    }
	    
	    handlerComunication(server_backoffice_url);
		
	}
	
	 public void objectDidDelete(TWObject object){
		 
		 String server_backoffice_url = this.server_url + "rest/?method=json_elimina_evento";
		    
		 server_backoffice_url = server_backoffice_url + String.format("&device=%s&idEvento=%s&aplicacion=33&uid=%s",
		    		this.deviceKey,
		    		object._id,
		    		this.userId);
		    
		 // Like the other tracking calls, it works offline by queuing the URL.
		 handlerComunication(server_backoffice_url);
		 
	 }
	 
	 public void objectDidShare(TWObject object, Constants.EventSharedType currentType){
		 
		 String server_backoffice_url = this.server_url + "rest/?method=json_compartido";
		    
		 // TipoCompartido carries the numeric value of the share type, formatted with %d.
		 server_backoffice_url = server_backoffice_url + String.format("&device=%s&idEvento=%s&aplicacion=33&TipoCompartido=%d&uid=%s",
		    		this.deviceKey,
		    		object._id,
		    		currentType.getValue(),
		    		this.userId);
		    
		 handlerComunication(server_backoffice_url);
		 
	 }
	
	/**
	 * Sends the request now when online, otherwise queues it for later.
	 * @param url
	 */
	public void handlerComunication(String url){
		
		// The connectivity check happens at call time, so a request can still fail afterwards
		// inside doRequestToURL, which logs it and returns null.
		if (InterAppTionSDK.hasInternet() == true){
			doRequestToURL(url);
			
		} 
		else {
			// The complete URL is stored, so a replayed request carries the device key and uid
			// current at this moment.
			InterAppTionSDK.storeURLToQueueBackEndComunications(url);
			Log.d(TAG,"pending task: " + url);
		}
	}

	
	public void submitFacebookFriends(final String userId, ArrayList<String> facebookFriendsIds){
		
		String friendsIds = "";
		
		// Joins the ids with commas, so ["11","22"] becomes "11,22"; an empty list sends an empty
		// friends value.
		for (int i = 0; i < facebookFriendsIds.size(); i++){
			
			if(i > 0)
				friendsIds = friendsIds.concat(",");
			
			friendsIds = friendsIds.concat(facebookFriendsIds.get(i));
			
		}
		
		// Uses the userId argument rather than the field, and the ids go in unencoded.
		final String url = this.server_url + "rest/?method=saveFacebookFriends"
				+ String.format("&uid=%s&aplicacion=33&device=%s&friends=%s",
				userId, deviceKey, friendsIds);

		
		// Runs on a new thread so the caller is not blocked; the reply is discarded and failures
		// are only logged.
		Thread communicateThread = new Thread() {

	        public void run() {
	        	doRequestToURL(url);
	        }
	    };
	    communicateThread.start();

	}
	
	
	public ArrayList<TWFriend> getFriends(String userId) {
		
		ArrayList<TWFriend> friends = new ArrayList<TWFriend>();
		
		String url_friends = this.server_url + "rest/?method=getFriends";
		
		// The uid sent comes from InterAppTionSDK.activeUserId(); the userId argument is not used.
		url_friends = url_friends.concat(String.format("&uid=%s&aplicacion=33&device=%s",
				InterAppTionSDK.activeUserId(), deviceKey));
		
		
		JSONObject responseJson = doRequestToURL(url_friends);
		
		// A null reply or a missing "friends" array yields an empty list rather than null.
		JSONArray friendsArrayJson = responseJson != null ? responseJson.optJSONArray("friends") : null;
		
		for (int i = 0; friendsArrayJson != null && i < friendsArrayJson.length(); i++){
			
			JSONObject friendJson = friendsArrayJson.optJSONObject(i);
			// optString returns "" for missing fields, so every entry still becomes a TWFriend.
			String appId = friendJson.optString("uid");
			String name = friendJson.optString("nombre");
			TWFriend friend = new TWFriend(appId, name);
			
			friends.add(friend);
			
		}
		
		return friends;
		
	}
	
	public void inviteFriendByEmail(String userId, String email){
		
		
		String url_invite = this.server_url + "rest/?method=invite";
		
		url_invite = url_invite.concat(String.format("&uid=%s&aplicacion=33&device=%s&email=%s",
				userId, deviceKey, encode(email)));
		
		doRequestToURL(url_invite);
		
	}

	/**
	 * Unlike most calls, sends a GET to the full URL and expects the body to be a top-level JSON
	 * array.
	 */
	public JSONArray getCoachesStats(Integer[] coaches) {
			
		JSONArray jsonResponse = null;
		
		String coachesString = "";
		
		// Joins the ids with commas, so {3, 8} gives "3,8"; a null element becomes the text
		// "null".
		for (int i = 0; i < coaches.length; i++){
			
			if(i > 0)
				coachesString = coachesString.concat(",");
			
			coachesString = coachesString.concat(String.valueOf(coaches[i]));
			
		}
		
	    String server_backoffice_url  = this.server_url + "rest/?method=giveMeStatics";
	    
	    server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s&coachesIDs=%s",
	    		this.deviceKey,
	    		this.userId,
	    		coachesString);
	    
	    try {
			
	    	Log.d(TAG, "URL request: " + server_backoffice_url);
			HttpClient httpClient = getHttpClient();
			HttpGet httpRequest = getHttpGetRequest(server_backoffice_url);
			HttpResponse httpResponse = null;
            
			httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "GET status code: " + statusCode);
            
            if (statusCode != 200) {
                Log.d(TAG, "Unknown error");
            }
			
            if (httpResponse.getEntity() != null) {
            	
                String responseStr = EntityUtils.toString(httpResponse.getEntity());
                
                jsonResponse = new JSONArray(responseStr);
             
            }
			
			
		} catch (Exception e) {
			
			// Any failure, including a non-array body, is printed and the method returns null.
			e.printStackTrace();
			
		}
	    
		return jsonResponse;
		
	}
	
	public void voteCoach(int coachId, int statId){
		
		String server_backoffice_url  = this.server_url + "rest/?method=submitStatsItem";
	    
		// %s with int arguments prints their decimal values.
		server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s&coach=%s&statsItem=%s",
	    		this.deviceKey,
	    		this.userId,
	    		coachId,
	    		statId);
	    
	    doRequestToURL(server_backoffice_url);
		
	}

	public JSONObject getCoach(int coachId) {
		
		String server_backoffice_url  = this.server_url + "rest/?method=giveMeCoaches";
	    
		// A single coach id goes into coachesIDs, and the reply must be a JSON object because it
		// goes through doRequestToURL.
		server_backoffice_url = server_backoffice_url + String.format("&device=%s&aplicacion=33&uid=%s&coachesIDs=%s",
	    		this.deviceKey,
	    		this.userId,
	    		coachId);
	    
		return doRequestToURL(server_backoffice_url);
		
	}
	
	/**
     * Register this account/device pair within the server.
     * @param context
     * @param regId 
     * 
     */
    public void pushRegister(Context context, String regId) {
        
        // register URL
        String serverUrl = this.server_url + "rest/?method=json_push_token";
    
        // The registration id is inserted without encoding.
        serverUrl = serverUrl + String.format("&device=%s&token=%s&aplicacion=33&uid=%s",
	    		this.deviceKey,
	    		regId,
	    		this.userId);
        
        Log.i(TAG, "registering device (regId = " + regId + ")");
 
        // For example, a jitter of 500 gives sleeps of 2500, 5000, 10000 and 20000 ms between the
        // five attempts, about 37.5 s in all.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
 
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
 
            Log.d(TAG, "Attempt #" + i + " to register");
            
            try {
            	
                // Only an IOException causes a retry; any reply from the server counts as success,
                // whatever its status code.
                doRequestWithoutResponse(serverUrl); //TODO: handle error response
 
                // Records with GCMRegistrar that the server now holds this registration, so it is
                // set only after a request completes.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return;
 
            } catch (IOException e) {
                String errorOnRegister = "Failed to register on attempt " + i + ":" + e;
 
                Log.e(TAG, errorOnRegister);
                
                // No sleep follows the final failure, and the method returns without marking the
                // registration.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                	
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    
                    Thread.sleep(backoff);
                    
                    // increase backoff exponentially
                    backoff *= 2;
                    
                } catch (InterruptedException e1) {
                	
                	String threadNotif = "Thread interrupted: abort remaining retries!";
                    Log.d(TAG, threadNotif);
                    
                    // Restores the interrupt flag so that code further up the stack can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    
                    return; //TODO: handle error response
                }
            }
            
        }
       
    }
    
    
    /**
     * Issue a GET request to the server, ignoring the response body.
     * 
     * @param server_backoffice_url
     *            GET address.
     * 
     * @throws IOException
     *             propagated from GET.
     */
    private void doRequestWithoutResponse(String server_backoffice_url) throws IOException {
    	
    	// only validates the URL
    	try {
			// A malformed URL becomes an IllegalArgumentException, which pushRegister does not
			// catch, so it ends the retry loop at once.
			new URL(server_backoffice_url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + server_backoffice_url);
		}
    	
        
		Log.d(TAG, "URL request: " + server_backoffice_url);
		HttpClient httpClient = getHttpClient();
        try {
        	
			HttpGet httpRequest = getHttpGetRequest(server_backoffice_url);
            
			HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "GET status code: " + statusCode);
            
            // A non-200 status is only logged and does not throw, which is why pushRegister counts
            // it as success.
            if (statusCode != 200) {
                Log.d(TAG, "Unknown error");
            }
            
		} finally {
			// Runs even when execute throws, so the IOException reaches pushRegister only after
			// the connections are released.
			httpClient.getConnectionManager().shutdown();
		}
    	
    }


}
