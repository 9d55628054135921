/*
 * Applies DES in CBC mode with PKCS5 padding, carried as Base64 text. decrypt Base64-decodes its
 * input and then deciphers it, while encrypt and encryptBytes cipher bytes and then Base64-encode
 * the result. The fixed KEY string supplies both the key bytes and the initialisation vector, so
 * both directions must use it for data to round-trip.
 */
package com.dalsaria.update.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    
	private static final String KEY = "n0rs4v4n";

	private final static String ALGORITHM = "DES/CBC/PKCS5Padding";
	
	public static String decrypt(String encryptedData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data64 = Base64Codec.decode(encryptedData);
		// cipher.init rejects an IV whose length differs from the eight-byte DES block.
		IvParameterSpec iv = new IvParameterSpec(KEY.getBytes());
		SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] data = cipher.doFinal(data64);
		// The plaintext bytes become a String through the platform default charset, matching
		// encrypt's use of getBytes.
		return new String(data);
	}

	public static String encrypt(String text) throws Exception {
		return encryptBytes(KEY, text.getBytes());
	}
	
	public static String encryptBytes( String key, byte[] clearTextBytes ) throws Exception {
	    try {
	    	// The key material comes from the key argument, but the IV always comes from KEY, so a
	    	// different key is still paired with this class's IV.
	    	DESKeySpec keySpec = new DESKeySpec(key.getBytes());
	        SecretKey sk = SecretKeyFactory.getInstance ("DES").generateSecret(keySpec);
	        Cipher cipher = Cipher.getInstance(ALGORITHM);
	    	IvParameterSpec iv = new IvParameterSpec(KEY.getBytes());
	        cipher.init(Cipher.ENCRYPT_MODE, sk, iv);
	        byte[] encryptedText = cipher.doFinal(clearTextBytes);
	        return Base64Codec.encode( encryptedText );
	    }
	    catch( Exception e ) {
	        // Any failure, including a key shorter than DESKeySpec accepts, is rethrown as a plain
	        // Exception with the original as its cause.
	        throw new Exception( e );
	    }
	}	
	
}
