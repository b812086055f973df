/*
 * Same base as the plain activity but for fragment screens: onCreate first calls the framework,
 * then stores the screen size through AppConfig.
 */
package com.galvalix.v.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galvalix.app.AppConfig;

/**
 * 基础FragmentActivity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.initScreenSize(this);
	}
}
