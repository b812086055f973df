/*
 * Reads one query parameter from a URL, and appends integer parameters to a URL or to a bare query
 * string.
 */
package com.tools.util;

/** URL参数操作器。 */
public final class UrlParams {
	/** 在指定的URL中获取指定名称的查询用的参数值。 */
	public static String getQueryParam(String url, String paramName) {
		String result = "";

		String queryStr = "";

		if (url != null && url.length() > 0) {
			// Only the text between the first and second "?" is treated as the query.
			String[] arr = url.trim().split("[?]");
			if (arr.length > 1) {
				queryStr = arr[1];
			}
		}

		if (queryStr != null && queryStr.length() > 0) {
			String[] arr;
			String[] pair;
			if (paramName != null && paramName.length() > 0) {
				arr = queryStr.split("[&]");
				for (int i = 0; i < arr.length; i++) {
					pair = arr[i].split("[=]");
					// Returns the first exact-name match without URL decoding: for "p?a=1&b=2" and
					// "b" it gives "2". A part without "=" is skipped.
					if (pair.length > 1 && pair[0].equals(paramName)) {
						result = pair[1];
						break;
					}
				}
			}
		}

		return result;
	}
	
	public static String appendParam(String baseUrl, String paramName, int paramValue) {
		String paramValueStr = String.valueOf(paramValue);

		String url = baseUrl;
		// Chooses the separator by whether a "?" is present: "list" gives "list?page=2", and
		// "list?a=1" gives "list?a=1&page=2".
		if (url.indexOf("?") >= 0) {
			url += "&";
		}
		else {
			url += "?";
		}
		url += paramName + "=" + paramValueStr;
		return url;
	}
	
	public static String appendParamToQuery(String baseQuery, String paramName, int paramValue) {
		String paramValueStr = String.valueOf(paramValue);

		String query = baseQuery;
		if (!Strings.isEmpty(query)) {
			query += "&";
		}
		query += paramName + "=" + paramValueStr;
		return query;
	}
}
