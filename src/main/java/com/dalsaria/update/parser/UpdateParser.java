/*
 * Turns an encrypted server response into an ApkInfo. parse passes the text to parseInfo, which
 * first decrypts it with DesCipher and then maps the resulting JSON onto ApkInfo through GsonUtil.
 * Any cipher failure propagates to the caller as one of the declared checked exceptions.
 */
package com.dalsaria.update.parser;

import com.dalsaria.update.bean.ApkInfo;
import com.dalsaria.update.util.DesCipher;
import com.dalsaria.update.util.GsonUtil;
import com.dalsaria.www.okhttp.parser.BaseParser;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UpdateParser extends BaseParser {

	@Override
	public Object parse(String result) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return parseInfo(result);
	}
	
	public ApkInfo parseInfo(String result) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		result= DesCipher.decrypt(result);
		// GsonUtil returns null for an empty decrypted string or for JSON it cannot map, so
		// callers must handle a null ApkInfo.
		return GsonUtil.fromJson(result, ApkInfo.class);
	}
	
}
