/*
 * Small text helpers for empty checks, digit checks, random hex tokens, two-digit padding and {n}
 * placeholder formatting.
 */
package com.tools.util;

/** 文本处理器。 */
public final class Strings {
	/** 检查指定文本是否为空。 */
	public static boolean isEmpty(String value) { return value == null || value.length() == 0; }

	/** 计算文本按GB2312编码的字节长度。 */
	private static int gbkLength(String src) {
		int result = 0;
		try { result = new String(src.getBytes("GB2312"), "ISO8859-1").length(); }
		catch (Exception ex) {}
		return result;
	}

	/** 检查指定文本是否全为数字。 */
	public static boolean isDigits(String src) {
		// Null gives false. An empty string gives true because the loop never runs. Any character
		// outside 0-9 gives false.
		boolean result = false;
		if (src != null) {
			src = src.toLowerCase();
			if (src != null) {
				result = true;
				for (int i = 0; i < src.length(); i++) {
					if ("0123456789".indexOf(src.charAt(i)) == -1) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/** 生成指定字符集的随机数字/字母组成的随机字符串。 */
	private static String randomChars(String letterChars) {
		StringBuffer result = new StringBuffer();
		int randomIdx;
		// Always builds 32 characters, each picked by RandomUtil.nextInt over the index range of
		// letterChars.
		for (int i = 0; i < 32; i++) {
			randomIdx = RandomUtil.nextInt(0, letterChars.length() - 1);
			result.append(letterChars.substring(randomIdx, randomIdx + 1));
		}
		return result.toString();
	}

	/** 生成随机的16进制字符串（包含0-9,a,b,c,d,e,f）。 */
	public static String randomHex() {
		return randomChars("0123456789" + "abcdef");
	}

	/** 向指定数值的文本头部补零到两个字符。 */
	public static String padToTwoDigits(long value) {
		String result = String.valueOf(value);
		StringBuilder strBuilder;

		// Width is measured as GB2312 byte length, which equals the character count for digits. So
		// 7 becomes "07", while 42 and -5 stay unchanged.
		if (gbkLength(result) < 2) {
			strBuilder = new StringBuilder();
			for (int i = 0; i < 2 - gbkLength(result); i ++) {
				strBuilder.append('0');
			}
			strBuilder.append(result);
			result = strBuilder.toString();
		}

		return result;
	}

	/**
	 * 格式化文本。
	 * 
	 * @param format
	 *            要格式化的文本模板。
	 * @param args
	 *            要对齐值进行格式化的值，其中 String 类型的值将不生成附加的引号。例如 "Error"。
	 * @return 返回格式化后的文本，文本中的格式由模板进行格式化。
	 */
	public static String format(String format, Object... args) {
		// Works on a clone, so the caller's array is left unchanged. Each {i} is replaced by the
		// text of argument i, so format("{0} of {1}", "a", 3) returns "a of 3". A null argument
		// throws NullPointerException at getClass.
		Object[] newArgs = args.clone();
		for(int i=0; i<newArgs.length; i++){
			if(newArgs[i].getClass().getName().equals("java.lang.String")){
				// 不添加引号
				newArgs[i] = (String)newArgs[i];
			}
			else {
				newArgs[i] = String.valueOf(newArgs[i]);
			}
			format = format.replace("{"+i+"}", newArgs[i].toString());
		}
		return format;
	}
}
