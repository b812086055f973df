/*
 * Hashes UTF-8 text with a MessageDigest algorithm chosen by name and returns lowercase hex, two
 * characters per byte.
 */
package com.tools.util;

import java.security.MessageDigest;

/** 对文本数据进行哈希的工具类。 */
public final class Hasher {
	/** 生成指定文本对应的哈希指纹。 */
	public static String digest(String src, String name) {
		// Returned unchanged when the algorithm name is unknown or hashing fails.
		String result = "";

		try {
			MessageDigest digest = MessageDigest.getInstance(name);
			digest.update(src.getBytes("utf-8"));
			byte[] keyValue = digest.digest();
			StringBuffer digestBuffer = new StringBuffer("");
			int offset;
			for (int i = 0; i < keyValue.length; i ++) {
				// Bytes are signed, so -1 is shifted to 255 and written as "ff". Values below 16
				// get a leading zero, so 10 becomes "0a".
				offset = keyValue[i];
				if(offset < 0) {
					offset += 256;
				}
				if (offset < 16) {
					digestBuffer.append("0");
				}
				digestBuffer.append(Integer.toHexString(offset));
			}
			result = digestBuffer.toString();
		} catch (Exception ex) { ex.printStackTrace(); }

		return result;
	}
}
