/*
 * Extends ListView with pull-to-refresh and pull-to-load-more. onTouchEvent turns vertical finger
 * movement into header height or footer bottom margin, and on release decides whether to start a
 * refresh or a load. startRefresh and startLoadMore set a busy flag and call the
 * IXListViewListener, and the caller ends each with stopRefresh or stopLoadMore. The list
 * registers itself as its own scroll listener and forwards to the caller's.
 */
package com.prideza.libs.ui.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prideza.libs.ui.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（下拉刷新）总是列表的第0行，适配器的数据从第1行开始；关闭下拉刷新时头部高度为0。
 * 尾部（加载更多）在setAdapter时加入，点击或上拉都会触发onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer: NORMAL below the pull threshold, READY past it (a release then
	 * triggers), LOADING while the listener's work runs.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	private final static float OFFSET_RADIO = 1.8f; // 手指移动距离与头尾移动距离的比例
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50dp松开即加载更多

	/**
	 * -1 means no known touch position; onTouchEvent resets it on release and fills it from the
	 * first event it sees, so a gesture whose DOWN it missed still has a start point.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener; // 调用者自己的滚动监听
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private View mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Keeps setAdapter from adding the footer twice; the footer pull in onTouchEvent also needs it
	 * set.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super because this class's override only stores the caller's listener; the list
		// itself must be registered for onListEnd and forwarding to work.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部一直在，初始高度为0，下拉时才露出来。ListView不按0高度量子视图，所以外面包一层LinearLayout，
		// 改的是里面xlistview_header的高度
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		((LinearLayout) mHeaderView).addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView, null, false);

		// Inflated with this list as parent only to get its LayoutParams; it is added to the list
		// in setAdapter.
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，且不可选中，点击不会进入onItemClick
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新；关闭时头部仍占第0行，只是不显示
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderViewContent.setVisibility(View.INVISIBLE);
			setHeaderHeight(0);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否可以上拉/点击加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears a leftover loading flag, so the first click after enabling always gets
			// through startLoadMore's guard.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多，尾部恢复
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * 头部和尾部的背景色，参数为颜色资源id
	 */
	public void setBorderBackgroundColor(int colorRes) {
		// Resources.getColor takes a color resource id and throws Resources.NotFoundException for
		// any other int, such as a raw ARGB value.
		int color = getResources().getColor(colorRes);
		mHeaderView.setBackgroundColor(color);
		mFooterView.setBackgroundColor(color);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// An upward drag can push the sum below zero; it is clamped so the header just closes.
		if (height < 0)
			height = 0;
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 头部内容的高度（xlistview_header_content的高度），下拉超过它松开即刷新
	 */
	private int getHeaderContentHeight() {
		int h = mHeaderViewContent.getHeight();
		// Before the first layout getHeight returns 0, so 60 dp is used as the pull threshold
		// until then.
		return h > 0 ? h : dp(60);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState)
			return;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		// (int) truncates toward zero; e.g. a 1.5 px finger move divided by 1.8 gives 0.83 and
		// adds nothing.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0); // 保持在顶部
	}

	private void resetHeaderHeight() {
		// 刷新中停在内容高度，否则收起
		if (mPullRefreshing && getHeaderHeight() > getHeaderContentHeight()) {
			// A refreshing header pulled past its content snaps back to exactly the content
			// height, e.g. 150 px with 60 px content settles at 60. A refreshing header no taller
			// than its content keeps its height.
			setHeaderHeight(getHeaderContentHeight());
		} else if (!mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	private void startRefresh() {
		// Set before calling the listener, so stopRefresh finds the flag and closes the header
		// even when the listener calls it at once.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * The footer grows through its content's bottom margin, not its height; the cast needs that
	 * content to sit inside a LinearLayout.
	 */
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0)
			margin = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!mPullLoading) {
			// e.g. at density 2.0 the threshold is 100 px, so a margin of 101 px shows the ready
			// hint.
			setFooterState(getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
		}
	}

	public void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int dp(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel; e.g. 50 dp at density 1.33 is
		// 66.5, which gives 67.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins: at the top a downward move opens the header, and an upward
			// move shrinks it only while it is showing, so normal scrolling resumes at height 0;
			// e.g. a 90 px drag adds 50 px. The footer branch needs the last row in view, which is
			// the footer once it is added. -deltaY makes an upward move grow its margin.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && mIsFooterReady && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉高尾部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			// A release past the content height starts a refresh; resetHeaderHeight then holds a
			// refreshing header at content height or closes one that did not reach it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getHeaderHeight() > getHeaderContentHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// The footer margin always returns to 0 on release, even when a load starts; the
			// footer's texts show the loading state instead.
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires on every stop with the last row in view, so the same end can be reported many
		// times.
		if (scrollState == SCROLL_STATE_IDLE && mListViewListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			mListViewListener.onListEnd();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多、滚动到列表末尾的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from a touch release; the refresh counts as running until
		 * stopRefresh.
		 */
		public void onRefresh();

		public void onLoadMore();

		public void onListEnd();
	}
}
