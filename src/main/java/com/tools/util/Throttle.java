/*
 * Enforces a minimum duration: a Gate records its creation time, and sleepRemaining blocks until
 * the chosen interval has passed since then.
 */
package com.tools.util;

/** 函数调用控制器，可用于插入间隔控制。 */
public final class Throttle {
	/** 定义函数调用控制器。 */
	public static final class Gate {
		private long startedAt;
		private long intervalMillis;
		
		/** 创建1000毫秒间隔的控制器。 */
		public Gate() {
			this.startedAt = TimeUtils.currentMillis();
			this.intervalMillis = 1000;
		}
		
		/** 创建最小的控制器（半秒）。 */
		public Gate(byte i /*Indicate the dummy parameter*/) {
			this.startedAt = TimeUtils.currentMillis();
			this.intervalMillis = 500;
		}
		
		/** 让当前对象暂停执行余下的时间。 */
		public final void sleepRemaining() {
			// For a 1000 ms gate created 300 ms ago, this sleeps 700 ms. Once the interval has
			// passed it returns at once.
			long remaining = this.intervalMillis - (TimeUtils.currentMillis() - this.startedAt);
			if (remaining <= 0) { remaining = 0; }
			if (remaining > 0) { try { Thread.sleep(remaining); } catch (Exception ex) {} }
		}
	}
}
