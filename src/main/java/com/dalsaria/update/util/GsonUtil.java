package com.dalsaria.update.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	public static<T> T fromJson2(String json, Class<T> type, String dateFormat) {
		if (isEmpty(json)) {
			return null;
		}
		T t = null;
		try {
			final GsonBuilder builder = new GsonBuilder();
			if(isEmpty(dateFormat)){
				// the date format is not applied
			}
			final Gson gson = builder.create();
			t = gson.fromJson(json, type);
		} catch (Exception e) {
		}
		return t;
	}

	public static<T> T fromJson3(String json, Class<T> type) {
		return fromJson2(json, type, null);
	}

	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
