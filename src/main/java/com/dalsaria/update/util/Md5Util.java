/*
 * Digests a string's default-charset bytes with MessageDigest and returns the digest as lowercase
 * hex, or null if any exception occurs.
 */
package com.dalsaria.update.util;

import java.security.MessageDigest;

public class Md5Util {

	public static final String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("");

			mdInst.update(btInput);

			byte[] md = mdInst.digest();

			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte yields two hex digits, high nibble first, so 0xA7 becomes "a7". The &
				// 0xf drops the sign bits that >>> leaves after a negative byte widens to int.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
		}
		return null;
	}
}
