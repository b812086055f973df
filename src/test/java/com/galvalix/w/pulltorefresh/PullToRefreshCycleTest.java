package com.galvalix.w.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A drag down past the header calls the listener and holds the header open; completing returns to rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshCycleTest {
	private int pulls;

	@Test
	public void pullRefreshesAndCompleteReturnsToRest() {
		final PullToRefreshMultiColumnListView view = new PullToRefreshMultiColumnListView(RuntimeEnvironment.getApplication(), null);
		view.a(PullToRefreshBase.b.BOTH);
		view.a(new PullToRefreshBase.f<MultiColumnListView>() {
			@Override
			public void a() {
				pulls++;
			}

			@Override
			public void b() {
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		touch(view, MotionEvent.ACTION_DOWN, 100);
		touch(view, MotionEvent.ACTION_MOVE, 110);
		assertEquals(0, view.getScrollY());
		touch(view, MotionEvent.ACTION_MOVE, 300);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		assertEquals(-150, view.getScrollY());
		touch(view, MotionEvent.ACTION_UP, 400);
		assertEquals(1, pulls);
		assertEquals(-60, view.getScrollY());

		view.o();
		assertEquals(0, view.getScrollY());

		// A short drag springs back without a refresh.
		touch(view, MotionEvent.ACTION_DOWN, 100);
		touch(view, MotionEvent.ACTION_MOVE, 130);
		touch(view, MotionEvent.ACTION_MOVE, 160);
		touch(view, MotionEvent.ACTION_UP, 160);
		assertEquals(1, pulls);
		assertEquals(0, view.getScrollY());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 200, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
