/*
 * A ListView with a pull-down header that triggers refresh and a pull-up footer that triggers
 * load-more. While a finger moves, the header's height or the footer's bottom margin grows by
 * deltaY / 1.8. On release, crossing a threshold calls the MyListViewListener, and a shared
 * Scroller animates the header or footer back, with computeScroll applying each step. The host
 * must call stopRefresh or stopLoadMore when its work ends. The view listens to its own scroll
 * events to record totalItemCount, which tells it whether the footer is the last visible row, and
 * it forwards those events to the listener set with setScrollListener.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.galvalix.AppResources;

/**
 * 可刷新的ListView
 * 
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * -1 means no touch baseline is recorded yet.
	 */
	private float lastTouchY = -1; // 上次触摸的Y坐标
	private int totalItemCount; // 列表条数
	private Scroller scroller; // 滚动实例
	private OnScrollListener scrollListener; // 滚动条监听（需外部设置）
	private MyListViewListener listener; // 列表监听（需外部设置）
	/**
	 * A single Scroller serves both header and footer, so starting one animation replaces any
	 * animation of the other.
	 */
	private int scrollTarget; // 1=footer，0=header

	private boolean pullRefreshEnabled = true; // 是否允许刷新
	private boolean refreshing = false; // 是否正在刷新
	private MyListViewHeader header;
	private RelativeLayout headerContent;
	/**
	 * Set once after the header's first layout and 0 before that. While it is 0, any pulled height
	 * above 0 already counts as ready.
	 */
	private int headerContentHeight;

	private boolean loadMoreEnabled = true; // 是否允许加载更多
	private boolean loadingMore = false; // 是否正在加载更多
	private MyListViewFooter footer;
	private boolean footerAdded = false;

	/**
	 * Header高度变化监听（需手动设置）
	 * 
	 */
	public interface HeaderHeightListener extends AbsListView.OnScrollListener {
		public void onHeaderHeightChanged(int height);
	}

	/**
	 * 事件（需手动设置）
	 * 
	 */
	public interface MyListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void onItemClick2(int pos);
	}

	/**
	 * 构造函数
	 * 
	 */
	public MyListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 */
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化滚动条
	 * 
	 */
	private void init(Context context) {
		this.scroller = new Scroller(context, new DecelerateInterpolator());
		// Registering through super keeps this view as the sole AbsListView scroll listener.
		// Calling setOnScrollListener on it would replace this and stop totalItemCount from
		// updating.
		super.setOnScrollListener(this);

		this.header = new MyListViewHeader(context);
		this.headerContent = (RelativeLayout) header.findViewById(AppResources.Id.headerContent);
		// The header is added here, so it always takes position 0 and adapter rows begin at
		// position 1.
		this.addHeaderView(header);
		this.footer = new MyListViewFooter(context);

		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headerContentHeight = headerContent.getHeight();
				// Removed after the first callback, so the content height is captured only once.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the header, so pos - 1 gives the adapter index. Clicks on the
				// footer are left to its own click listener.
				if (listener != null && pos > 0 && view != footer) {
					listener.onItemClick2(pos - 1);
				}
			}
		});
	}

	/**
	 * 首次设置列表的adapter时在文末添加footer
	 * 
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag ensures the footer is added only on the first call, so later calls to
		// setAdapter don't add it again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许刷新
	 * 
	 */
	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
		if (!pullRefreshEnabled) {
			// INVISIBLE keeps the content's space. Dragging still stretches the header, because
			// onTouchEvent resizes it without checking this flag.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否允许加载更多
	 * 
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		if (!loadMoreEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// The footer has a click listener only after a call with true, even though the field
			// starts as true.
			loadingMore = false;
			footer.show();
			footer.setState(MyListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新
	 * 
	 */
	public void startRefresh() {
		if (!pullRefreshEnabled || refreshing) {
			return;
		}
		// Opens the header fully before the refresh callback runs.
		header.setVisibleHeight(headerContentHeight);
		triggerRefresh();
	}

	private void triggerRefresh() {
		refreshing = true;
		header.setState(MyListViewHeader.STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void triggerLoadMore() {
		loadingMore = true;
		footer.setState(MyListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * 停止刷新
	 * 
	 */
	public void stopRefresh() {
		if (refreshing == true) {
			// The flag is cleared before smoothScrollHeader, so the header animates to 0 rather
			// than holding at the content height.
			refreshing = false;
			smoothScrollHeader();
		}
	}

	/**
	 * 停止加载更多
	 * 
	 */
	public void stopLoadMore() {
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(MyListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置刷新时间
	 * 
	 */
	public void setRefreshTime(String time) {
		header.setTimeText(time);
	}

	/**
	 * 通知Header高度
	 * 
	 */
	private void notifyHeaderHeight() {
		if (scrollListener instanceof HeaderHeightListener) {
			((HeaderHeightListener) scrollListener).onHeaderHeightChanged(header.getVisibleHeight());
		}
	}

	/**
	 * 平滑滚动Header
	 * 
	 * 正在刷新时滚到header内容高度，否则滚到0
	 */
	private void smoothScrollHeader() {
		int visibleHeight = header.getVisibleHeight();
		// The remaining branches give three outcomes. When refreshing and no taller than the
		// content, the header stays. When refreshing and taller, it settles to the content height.
		// When not refreshing, it collapses to 0. For example, with content 80 and a height of 150
		// while refreshing, it scrolls by -70 over 400 ms.
		if (visibleHeight == 0) {
			// 初始的情况
			return;
		}
		if (refreshing && visibleHeight <= headerContentHeight) {
			// 正在刷新且未超过header内容高度
			return;
		}
		int finalHeight = 0;
		if (refreshing && visibleHeight > headerContentHeight) {
			// 刷新的情况
			finalHeight = headerContentHeight;
		}
		scrollTarget = 0;
		scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, 400);
		invalidate();
	}

	/**
	 * Header和Footer的响应
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a baseline when no ACTION_DOWN was seen, so the first MOVE gives a delta of 0.
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}

		float y;
		float deltaY;
		int finalHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			y = ev.getRawY();
			deltaY = y - lastTouchY;
			lastTouchY = y;
			// 处理Header
			if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
				// Damps finger travel, so 18 px of movement opens 10 px. The int cast drops
				// fractions, so moves under 1.8 px per event add nothing.
				float newHeight = (deltaY / 1.8f);
				header.setVisibleHeight((int) newHeight + header.getVisibleHeight());
				// 刷新的情况
				if (pullRefreshEnabled && refreshing == false) {
					if (header.getVisibleHeight() > headerContentHeight) {
						header.setState(MyListViewHeader.STATE_READY);
					} else {
						header.setState(MyListViewHeader.STATE_NORMAL);
					}
				}
				// 不允许列表滑动
				setSelection(0);
				// 通知Header高度改变
				notifyHeaderHeight();
			}
			// 处理Footer
			if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				float newHeight = (-deltaY / 1.8f);
				int finalMarginBottom = (int) newHeight + footer.getBottomMargin();
				// 加载更多的情况
				if (loadMoreEnabled && loadingMore == false) {
					// The load-more threshold is a bottom margin above 50. For example, an upward
					// drag of 100 px gives 55 and READY.
					if (finalMarginBottom > 50) {
						footer.setState(MyListViewFooter.STATE_READY);
					} else {
						footer.setState(MyListViewFooter.STATE_NORMAL);
					}
				}
				// Negative results are ignored by the footer, so dragging back past zero leaves
				// the margin at its previous value.
				footer.setBottomMargin(finalMarginBottom);
			}
			break;
		default:
			// Every action other than DOWN and MOVE, including CANCEL and secondary-pointer
			// actions, is handled as a release.
			lastTouchY = -1; // reset
			// Header的处理：放手的时候
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled && !refreshing && header.getVisibleHeight() > headerContentHeight) {
					triggerRefresh();
				}
				// Runs after triggerRefresh has set refreshing, so a triggered header settles at
				// the content height instead of closing.
				smoothScrollHeader();
			}
			// Footer的处理：放手的时候
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (loadMoreEnabled && !loadingMore && footer.getBottomMargin() > 50) {
					triggerLoadMore();
				}
				finalHeight = footer.getBottomMargin();
				if (finalHeight > 0) {
					scrollTarget = 1;
					// Animates the bottom margin from its current value back to 0.
					scroller.startScroll(0, finalHeight, 0, -finalHeight, 400);
					invalidate();
				}
			}
			break;
		}
		// Always passes the event on, so normal list scrolling and item clicks still happen.
		return super.onTouchEvent(ev);
	}

	/**
	 * 平滑滚动的代码
	 * 
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				// scrollTarget selects whether the current scroll value becomes the header height
				// or the footer margin.
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			// Requests another frame, so this runs again until the Scroller finishes.
			postInvalidate();
			// 通知Header高度改变
			notifyHeaderHeight();
		}
		super.computeScroll();
	}

	/**
	 * 设置滚动条状态监听（需手动设置）
	 * 
	 */
	public void setScrollListener(OnScrollListener l) {
		// A listener that also implements HeaderHeightListener receives header height changes from
		// notifyHeaderHeight as well.
		this.scrollListener = l;
	}

	/**
	 * 设置列表事件监听（需手动设置）
	 * 
	 */
	public void setActionListener(MyListViewListener l) {
		this.listener = l;
	}

	/**
	 * 滚动状态变化事件
	 * 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 列表滚动时
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * 滚动事件
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 记录列表条数
		this.totalItemCount = totalItemCount;
		// 列表滚动时
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
