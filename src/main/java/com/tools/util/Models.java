/*
 * Two Serializable holders: a key/value pair, and a result that carries a selected flag, a numeric
 * code, a message and a payload. Both constructors start their string fields as empty strings, so
 * the getters return non-null values until a setter stores null.
 */
package com.tools.util;

import java.io.Serializable;

public final class Models {
	/** 定义键值模型。 */
	public static final class KeyValue implements Serializable {
		private String key;
		private String value;

		public KeyValue() {
			this.key = "";
			this.value = "";
		}

		/** 获取键。 */
		public final String getKey() { return this.key; }

		/** 设置键。 */
		public final void setKey(String key) { this.key = key; }

		/** 获取值。 */
		public final String getValue() { return this.value; }

		/** 设置值。 */
		public final void setValue(String value) { this.value = value; }
	}

	/** 定义结果模型。 */
	public static final class Result implements Serializable {
		private boolean selected;
		private int code;
		private String message;
		private Object data;

		public Result() {
			this.selected = false;
			// Defaults are code -1 and an empty message, and data is an empty String rather than
			// null, so getData on a new Result returns a non-null value.
			this.code = -1;
			this.message = "";
			this.data = "";
		}

		public final boolean isSelected() { return selected; }

		public final void setSelected(boolean selected) {
			this.selected = selected;
		}

		public final int getCode() {
			return code;
		}

		public final void setCode(int code) {
			this.code = code;
		}

		public final String getMessage() {
			return message;
		}

		public final void setMessage(String message) {
			this.message = message;
		}

		public final Object getData() {
			return data;
		}

		public final void setData(Object data) {
			this.data = data;
		}
	}
}
