/*
 * Encrypts and decrypts byte arrays with AES, using one key held in a static field that every
 * caller shares. setKey must run before any cipher call, because getKey wraps whatever bytes are
 * stored at that moment. Each operation creates a Cipher for the transformation string the caller
 * passes, initialises it with that key and runs doFinal in one step. encryptToString also passes
 * the result to Base64.encode. Exceptions are printed and swallowed, so callers get an empty
 * string or null instead.
 */
package kr.co.cymetor.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 암호화/복호화 유틸리티. 키는 setKey 로 미리 설정해야 한다.
 */
public class AES {	
	/**
	 * Holds the reference passed to setKey, so later changes to the caller's array show up in
	 * every key built afterwards.
	 */
	private static byte[] keyBytes = null;

	public static void setKey(byte[] key) {
		keyBytes = key;
	}
	
	/**
     * 설정된 키값(setKey)을 이용하여, 키 생성
     * @return SecretKey
     */
	public static Key getKey() {
		// Built fresh on each call, so a setKey between calls takes effect at once. A null
		// keyBytes makes this constructor throw, and the callers' catch blocks absorb that.
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		return key;
	}
	
	public static String encryptToString(byte[] input, String padingValue) {
		
		// Empty input returns "" without creating a Cipher.
		if( input == null || input.length == 0 ) return "";
		
		String  outputStr  = "";
		
	    Cipher 		cipher = null;
	    try {
	      cipher = Cipher.getInstance(padingValue);
	      cipher.init(Cipher.ENCRYPT_MODE, getKey());
	      
	      byte[] outputBytes = cipher.doFinal(input);
	      outputStr = Base64.encode(outputBytes);
	    }catch(Exception e) {
    	  e.printStackTrace();
	    }
	    
	    // Still "" when getInstance, init or doFinal throws, so an empty result can mean either
	    // empty input or failure.
	    return outputStr;
  }
	
	
	public static byte[] encrypt(byte[] input, String padingValue) {
		
		// Null here, and null again on failure, so callers cannot tell the two apart.
		if( input == null || input.length == 0 ) return null;
		
		byte[] output = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(padingValue);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			
			output = cipher.doFinal(input);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
  
	
	public static byte[] decrypt(byte[] input, String padingValue) {
		
		// Same contract as encrypt: null for empty input and null when decryption throws.
		if( input == null || input.length == 0 ) return null;
		
		byte[] 		output = null;
		Cipher		cipher = null;
			
		try{		
		    cipher = Cipher.getInstance(padingValue);
		    
        	cipher.init(Cipher.DECRYPT_MODE, getKey());
	             output = cipher.doFinal(input);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
  
}
