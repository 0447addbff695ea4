/*
 * A ListView that stretches an added header while the list is pulled down at its top, can slide
 * itself out of view after a long pull, and drives a load-more footer once the list reaches its
 * end. On each press, dispatchTouchEvent records the start Y and the current top margin. On move,
 * onTouchEvent uses them to resize the header; on release it either runs goneLv or restores the
 * header. The internal scroll listener tracks the first visible position that canDownScroll and
 * canUpScroll rely on, forwards events to any custom scroll listener, and asks the
 * LoadMoreListener for data. initState enables the stretch and hide behaviours, and openLoadMore
 * creates the footer views that the other footer methods use.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;

public class StretchListView extends ListView {
    /**
     * Raw Y of the last press, or Integer.MAX_VALUE when the press began while the list could
     * still scroll down, which marks the gesture as not a header pull.
     */
    private float y;
    /**
     * Raw Y at release, compared with y to measure the pull.
     */
    private float y2;
    private View headerView;
    /**
     * Header height measured after its first layout; the stretch adds to it, and release, cancel
     * and showLv set the header back to it.
     */
    private int orignalHeaderViewHeight;
    /**
     * Top margin read from the RelativeLayout params at each press; showLv puts it back after
     * goneLv has moved the list.
     */
    private int oirginalTopMargin;
    /**
     * Whether a long pull may hide the list; goneLv clears it and showLv resets it from
     * originCanHideAnim, the value passed to initState.
     */
    private boolean canHideAnim;
    private boolean originCanHideAnim;
    private CustomListener cuslistenr;
    /**
     * Enables header stretching; set by initState.
     */
    private boolean canHeaderViewLS;
    /**
     * True while the footer may request more data; stopLoadMore clears it and resumeLoadMore sets
     * it again.
     */
    private boolean loadMore;
    private ProgressBar pb_footer_loading;
    private TextView tv_footer_content;
    private LoadMoreListener loadMoreListener;

    /**
     * Default footer texts; openLoadMore replaces all four.
     */
    private String initLoadMoreText = "上拉加载更多";
    private String loadingText = "加载中...";
    private String loadMoreText = "释放加载更多";
    private String noMoreData = "没有更多内容啦";
    private AbsListView.OnScrollListener mCusOnScrollListener;
    /**
     * Blocks a second loadMore call until onLoadMoreComplete resets it, because onScroll keeps
     * firing while the end of the list stays visible.
     */
    private boolean loadMoreFinish = true;
    /**
     * Footer text colour; 0 means none chosen, so the layout's own colour is kept.
     */
    private int foot_color;
    private Context context;
    /**
     * First visible adapter position, updated from onScroll.
     */
    private int firstPosition;

    public StretchListView(Context context) {
        super(context);
        init(context);
    }

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StretchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        // The list installs its own scroll listener, so callers pass theirs through
        // setCusOnScrollListener to still receive events.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mCusOnScrollListener != null) {
                    mCusOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstPosition = firstVisibleItem;
                if (mCusOnScrollListener != null) {
                    mCusOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // At the bottom: content exists above but not below, and load-more is on. Example:
                // with 20 items, a first position of 12 and 8 children, 12 + 8 is not below 20, so
                // if the last child also fits above the bottom padding, canUpScroll is false.
                if (canDownScroll() && !canUpScroll() && loadMore) {
                    if (loadMoreListener != null) {
                        // The footer switches to the loading text each time this runs, but
                        // loadMore is called only after the previous load was reported finished.
                        pb_footer_loading.setVisibility(VISIBLE);
                        tv_footer_content.setText(loadingText);
                        if (loadMoreFinish) {
                            loadMoreFinish = false;
                            loadMoreListener.loadMore();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void addHeaderView(View v) {
        headerView = v;
        // The height is read after the first layout pass, because getMeasuredHeight is 0 before
        // measuring. The listener removes itself so later stretches, which change the height,
        // don't overwrite the stored original.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                orignalHeaderViewHeight = headerView.getMeasuredHeight();
                DebugLog.logInfo("fxj", "orignalHeaderViewHeight:" + orignalHeaderViewHeight);
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        super.addHeaderView(v);
    }

    /**
     * Inflates the footer, applies any colour set earlier through setFootTextColor, stores the
     * four texts used by the other footer methods, and adds the footer to the list.
     */
    public void openLoadMore(String initText, String loadingStr, String loadMoreStr, String noMoreStr) {
        loadMore = true;
        View footerView = View.inflate(context, UiTool.getResId("layout", "find_person_home_list_footer"), null);
        tv_footer_content = (TextView) footerView.findViewById(UiTool.getResId("id", "tv_content"));
        pb_footer_loading = (ProgressBar) footerView.findViewById(UiTool.getResId("id", "pb_loading"));
        pb_footer_loading.setVisibility(GONE);
        if (foot_color != 0) {
            tv_footer_content.setTextColor(foot_color);
        }
        tv_footer_content.setText(initText);
        initLoadMoreText = initText;
        loadingText = loadingStr;
        loadMoreText = loadMoreStr;
        noMoreData = noMoreStr;
        addFooterView(footerView);
    }

    /**
     * Works before or after openLoadMore: the colour is kept for a footer created later, or
     * applied at once to an existing one.
     */
    public void setFootTextColor(int color) {
        foot_color = color;
        if (tv_footer_content != null) {
            tv_footer_content.setTextColor(color);
        }
    }

    /**
     * Turns load-more off, so onScroll stops requesting data, and shows the no-more text.
     */
    public void stopLoadMore() {
        loadMore = false;
        tv_footer_content.setText(noMoreData);
        tv_footer_content.invalidate();
    }

    public void setFootContent(String text) {
        tv_footer_content.setText(text);
        tv_footer_content.invalidate();
    }

    /**
     * Turns load-more back on and restores the initial footer text.
     */
    public void resumeLoadMore() {
        loadMore = true;
        tv_footer_content.setText(initLoadMoreText);
        tv_footer_content.invalidate();
    }

    /**
     * True when content lies above the viewport: either the first visible position is past 0, or
     * the first child's top is above the top padding. Example: with position 0 and a top padding
     * of 10, a first-child top of -5 gives true and a top of 10 gives false, which is the state in
     * which a pull stretches the header. An empty list gives false.
     */
    public boolean canDownScroll() {
        boolean canScroll = false;
        if (getChildCount() != 0) {
            int top = 0;
            if (getChildCount() != 0) {
                top = getChildAt(0).getTop();
            }
            if (firstPosition > 0 || top < getListPaddingTop()) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    /**
     * Top of the first visible child in list coordinates, or 0 when there are no children.
     */
    public int getFirstTop() {
        int firstTop = 0;
        if (getChildCount() == 0) {
            return firstTop;
        }
        if (getChildCount() != 0) {
            firstTop = getChildAt(0).getTop();
        }
        return firstTop;
    }


    public int getOrignalHeaderViewHeight() {
        return orignalHeaderViewHeight;
    }

    /**
     * True when more content lies below: the adapter has positions after the visible children, or
     * the last child's bottom extends past the height minus the bottom padding. Example: with
     * position 0, 5 children and 10 items, 5 < 10 gives true.
     */
    public boolean canUpScroll() {
        boolean canScroll = false;
        int n = getChildCount();
        if (n != 0) {
            int last = getChildAt(n - 1).getBottom();
            int lastPosition = firstPosition + n;
            if (lastPosition < getAdapter().getCount() || last > getHeight() - getListPaddingBottom())
                canScroll = true;
        }
        return canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start Y and the top margin are needed by the hide as well as by the stretch.
                if (canHeaderViewLS || canHideAnim) {
                    // A press that starts while content is above the top becomes a normal scroll.
                    // The MAX_VALUE mark makes onTouchEvent skip the stretch and makes the release
                    // distance hugely negative, so goneLv can't fire.
                    if (!canDownScroll()) {
                        y = ev.getRawY();
                    } else {
                        y = Integer.MAX_VALUE;
                    }
                    DebugLog.logInfo("fxj", "y:" + y);
                    // The list must sit in a RelativeLayout for this cast to succeed.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                    oirginalTopMargin = params.topMargin;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                this.y2 = ev.getRawY();
                float pullDistance = y2 - y;
                // pullDistance is in raw screen pixels. For example, a press at 400 and a release
                // at 750 give 350, which hides the list when canHideAnim is set.
                if (pullDistance > 300 && canHideAnim && !canDownScroll()) {// 向下滑动距离大于300则执行动画
                    goneLv();
                } else {
                    // Otherwise a release at the top notifies the listener and snaps the header
                    // back to its measured height.
                    if (canHeaderViewLS && !canDownScroll()) {
                        if (cuslistenr != null) {
                            cuslistenr.actionUp();
                        }
                        if (headerView != null && canHeaderViewLS) {
                            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                            lp.height = orignalHeaderViewHeight;
                            requestLayout();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A press that began while scrolled down has its moves consumed once the list
                // reaches the top, so the list neither scrolls further nor stretches the header in
                // that gesture.
                if (y == Integer.MAX_VALUE && (!canDownScroll()) && canHeaderViewLS) {
                    return true;
                } else if (y != Integer.MAX_VALUE && (!canDownScroll()) && canHeaderViewLS) {
                    float y3 = ev.getRawY();
                    float distance = y3 - y;
                    DebugLog.logInfo("fxj", "y3:" + y3);
                    DebugLog.logInfo("fxj", "distance:" + distance);
                    // Pull progress for the listener: distance divided by 300 and clamped to 0..1.
                    // For example, a 150 pixel pull gives 0.5 and a 450 pixel pull gives 1.
                    float value = (distance / 300);
                    if (value > 1) {
                        value = 1;
                    }
                    if (value < 0) {
                        value = 0;
                    }
                    if (cuslistenr != null) {
                        DebugLog.logInfo("fxj", "value:" + value);
                        cuslistenr.pulling(value);
                    }
                    if (headerView != null) {
                        // The header grows by a fifth of the pull: a height of 200 with a 100
                        // pixel pull becomes 220. An upward move gives a negative distance and
                        // shrinks the header below its original height.
                        int height = (int) ((orignalHeaderViewHeight + distance / 5));
                        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                        lp.height = height;
                        requestLayout();
                    }
                    // Downward moves at the top are consumed here so the ListView doesn't also
                    // scroll them; upward moves fall through to normal scrolling.
                    if (!canDownScroll() && distance >= 0) {
                        return true;
                    }
                }
                // While more items remain below, the footer hides the spinner and returns to its
                // initial text.
                if (canUpScroll() && loadMore) {
                    pb_footer_loading.setVisibility(GONE);
                    tv_footer_content.setText(initLoadMoreText);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull lets the header go back as a release does.
                if (headerView != null && canHeaderViewLS) {
                    if (cuslistenr != null) {
                        cuslistenr.actionUp();
                    }
                    headerView.getLayoutParams().height = orignalHeaderViewHeight;
                    requestLayout();
                }
                break;

        }
        // Every event that isn't consumed above reaches the normal ListView handling.
        return super.onTouchEvent(ev);
    }


    /**
     * canHideList is also saved as originCanHideAnim so that showLv can re-enable hiding after
     * goneLv has cleared it.
     */
    public void initState(boolean canHideList, boolean canHeaderViewLS) {
        originCanHideAnim = canHideList;
        this.canHideAnim = originCanHideAnim;
        this.canHeaderViewLS = canHeaderViewLS;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The load-more client calls this when data arrives; until then loadMoreFinish stays false and
     * onScroll won't call loadMore again.
     */
    public void onLoadMoreComplete() {
        pb_footer_loading.setVisibility(GONE);
        tv_footer_content.setText(initLoadMoreText);
        loadMoreFinish = true;
    }

    public void setCustomListener(CustomListener listener) {
        cuslistenr = listener;
    }

    public void setCusOnScrollListener(AbsListView.OnScrollListener l) {
        mCusOnScrollListener = l;
    }

    /**
     * Restores the top margin saved at the last press and the header height, then slides the list
     * up from one full own height below into place over 600 ms.
     */
    public void showLv() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.topMargin = oirginalTopMargin;
        if (headerView != null) {
            ViewGroup.LayoutParams lp1 = headerView.getLayoutParams();
            lp1.height = orignalHeaderViewHeight;
        }
        requestLayout();
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        ta.setDuration(600);
        ta.setFillAfter(true);
        startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (cuslistenr != null) {
                    cuslistenr.animVisiableStart();
                }
                // Hiding becomes available again as soon as the list starts to reappear.
                canHideAnim = originCanHideAnim;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (cuslistenr != null) {
                    cuslistenr.animVisiablEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the list down by its own height over 300 ms; fill-after keeps it drawn there.
     */
    public void goneLv() {

        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
        ta.setDuration(300);
        ta.setFillAfter(true);
        startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared at the start so that another long pull during or after the slide doesn't
                // run goneLv again.
                canHideAnim = false;
                if (cuslistenr != null) {
                    cuslistenr.animInvisiableStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                // After the slide, the list is also moved in layout through its top margin; showLv
                // puts back the saved margin.
                lp.topMargin = 3000;
                requestLayout();
                if (cuslistenr != null) {
                    cuslistenr.animInvisiableEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Callbacks for a host that reacts to the pull: pulling receives the 0..1 progress, actionUp
     * the release or cancel, and the anim methods bracket goneLv and showLv.
     */
    public interface CustomListener {
        void pulling(float value);

        void actionUp();

        void animInvisiableStart();

        void animInvisiableEnd();

        void animVisiableStart();

        void animVisiablEnd();
    }

    /**
     * Called from onScroll when the end of the list is reached; answer with onLoadMoreComplete.
     */
    public interface LoadMoreListener {
        void loadMore();
    }

}
