package com.zenvabex.sdkinteractivity.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AMServerCall
{  
	/**
	 * Posts the parameters form-encoded, or an empty body when null, and returns only the HTTP
	 * status code; the response body is not read.
	 */
	public static int callForStatusCode(String url, List<NameValuePair> parameters)
	{     
		HttpClient httpClient = new DefaultHttpClient();   
		HttpPost httpPost = new HttpPost(url);        
		HttpResponse response;       
		// Stays 500 when building the request, sending it or reading the status fails.
		int statusCode = 500;
		try
		{     
			if(parameters != null) httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			statusCode  = statusLine.getStatusCode();
		}        
		catch (Exception e)
		{  
		}       
		return statusCode;
	}
	/**
	 * Sends a GET and returns the whole response body as a string. Any failure returns
	 * "EXCEPTION::" followed by the exception message instead of throwing.
	 */
	public static String callGet(String url)
	{ 
		String response = "";  
		HttpClient httpClient = new DefaultHttpClient();   
		HttpGet httpGet = new HttpGet(url);
		try
		{
			HttpResponse resp = httpClient.execute(httpGet);  
			StringBuffer sb = new StringBuffer();  
			// The body is read in 512-byte chunks until end of stream, each chunk decoded to text
			// by itself with the platform default charset.
			InputStream inst = resp.getEntity().getContent();  
			int HttpResult =(int) resp.getEntity().getContentLength();  
			byte[] by = new byte[512];   
			for (;;) {    
				HttpResult = inst.read(by);
				if (-1 == HttpResult)
					break;   
				sb.append(new String(by, 0, HttpResult));   
			}  
			inst.close(); 
			return sb.toString();
		}catch(Exception e){response = "EXCEPTION::" + e.getMessage();} 
		return response; 
	} 

	/**
	 * Despite its name it sends a POST with form-encoded parameters; the body reading and
	 * "EXCEPTION::" fallback match callGet.
	 */
	public static String callGetWithParams(String url, List<NameValuePair> parameters)
	{     
		String response = "";  
		HttpClient httpClient = new DefaultHttpClient();   
		HttpPost httpPost = new HttpPost(url);

		try
		{     
			if(parameters != null) httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			HttpResponse resp = httpClient.execute(httpPost);  
			StringBuffer sb = new StringBuffer();  
			InputStream inst = resp.getEntity().getContent();  
			int HttpResult =(int) resp.getEntity().getContentLength();  
			byte[] by = new byte[512];   
			for (;;) {    
				HttpResult = inst.read(by);
				if (-1 == HttpResult)
					break;   
				sb.append(new String(by, 0, HttpResult));   
			}  
			inst.close(); 
			return sb.toString();
		}catch(Exception e){response = "EXCEPTION::" + e.getMessage();}       
		return response;
	}

	/**
	 * Posts two form fields: appkey from AMSetParameters and q, which carries the parameters
	 * joined behind a fixed prefix and encrypted by AMMCrypt as hex. For {"a" to "1"} the text
	 * "CLIC2Ca=1" is encrypted, hex-encoded and sent as q.
	 */
	public static String setCommonParamsPostCall(String url, Hashtable<String, String> parameters)
	{
		String textToEncrypted = "CLIC2C";
		String sortParams = "";
		AMMCrypt crypted = new AMMCrypt();

		if(parameters != null)
		{
			sortParams = textToEncrypted;
			// Pairs are joined in the Hashtable's enumeration order, which is unspecified, so the
			// same parameters may produce different plaintext.
			for (Enumeration<String> keys = parameters.keys() ; keys.hasMoreElements() ;)
			{
				String nextElement = keys.nextElement();
				sortParams += nextElement + "=" + parameters.get(nextElement) + "&";
			}
			// Drops the final character, the trailing '&' left by the loop.
			sortParams = sortParams.substring(0, sortParams.length()-1);
			try
			{
				// If encryption throws, the stack trace is printed and sortParams keeps its
				// unencrypted text.
				sortParams = AMMCrypt.bytesToHex(crypted.encrypt(sortParams));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else sortParams = textToEncrypted;

		String result = "";

		if(sortParams != null)
		{
			// With null parameters, q is the bare prefix, sent unencrypted.
			String appKey = AMSetParameters.getInstance().getAppKey();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("appkey", appKey));
			nameValuePairs.add(new BasicNameValuePair("q", sortParams));

			result = callGetWithParams(url, nameValuePairs);
		}

		return result;
	}

	/**
	 * Same form-encoded POST and body reading as callGetWithParams, with the same "EXCEPTION::"
	 * result on failure.
	 */
	public static String call(String url, List<NameValuePair> parameters)
	{     
		String response = "";  
		HttpClient httpClient = new DefaultHttpClient();   
		HttpPost httpPost = new HttpPost(url);
		try
		{    
			if(parameters != null) httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			HttpResponse resp = httpClient.execute(httpPost);  
			StringBuffer sb = new StringBuffer();  
			InputStream inst = resp.getEntity().getContent();  
			int HttpResult =(int) resp.getEntity().getContentLength();  
			byte[] by = new byte[512];   
			for (;;) {    
				HttpResult = inst.read(by);
				if (-1 == HttpResult)
					break;   
				sb.append(new String(by, 0, HttpResult));   
			}  
			inst.close(); 
			return sb.toString();
		}catch(Exception e){response = "EXCEPTION::" + e.getMessage();}       
		return response;
	}


}
