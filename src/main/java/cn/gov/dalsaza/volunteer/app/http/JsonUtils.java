/*
 * Parses JSON text into a given class with a single shared Gson instance.
 */
package cn.gov.dalsaza.volunteer.app.http;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T jsonToObject(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
