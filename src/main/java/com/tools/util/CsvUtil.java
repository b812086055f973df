/*
 * Checks whether an item appears in a comma-separated list.
 */
package com.tools.util;

/** 逗号分隔排列数据的工具类。 */
public final class CsvUtil {
	/** 检查指定目标项目是否包含在指定的逗号分隔的字符串里面。 */
	public static boolean containsItem(String src, String item) {
		boolean result = false;
		// Wrapping both sides in commas makes only whole items match: in "a,ab", item "b" fails
		// while "ab" matches.
		src = "," + src + ",";
		int itemIdx = src.indexOf("," + item + ",");
		if (itemIdx >= 0) result = true;
		return result;
	}
}
