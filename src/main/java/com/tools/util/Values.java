/*
 * Conversions from objects to strings and ints that accept null and fall back to an empty string
 * or a given default.
 */
package com.tools.util;

/** 对对象值进行处理。 */
public final class Values {
	/** 转换对象值到字符串，如果对象为空则返回空字符串。 */
	public static String toStringOrEmpty(Object obj) { return obj != null ? obj.toString() : ""; }

	/** 转换对象值到整型数，如果转换失败则返回默认值。 */
	public static int toIntOrDefault(Object obj, int defaultValue) {
		int result = defaultValue;

		if (obj != null) {
			// Parses the object's text, so Integer 5 gives 5, but Double 3.0 (text "3.0") or "12a"
			// gives the default.
			result = parseIntOrDefault(obj.toString(), defaultValue);
		}

		return result;
	}

	public static int parseIntOrDefault(String param, int defaultValue) {
		int result = defaultValue;

		try {
			result = Integer.parseInt(param);
		} catch (Exception ex) {}

		return result;
	}
}
