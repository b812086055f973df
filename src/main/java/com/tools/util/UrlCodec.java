/*
 * Wraps URLEncoder and URLDecoder with a charset the caller chooses, and re-decodes text in
 * another charset. Each method returns an empty string instead of throwing when it fails.
 */
package com.tools.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/** URL编码器。 */
public final class UrlCodec {
	/** 将指定文本以指定编码方式进行编码。 */
	public static String encode(String param, String charsetName) {
		String result = "";

		try {
			result = URLEncoder.encode(param, charsetName);
		} catch (Exception ex) {
		}

		return result;
	}

	/** 将指定文本以指定编码方式进行解码。 */
	public static String decode(String param, String charsetName) {
		String result = "";

		try {
			result = URLDecoder.decode(param, charsetName);
		} catch (Exception ex) {
		}

		return result;
	}

	/** 将指定文本由当前的字符集改为指定的字符集。 */
	public static String convertCharset(String param, String charsetName) {
		String result = "";

		try {
			if (Strings.isEmpty(charsetName)) {
				// The string's chars are turned back into ISO8859-1 bytes and decoded again, using
				// the platform default charset when none is given.
				result = new String(param.getBytes("ISO8859-1"));
			}
			else {
				result = new String(param.getBytes("ISO8859-1"), charsetName);
			}
		} catch (Exception ex) {
		}

		return result;
	}
}
