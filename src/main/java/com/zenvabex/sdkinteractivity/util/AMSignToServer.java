/*
 * Computes, once in the constructor, a request signature: the current GMT time, a fixed salt and a
 * device id are concatenated and hashed with MD5. The getters expose the time stamp, device id and
 * signature that were sent together; the setters replace single values without recomputing the
 * signature.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AMSignToServer {

	private String sign = "";
	private String timeStamp = "";
	private String uuid = "";
	private String signSalt = "SIGN_SALT_PLACEHOLDER";
	private Context context;
	
	public AMSignToServer(Context c) {
		
		this.context = c;
		
		// Day, month and four-digit year, then an underscore and 24-hour time, always in GMT, so
		// devices in different zones produce the same text for the same instant.
		SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyyyy_HH:mm:ss");
		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date nowDate = new Date();
		timeStamp = sdfDate.format(nowDate);
		
		TelephonyManager telephonyManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			this.uuid = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			this.uuid = null;
		}
		// Without telephony, or without the permission to read its id, the Android id stands in.
		if (this.uuid == null)
			this.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The order is time stamp, then salt, then device id; the hash covers this exact
		// concatenation, converted to bytes with the platform default charset.
		sign = timeStamp + signSalt + uuid;

		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(sign.getBytes());
			 // BigInteger drops leading zero bytes, so the %032X format pads back to 32 uppercase
			 // hex digits. If MD5 is unavailable, sign stays the unhashed concatenation.
			 sign = String.format("%1$032X", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		 
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
