/*
 * Base for plain activities: after the framework's own onCreate runs, it records the screen size
 * through AppConfig, before any subclass setup.
 */
package com.galvalix.v.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galvalix.app.AppConfig;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initScreenSize(this);
    }
}
