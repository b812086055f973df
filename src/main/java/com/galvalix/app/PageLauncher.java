/*
 * Base for opening pages: subclasses implement the two abstract load methods, and the final
 * overloads funnel into them with security turned off. The open*Page helpers only show a short
 * toast with a string resource, and getTitle picks a display title from a result.
 */
package com.galvalix.app;

import android.app.Activity;
import android.content.Context;

import com.galvalix.AppResources;
import com.galvalix.net.ResultFactory;
import com.tools.util.Strings;
import com.tools.util.UrlCodec;
import com.tools.util.UrlParams;

public abstract class PageLauncher {

	public abstract void load(Context context, String mode, String url, Object[] args, boolean securityEnable);

	public abstract void load(Context context, ResultFactory.Result result, boolean securityEnable);

	/**
	 * A call with exactly context, mode and url binds here rather than to the varargs overload,
	 * since Java prefers the fixed-arity match, so it goes through ResultFactory.create.
	 */
	public final void load(Context context, String mode, String url) {
		load(context, ResultFactory.create(mode, url), false);
	}

	public final void load(Context context, String mode, String url, Object... args) {
		load(context, mode, url, args, false);
	}

	/**
	 * Passes the given url in the mode position, with an empty url and null args.
	 */
	public final void load(Context context, String url) {
		load(context, url, "", null, false);
	}

	public static void openHomePage(Activity activity) {
		UiHelper.showShortToast(activity, getString2(activity, AppResources.StringIds.homePageTip));
	}

	public static void openUserPage(Activity activity) {
		UiHelper.showShortToast(activity, getString2(activity, AppResources.StringIds.userPageTip));
	}

	public static void openAboutPage(Activity activity) {
		UiHelper.showShortToast(activity, getString2(activity, AppResources.StringIds.aboutPageTip));
	}

	public static void openHelpPage(Activity activity) {
		UiHelper.showShortToast(activity, getString2(activity, AppResources.StringIds.helpPageTip));
	}

	public static void openFeedbackPage(Activity activity) {
		UiHelper.showShortToast(activity, getString2(activity, AppResources.StringIds.feedbackPageTip));
	}

	public static String getString2(Context context, int id) {
		return context.getResources().getString(id);
	}

	/**
	 * Takes the title query parameter from the result's data, decoded as UTF-8, and falls back to
	 * the result message when it is empty.
	 */
	public static String getTitle(ResultFactory.Result result) {
		String title = UrlCodec.decode(UrlParams.getQueryParam(result.getData(), "title"), "utf-8");
		return Strings.isEmpty(title) ? result.getMessage() : title;
	}
}
