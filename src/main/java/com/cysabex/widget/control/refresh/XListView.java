package com.cysabex.widget.control.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部(下拉刷新)和底部(加载更多)都在代码中创建, 不需要布局文件; 构造时各加一个, 所以
 * getHeaderViewsCount()/getFooterViewsCount() 至少为 1。
 * 滚动到最后一项且允许加载更多时回调 onLoadMore(), 调用方处理完后调用 stopLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TEXT_PULL_REFRESH = "下拉刷新";
	private static final String TEXT_RELEASE_REFRESH = "松开刷新数据";
	private static final String TEXT_REFRESHING = "正在加载...";
	private static final String TEXT_LOAD_MORE = "上拉加载更多";
	private static final String TEXT_LOADING = "正在加载...";

	/** 下拉超过此高度(dp)松开即刷新 */
	private static final int REFRESH_DELTA_DP = 60;
	/** 下拉距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mUserScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	private TextView mHeaderTips;
	private TextView mHeaderTime;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;
	private int mHeaderHeight = 0;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/** setFooterViewGone 后隐藏整个底部 */
	private boolean mFooterGone = false;
	/** setFootGone 后隐藏底部文字 */
	private boolean mFootTextGone = false;
	private String mFootNormalText = TEXT_LOAD_MORE;
	/** 底部当前显示"正在加载" */
	private boolean mFootShowLoading = false;

	private int mScrollState = SCROLL_STATE_IDLE;
	/** 上次 onScroll 时最后一项是否可见 */
	private boolean mLastItemWasVisible = false;
	private boolean mFirstItemHidden = false;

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
		super.setOnScrollListener(this);

		// 头部: 提示文字 + 更新时间, 不刷新时高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderTips = newTextView(context, 14);
		mHeaderTips.setText(TEXT_PULL_REFRESH);
		mHeaderTime = newTextView(context, 12);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderTips);
		mHeaderView.addView(mHeaderTime);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		// 底部: 一行文字, 点击也可加载更多
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterText = newTextView(context, 14);
		int pad = dp(12);
		mFooterText.setPadding(0, pad, 0, pad);
		mFooterText.setText(mFootNormalText);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
		updateFooter();
	}

	private TextView newTextView(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.parseColor("#666666"));
		return tv;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * 调用方的滚动监听与本控件的加载更多判断同时生效
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	// ------------------------------- 下拉刷新 -------------------------------

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 结束刷新, 收起头部
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderTips.setText(TEXT_PULL_REFRESH);
		setHeaderHeight(0);
	}

	/**
	 * 设置头部显示的最近更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderHeight = height;
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		mHeaderView.setLayoutParams(lp);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		if (getChildCount() == 0) {
			return true;
		}
		return getChildAt(0).getTop() >= getListPaddingTop();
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
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && !mPullRefreshing && isAtTop() && (deltaY > 0 || mHeaderHeight > 0)) {
					setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
					mHeaderTips.setText(mHeaderHeight > dp(REFRESH_DELTA_DP) ? TEXT_RELEASE_REFRESH : TEXT_PULL_REFRESH);
					setSelection(0);
					return true;
				}
				break;
			default: // UP / CANCEL
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
					if (mHeaderHeight > dp(REFRESH_DELTA_DP)) {
						mPullRefreshing = true;
						mHeaderTips.setText(TEXT_REFRESHING);
						setHeaderHeight(dp(REFRESH_DELTA_DP));
						if (mListener != null) {
							mListener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	// ------------------------------- 加载更多 -------------------------------

	/**
	 * 是否允许加载更多; 允许时显示底部, 不允许时隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterGone = false;
			mFootTextGone = false;
		} else {
			mPullLoading = false;
			mFootShowLoading = false;
		}
		updateFooter();
	}

	/**
	 * 结束加载更多, 底部回到普通状态
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFootShowLoading = false;
		updateFooter();
	}

	/**
	 * 底部显示为普通状态, 并使用给定文字(不影响正在进行的加载)
	 */
	public void setFootNomal(String text) {
		mFootNormalText = text == null ? "" : text;
		mFootShowLoading = false;
		mFooterGone = false;
		mFootTextGone = false;
		updateFooter();
	}

	/**
	 * 隐藏底部文字
	 */
	public void setFootGone() {
		mFootTextGone = true;
		updateFooter();
	}

	/**
	 * 隐藏整个底部, 也不再触发加载更多(直到 setPullLoadEnable(true) 或 setFootNomal)
	 */
	public void setFooterViewGone() {
		mFooterGone = true;
		updateFooter();
	}

	public void setFootTextColor(int color) {
		mFooterText.setTextColor(color);
	}

	private void updateFooter() {
		boolean show = mEnablePullLoad && !mFooterGone && !mFootTextGone;
		mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		mFooterText.setText(mFootShowLoading ? TEXT_LOADING : mFootNormalText);
	}

	private boolean canLoadMore() {
		return mEnablePullLoad && !mFooterGone && !mPullLoading && mListener != null;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		mPullLoading = true;
		mFootShowLoading = true;
		updateFooter();
		mListener.onLoadMore();
	}

	/**
	 * 数据项(不含头部、底部)是否有内容, 且最后一项已经可见
	 */
	private boolean isLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		return dataCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE
				&& isLastItemVisible(getFirstVisiblePosition(), getChildCount(), getCount())) {
			startLoadMore();
		}
		if (mUserScrollListener != null) {
			mUserScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一项刚出现(滚到底或数据不满一屏)或手指拖动/惯性滚动中到底时加载;
		// 停在底部时的重新布局不再触发, 避免反复请求
		boolean lastVisible = isLastItemVisible(firstVisibleItem, visibleItemCount, totalItemCount);
		if (lastVisible && (!mLastItemWasVisible || mScrollState != SCROLL_STATE_IDLE)) {
			startLoadMore();
		}
		mLastItemWasVisible = lastVisible;
		// 第一项(头部之后)是否已滚出屏幕
		boolean firstHidden = firstVisibleItem > getHeaderViewsCount();
		if (firstHidden != mFirstItemHidden) {
			mFirstItemHidden = firstHidden;
			if (mListener != null) {
				mListener.onShowBottomBtn(firstHidden);
			}
		}
		if (mUserScrollListener != null) {
			mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		/**
		 * 列表第一项滚出(true)或回到(false)屏幕时调用
		 */
		public void onShowBottomBtn(boolean isShow);
	}

}
