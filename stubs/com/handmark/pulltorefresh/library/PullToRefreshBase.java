// Small working replacement of Android-PullToRefresh's PullToRefreshBase (no registry serves that
// library as a jar), written from this project's callers, not from the maker's code. The app screens
// and the tree's extras call the short names of an obfuscated build (b, k, f, a(..), o(), q(), d(), e());
// the com.galvalix.w.pulltorefresh views override the long names. Both name the same hooks: the
// long one is what the base calls, its default body calls the short one.
// Cycle: a touch drag from a ready end past the header size calls the listener (f.a() from the start,
// f.b() from the end) and holds the header open; o() (refresh complete) returns to rest.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** Mode: which ends may be pulled. */
	public static enum b {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/** Whether an overscroll of the inner view (OverscrollHelper) also shows the header. */
	public static enum k {
		ENABLED, DISABLED
	}

	/** Refresh listener: a() after a pull from the start, b() after a pull from the end. */
	public interface f<V extends View> {
		void a();

		void b();
	}

	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private final int headerSize;
	private final int touchSlop;
	private b mode = b.PULL_FROM_START;
	private k overScroll = k.ENABLED;
	private f<T> listener;
	private boolean refreshing;
	private boolean dragging;
	private boolean fromStart;
	private float initialMotion;
	private float initialCross;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		headerSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer are bare progress bars of a fixed 60 dp; the library's loading layouts
		// carry an image and pull, release and refreshing labels.
		super.addView(new ProgressBar(context), -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, headerSize) : new LayoutParams(headerSize, LayoutParams.MATCH_PARENT));
		super.addView(mRefreshableView, -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1) : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		super.addView(new ProgressBar(context), -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, headerSize) : new LayoutParams(headerSize, LayoutParams.MATCH_PARENT));
		if (vertical) {
			setPadding(0, -headerSize, 0, -headerSize);
		} else {
			setPadding(-headerSize, 0, -headerSize, 0);
		}
	}

	public Orientation getPullToRefreshScrollDirection() {
		return q();
	}

	@SuppressWarnings("unchecked")
	protected T createRefreshableView(Context context, AttributeSet attrs) {
		return (T) a(context, attrs);
	}

	protected boolean isReadyForPullStart() {
		return d();
	}

	protected boolean isReadyForPullEnd() {
		return e();
	}

	public Orientation q() {
		throw new AbstractMethodError();
	}

	protected View a(Context context, AttributeSet attrs) {
		throw new AbstractMethodError();
	}

	protected boolean d() {
		throw new AbstractMethodError();
	}

	protected boolean e() {
		throw new AbstractMethodError();
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void a(b mode) {
		this.mode = mode;
	}

	public final void a(k overScroll) {
		this.overScroll = overScroll;
	}

	public final void a(f<T> listener) {
		this.listener = listener;
	}

	/** Refresh complete: back to rest. */
	public final void o() {
		refreshing = false;
		scrollToOffset(0);
	}

	/** Children given by a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// When the refreshable view is no ViewGroup, the child joins this layout beside header
			// and footer; the library throws UnsupportedOperationException instead.
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotion = along(event);
			initialCross = across(event);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = along(event) - initialMotion;
			if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(across(event) - initialCross)) {
				if (diff > 0 && mode != b.PULL_FROM_END && isReadyForPullStart()) {
					dragging = true;
					fromStart = true;
				} else if (diff < 0 && mode != b.PULL_FROM_START && isReadyForPullEnd()) {
					dragging = true;
					fromStart = false;
				}
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return onInterceptTouchEvent(event) || mode != b.PULL_FROM_END && isReadyForPullStart()
					|| mode != b.PULL_FROM_START && isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				return onInterceptTouchEvent(event);
			}
			int pulled = (int) ((along(event) - initialMotion) / FRICTION);
			scrollToOffset(fromStart ? -Math.max(0, pulled) : -Math.min(0, pulled));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			int offset = Math.abs(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX());
			// Refreshing here needs an ACTION_UP but no listener; the library also refreshes on a
			// cancel, but only when a refresh listener is set. Without a listener the header stays
			// held open until o().
			if (offset >= headerSize && event.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				scrollToOffset(fromStart ? -headerSize : headerSize);
				if (listener != null) {
					if (fromStart) {
						listener.a();
					} else {
						listener.b();
					}
				}
			} else {
				scrollToOffset(0);
			}
			return true;
		}
		return false;
	}

	/** An overscroll of the inner view by a fling shows the header for a moment (OverscrollHelper). */
	final void overScrolled(int amount) {
		if (overScroll == k.DISABLED || refreshing || dragging || amount == 0 || (amount < 0 ? mode == b.PULL_FROM_END : mode == b.PULL_FROM_START)) {
			return;
		}
		scrollToOffset(Math.max(-headerSize, Math.min(headerSize, amount)));
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!refreshing && !dragging) {
					scrollToOffset(0);
				}
			}
		}, 200);
	}

	/**
	 * Jumps to the offset at once; the library animates these moves with a smooth scroll.
	 */
	private void scrollToOffset(int value) {
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	private float along(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
	}

	private float across(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getX() : event.getY();
	}
}
