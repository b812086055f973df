/*
 * Lower-cases the address before checking its scheme prefix. A null address becomes an empty
 * string and so is never http.
 */
package com.galvalix.net;

/**
 * 地址工具类
 */
public final class UrlUtils {
	/**
	 * True for an http:// or https:// address (any case).
	 */
	public static boolean isHttpUrl(String url) {
		String s = url != null ? url.toLowerCase() : "";
		return s.startsWith("http://") || s.startsWith("https://");
	}
}
