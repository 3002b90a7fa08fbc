/*
 * Encrypts and decrypts byte arrays with DES or Triple DES under a key stored in one static field.
 * setDESKey stores a key as given, while setKey expands a 16-byte key to the 24 bytes DESede
 * needs. getKey chooses the key type from the transformation string: one containing "DESede" gets
 * a DESede key, and anything else gets a single DES key. encrypt and decrypt set up a new Cipher
 * with that key and add an 8-byte IV only for "DESede/CBC". Failures are printed and yield null.
 * desPadding pads hex text, not bytes.
 */
package kr.co.cymetor.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDes {

	/**
	 * Either the raw array from setDESKey or the expanded 24 bytes from setKey. getKey reads it on
	 * every call.
	 */
	private static byte[] keyBytes = null;

	
	public static void setDESKey(byte[] key) {
		keyBytes = key;
	}
	
	
	// 16바이트 키를 K1K2K1 형태의 24바이트 키로 확장
	public static void setKey(byte[] key) {
		byte[] thripleKey = new byte[24];
		
		// key must have at least 16 bytes or arraycopy throws. Bytes 0..15 fill positions 0..15,
		// then bytes 0..7 fill 16..23, and anything past byte 16 is ignored.
		System.arraycopy(key, 0, thripleKey, 0, 16);
		System.arraycopy(key, 0, thripleKey, 16, 8);
		
		keyBytes = thripleKey;				
				
	}
	
	
	public static Key getKey(String padding) {
		
		Key key	= null;
		
		try {
			
			// For example "DESede/CBC/NoPadding" takes this branch, while "DES/ECB/NoPadding"
			// builds a single DES key. A null transformation throws inside the try.
			if ( padding.contains("DESede") ) {
				key = getKey2(keyBytes);
			} else {
				key = getKey1(keyBytes);
			}
			
		}	catch(Exception e) {
			e.printStackTrace();
		}
		
		// Null when the key spec cannot be built, for example with too few key bytes. The caller's
		// init then throws, and its catch returns null.
		return key;
	}
	
	
	// getting single des key
	public static Key getKey1(byte[] keyValue) throws Exception {
		
	    // Only the first 8 bytes are used, and a shorter array throws InvalidKeyException.
	    DESKeySpec desKeySpec = new DESKeySpec(keyValue);
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    Key key = keyFactory.generateSecret(desKeySpec);
	    
	    return key;
	}
	
	
	// getting triple des key
	public static Key getKey2(byte[] keyValue) throws Exception {
		// Needs at least 24 bytes, so a key stored through setDESKey must already be that long to
		// use DESede.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(keyValue);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key key = keyFactory.generateSecret(desKeySpec);
		
		return key;
	}
	
	
	public static byte[] encrypt(byte[] input, String padingValue){
		
		if( input == null || input.length == 0 ) return null;
			
		byte[] outputBytes1 = null;
			
		try {
			Cipher 	cipher = Cipher.getInstance(padingValue);
			
			// Only transformations containing "DESede/CBC" get the fixed IV. Other modes are
			// initialised without one.
			if(padingValue.contains("DESede/CBC")) {    // triple des 일 경우
		    	byte[] ivBytes 	  = new byte[]{0,0,0,0,0,0,0,0};
		    	IvParameterSpec  iv = new IvParameterSpec(ivBytes);
		    	cipher.init(Cipher.ENCRYPT_MODE, getKey(padingValue), iv);
		    } else {
		      cipher.init(Cipher.ENCRYPT_MODE, getKey(padingValue));
		    }
			
			outputBytes1 = cipher.doFinal(input);
				 
		} catch(Exception e) {
			e.printStackTrace();
	    }
		    
		return outputBytes1;
	}

  
	public static byte[] decrypt(byte [] codedID, String padingValue) {
		
		if (codedID == null || codedID.length == 0) return null;
			
		byte[] outputBytes2 = null;
			
		try{		
		      Cipher cipher = Cipher.getInstance(padingValue);
			      
			    // Mirrors the branch in encrypt, so both directions use the same IV for
			    // DESede/CBC.
			    if(!padingValue.contains("DESede/CBC")){
		    		cipher.init(Cipher.DECRYPT_MODE, getKey(padingValue));
		    		outputBytes2 = cipher.doFinal(codedID);
			    }else{
			    	byte[]   	ivBytes  = new byte[]{0,0,0,0,0,0,0,0};
					IvParameterSpec  ivSpec = new IvParameterSpec(ivBytes);
	
				    cipher.init(Cipher.DECRYPT_MODE, getKey(padingValue), ivSpec);
				    outputBytes2 = cipher.doFinal(codedID);
			    
			    }
				
		      
		    } catch(Exception e) {
		      e.printStackTrace();
		    }
		    
		    return outputBytes2;
	}
	
	
	
	// 0x80 을 붙인 뒤 8바이트 블록 단위가 되도록 0x00 으로 채운다
	public static String desPadding(String hexString) {
		
		hexString = hexString + "80";
		// Byte count of the hex text, assuming two hex characters per byte.
		int hexStringLen = hexString.length()/2;
		
		// The outer %8 turns a full block into zero padding. For example, "AABBCC" becomes
		// "AABBCC80", 4 bytes: (8-4)%8 = 4, so four "00" are added to reach 8 bytes. An 8-byte
		// result gets (8-0)%8 = 0.
		int padding = (8-(hexStringLen%8))%8;
		
		for (int i=0; i < padding; i++) {
			hexString = hexString + "00";
		}
		
		return hexString; 
	}
}
