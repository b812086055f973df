/*
 * Plays the view_in_alpha animation on a view by attaching it with setAnimation and starting it at
 * once.
 */
package com.galvalix.app;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.gov.zalmetor.study.R;

/**
 * 动画助手类
 */
public final class AnimationHelper {
	public static void playFadeIn(Context context, View view) {
		Animation animIn = AnimationUtils.loadAnimation(context, R.anim.view_in_alpha);
		view.setAnimation(animIn);
		animIn.start();
	}
}
