/*
 * Encrypts and decrypts strings with AES in CBC mode, using a fixed IV and a key read from the
 * AMSetParameters singleton when the object is built. Plaintext is first padded with spaces to a
 * block boundary and then receives PKCS5 padding. Encrypted bytes are meant to travel as lowercase
 * hex through bytesToHex, and decrypt expects that hex form back. encryptParams builds a prefixed
 * query-style string from AMSignToServer values before encrypting it. The one Cipher instance is
 * re-initialised on each call, so an instance should not be shared across threads.
 */
package com.zenvabex.sdkinteractivity.util;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AMMCrypt {
	private Cipher cipher;
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	private String ivText = "fedcba9876543210";
	private String signPrefix = "CLIC2C";
	private String secretKey = "";
	
	private Context context;
	
	public AMMCrypt()
	{
		constructorValues();
	}
	public AMMCrypt(Context context)
	{
		this.context = context;
		constructorValues();
	}
	
	private void constructorValues(){
		// The IV is the raw bytes of ivText; CBC requires it to be exactly one 16-byte block.
		ivSpec = new IvParameterSpec(ivText.getBytes());
		
		// The key is captured once here; later changes in AMSetParameters do not reach an existing
		// instance.
		secretKey = AMSetParameters.getInstance().getScretKey();
		keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
		
		try {
			// If this lookup fails, cipher stays null and each later encrypt or decrypt throws
			// with its "[encrypt]" or "[decrypt]" prefix.
			cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rejects null or empty text up front; any failure in init, padding or doFinal is rethrown as
	 * a plain Exception whose message starts with "[encrypt]".
	 */
	public byte[] encrypt(String text) throws Exception
	{
		if(text == null || text.length() == 0)
			throw new Exception("Empty string");
		byte [] encrypted;
		try {
			cipher.init(Cipher.ENCRYPT_MODE,keySpec, ivSpec);
			// Space padding is applied before PKCS5 padding, so the ciphertext is always at least
			// one block longer than the padded text.
			text = padString(text);
			encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
		return encrypted;
	}
	
	/**
	 * Encrypts "userid=0&time=...&phone=...&s=..." behind signPrefix, with the time, uuid and sign
	 * taken from an AMSignToServer built with this object's context.
	 */
	public byte[] encryptParams() throws Exception
	{
		AMSignToServer signToServer = new AMSignToServer(context);
		String plaintext = signPrefix;
		plaintext += "userid=0&";
		plaintext += "time=" + signToServer.getTimeStamp()+ "&";
		plaintext += "phone=" + signToServer.getUuid() + "&";
		plaintext += "s=" + signToServer.getSign();
		
		if(plaintext == null || plaintext.length() == 0)
			throw new Exception("Empty string");
		byte [] encrypted;
		try {
			cipher.init(Cipher.ENCRYPT_MODE,keySpec, ivSpec);
			plaintext = padString(plaintext);
			encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
		return encrypted;
	}

	/**
	 * Takes hex text, not raw bytes; trailing pad spaces from encryption are still present in the
	 * returned string.
	 */
	public String decrypt(String code) throws Exception
	{
		if(code == null || code.length() == 0)
			throw new Exception("Empty string");
		byte [] decrypted;
		try {
			cipher.init(Cipher.DECRYPT_MODE,keySpec, ivSpec);
			// Hex text shorter than two characters makes hexToBytes return null, which makes
			// doFinal fail and surfaces as a "[decrypt]" exception.
			decrypted = cipher.doFinal(hexToBytes(code));
			return new String(decrypted,"UTF-8");
		} catch (Exception e)
		{
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}


	/**
	 * Writes each byte as two lowercase hex digits, so byte 10 becomes "0a" and byte -1 becomes
	 * "ff"; null input returns null.
	 */
	public static String bytesToHex(byte[] data) {
		if (data==null) {
			return null;
		} else {
			int len = data.length;
			String str = "";
			for (int i=0; i<len; i++) {
				// Masking with 0xFF treats the byte as unsigned; values under 16 get a leading
				// zero to keep the width at two.
				if ((data[i]&0xFF)<16)
					str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
				else
					str = str + java.lang.Integer.toHexString(data[i]&0xFF);
			}
			return str;
		}
	}

	/**
	 * Inverse of bytesToHex: "0aff" becomes {10, -1}. Input under two characters returns null, an
	 * odd last character is dropped, and non-hex pairs throw NumberFormatException.
	 */
	public static byte[] hexToBytes(String code) {
		byte [] code2=null;
		if (code!=null && code.length()>=2)
		{
			code2=new byte[code.length()/2];
			for (int i=0; i<code.length()/2; i++) {
				// Parsing gives 0 to 255, and the cast wraps values above 127 to negative bytes.
				code2[i]=(byte )Integer.parseInt(code.substring(i*2, (i*2)+2), 16);
			}
		}
		return code2;
	}

	/**
	 * Appends 1 to 16 spaces so the length becomes a multiple of 16; a length already on a
	 * boundary still gets a full 16.
	 */
	private static String padString(String source)
	{
		char paddingChar = ' ';
		int size = 16;
		// For a 20-character source, x is 4 and padLength is 12, giving 32 characters. The count
		// is in chars, not UTF-8 bytes.
		int x = source.length() % size;
		int padLength = size - x;

		for (int i = 0; i < padLength; i++)
		{
			source += paddingChar;
		}

		return source;
	}
}
