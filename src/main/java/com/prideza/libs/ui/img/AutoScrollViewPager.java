/*
 * Turns a ViewPager into a timed carousel. startAutoScroll posts one delayed message to a
 * main-looper Handler. Each delivery turns one page and posts the next tick after interval, so the
 * loop runs until the view leaves its window. The setters change fields that every tick reads, so
 * a change takes effect from the next page turn.
 */
package com.prideza.libs.ui.img;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页；cycle为true时最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	/** 自动翻页间隔（毫秒） */
	private long interval = 1500;
	/** 到最后一页后是否回到第一页 */
	private boolean isCycle = true;
	/** 从最后一页回到第一页时是否带滑动动画 */
	private boolean isBorderAnimation = true;

	/**
	 * Bound to the main looper, so page changes run on the UI thread whichever thread calls
	 * startAutoScroll.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动翻页，第一次在delayTimeInMills毫秒后
	 */
	public void startAutoScroll(int delayTimeInMills) {
		sendScrollMessage(delayTimeInMills);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/**
	 * Removing any pending message first keeps at most one tick queued, so calling startAutoScroll
	 * twice does not double the speed.
	 */
	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int totalCount;
		// With no adapter or only one page there is nothing to turn to, yet handleMessage still
		// posts the next tick, so scrolling resumes once more pages exist.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		if (nextItem >= totalCount) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口后不再翻页，避免Handler一直持有视图
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}
}
