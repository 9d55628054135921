/*
 * Wraps Gson deserialization so that failures become null results instead of exceptions.
 */
package com.dalsaria.update.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	/**
	 * Returns null for null or "" input and whenever Gson throws, for example on malformed JSON or
	 * a type mismatch.
	 */
	public static<T> T fromJson(String json, Class<T> type, String dateFormat) {
		if (isEmpty(json)) {
			return null;
		}
		T t = null;
		try {
			final GsonBuilder builder = new GsonBuilder();
			final Gson gson = builder.create();
			t = gson.fromJson(json, type);
		} catch (Exception e) {
		}
		return t;
	}

	public static<T> T fromJson(String json, Class<T> type) {
		return fromJson(json, type, null);
	}

	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
