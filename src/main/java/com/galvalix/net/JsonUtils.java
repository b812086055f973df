/*
 * Reads one typed value from a JSON object string. Every helper parses the text again per call. On
 * any exception, such as malformed text, null input, a missing key or a wrong type, it prints the
 * stack trace and returns its fallback: the given default, 0, false or null.
 */
package com.galvalix.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json工具类
 */
public final class JsonUtils {
	public static String getString3(String json, String key, String def) {
		String ret = def;
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			ret = obj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getInt2(String json, String key, int def) {
		int ret = def;
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			ret = obj.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static float getFloat(String json, String key) {
		float ret = 0.0f;
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			ret = (float) obj.getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns a boxed Double that is never null, with 0.0 on failure.
	 */
	public static Double getDouble(String json, String key) {
		double ret = 0.0;
		try {
			ret = new JSONObject(json).getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean getBoolean2(String json, String key) {
		boolean ret = false;
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			ret = obj.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Unlike the other helpers, failure yields null, so callers must check.
	 */
	public static JSONArray getJsonArray(String json, String key) {
		try {
			return new JSONObject(json).getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
