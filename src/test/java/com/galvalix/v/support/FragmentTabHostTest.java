package com.galvalix.v.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The main screen's tab host shows the fragment of the chosen tab and detaches the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentTabHostTest {
	public static class First extends Fragment {
	}

	public static class Second extends Fragment {
	}

	@Test
	public void switchingTabsSwapsFragments() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentTabHost tabHost = new FragmentTabHost(activity);
		FragmentManager manager = activity.getSupportFragmentManager();

		// as MainFragmentActivity does: tabs first, the first tab shows once the host is attached
		tabHost.a(activity, manager);
		tabHost.a(tabHost.newTabSpec("first").setIndicator("first"), First.class);
		tabHost.a(tabHost.newTabSpec("second").setIndicator("second"), Second.class);
		activity.setContentView(tabHost);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.findFragmentByTag("first") instanceof First);
		assertFalse(manager.findFragmentByTag("first").isDetached());

		tabHost.setCurrentTab(1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.findFragmentByTag("second") instanceof Second);
		assertFalse(manager.findFragmentByTag("second").isDetached());
		assertTrue(manager.findFragmentByTag("first").isDetached());
	}
}
