/*
 * Registers empty shadows for TabHost and TabSpec, so the framework's own tab code runs in place
 * of the built-in shadow behaviour.
 */
package cn.gov.zalmetor.study;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (its built-in shadows keeps the tabs in a list
 * and adds no indicator to the TabWidget, which the main screen styles). Named in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Without this empty shadow, the built-in TabSpec shadow would still replace the real spec
	 * code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
