/*
 * Adds a pull-to-refresh header and load-more and no-more footers to a ScrollView whose content
 * sits in LinearLayouts. init inflates the header into the parent layout at index 0 with a
 * negative top padding that hides it. It also installs a touch listener that turns drag distance
 * into header padding and moves headerState through pull, release, refreshing and done.
 * FindScrollView callbacks drive footer loading through onScrollToBottom, and the caller reports
 * results back through onRefreshComplete, onLoadNextComplete and setBottomNextView. A background
 * thread ends a refresh after about ten seconds by posting to a Handler if the caller never
 * completes it. init must run after construction and before any touch or scroll callback, because
 * every view and animation is created there.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;

import java.util.Date;

/**
 * 发现 页面--下拉刷新、加载更多的 ScrollView 控制
 * 
 */
public class FindRefreshScrollView implements FindScrollView.OnScrollListener {

    /**
     * 下拉箭头的转180°动画
     */
    private RotateAnimation tipsAnimation;

    /**
     * 用于控制箭头方向的反转
     */
    private RotateAnimation reverseAnimation;

    /**
     * Touch-down Y plus 1.5 times the scroll offset at press; 0 means no press is tracked, and a
     * drag moves the header only while it is positive.
     */
    private int beginY;

    /**
     * Header states use 0 to 3 and footer states 4 to 7; they share one numbering but live in
     * separate fields.
     */
    private final int HEAD_RELEASE_To_REFRESH = 0;

    private final int HEAD_PULL_To_REFRESH = 1;

    private final int HEAD_REFRESHING = 2;

    private final int HEAD_DONE = 3;

    private final int FOOT_REFRESHING = 4;

    private final int FOOT_DONE = 5;

    private final int FOOT_NO_NEXT = 6;

    private final int FOOT_DATA_SMALL = 7;

    /**
     * 当前操作状态
     */
    private int headerState = HEAD_DONE;

    /**
     * FOOT_DONE allows a new load; FOOT_REFRESHING, FOOT_NO_NEXT and FOOT_DATA_SMALL all make
     * onScrollToBottom return at once.
     */
    private int footState = FOOT_DONE;

    /**
     * 控制刷新方向的标记
     */
    private boolean isBack;

    /**
     * Measured once in init; a padding of minus this value hides the header exactly.
     */
    private int headerHeight;

    /**
     * Current top padding of the header; any value above -headerHeight means the header is partly
     * shown, which also makes the touch listener consume events.
     */
    private int lastHeaderPadding;

    private Context context;

    private LayoutInflater inflater;

    private LinearLayout scrollParentLayout;

    /**
     * 第一个子控件
     */
    private LinearLayout scrollSubLayout;

    private ScrollView scrollView;

    /**
     * 监听 下拉、加载更多的回掉
     */
    private ScrollViewRefreshListener listener;

    /**
     * Tags let findViewWithTag locate each footer again for removal.
     */
    private String tagFoot = "foot";

    private LinearLayout layoutFoot;

    private String tagNoNext = "noNext";

    private LinearLayout layoutFootNoNext;

    /**
     * Match-parent width, wrap-content height; shared by both footers when they are added.
     */
    public ViewGroup.LayoutParams layoutParams;

    private TextView tvNoNextInfo;

    /**
     * Set to 40dp in init and used when the list already has children; noNextMaxHeight, half the
     * screen height, is used for an empty list.
     */
    private int noNextHeight = 0;

    private int noNextMaxHeight = 0;

    private ProgressBar headProgress;

    private ImageView arrowImg;

    private TextView tvHeadTips;

    private TextView tvLastUpdate;

    private LinearLayout layoutHead;

    public int scrollHeight;

    /**
     * 刷新 监听器
     * 
     */
    public static interface ScrollViewRefreshListener {

        /** 下拉刷新 */
        void onRefresh();

        /**
         * Called from onScrollToBottom after the loading footer is added; the caller is expected
         * to answer with onLoadNextComplete or setBottomNextView.
         */
        void onLoadNext();
    }

    /**
     * Only stores references; no view is created until init.
     */
    public FindRefreshScrollView(LinearLayout scrollParentLayout, ScrollView scrollView,
            LinearLayout scrollSubLayout,

            ScrollViewRefreshListener listener) {
        this.scrollParentLayout = scrollParentLayout;
        this.scrollSubLayout = scrollSubLayout;
        this.scrollView = scrollView;
        this.listener = listener;
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始 相关view
     * 
     * @param context
     */
    public void init(Context context) {
        this.context = context;

        // 通过LayoutInflater获得一个布局管理器
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Footers are inflated without a root, so they are added later with layoutParams rather
        // than their own layout params.
        layoutFoot = (LinearLayout) inflater.inflate(
                UiTool.getResId("layout", "find_scrollview_refresh_foot"),
                null);
        layoutFoot.setTag(tagFoot);

        layoutFootNoNext = (LinearLayout) inflater
                .inflate(UiTool.getResId("layout",
                        "find_scrollview_refresh_foot_nonext"), null);
        layoutFootNoNext.setTag(tagNoNext);
        tvNoNextInfo = (TextView) layoutFootNoNext.findViewById(UiTool
                .getResId("id", "tvInfo"));

        noNextHeight = UiTool.dpToPx(this.context, 40);
        noNextMaxHeight = AcpConfig.S_scrHeight / 2;

        layoutHead = (LinearLayout) inflater.inflate(
                UiTool.getResId("layout", "find_scrollview_refresh_head"),
                null);
        // Measuring before layout gives the natural header height, which the negative padding
        // below needs.
        measureView(layoutHead);
        headerHeight = layoutHead.getMeasuredHeight();
        /**
         * 计算head最多拉到顶部距离 初始为不显示
         */
        lastHeaderPadding = -1 * headerHeight;
        layoutHead.setPadding(0, lastHeaderPadding, 0, 0);
        layoutHead.invalidate();
        // Index 0 puts the header above every other child of the parent layout.
        scrollParentLayout.addView(layoutHead, 0);

        headProgress = (ProgressBar) layoutHead
                .findViewById(UiTool.getResId("id", "head_progressBar"));
        arrowImg = (ImageView) layoutHead.findViewById(UiTool.getResId("id",
                "head_arrowImageView"));
        arrowImg.setMinimumHeight(50);
        arrowImg.setMinimumWidth(50);
        tvHeadTips = (TextView) layoutHead.findViewById(UiTool.getResId("id",
                "head_tipsTextView"));
        tvLastUpdate = (TextView) layoutHead.findViewById(UiTool.getResId("id",
                "head_lastUpdatedTextView"));

        /**
         * 箭头动画与方向控制
         */
        tipsAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        tipsAnimation.setInterpolator(new LinearInterpolator());
        tipsAnimation.setDuration(200);
        // 保证执行此动画后停在最后那个状态
        tipsAnimation.setFillAfter(true);

        // Turns the arrow back from -180 to 0, used when the finger moves back from the release
        // state to the pull state.
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        // 保证执行此动画后停在最后那个状态
        reverseAnimation.setFillAfter(true);

        // Installed last because the listener uses the header views, animations and headerHeight
        // set above.
        setScrollViewOnTouch();
    }

    private void setScrollViewOnTouch() {
        /**
         * 监听滑动事件，判断并作出操作
         */
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    /**
                     * 记录按下位置，计入滚动偏移
                     */
                    beginY = (int) ((int) event.getY() + (scrollView.getScrollY() * 1.5));
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, the release state starts a refresh, the pull state snaps the
                    // header hidden, and a running refresh is left alone.
                    if (headerState != HEAD_REFRESHING) {
                        switch (headerState) {
                        case HEAD_RELEASE_To_REFRESH:
                            // 重新刷新
                            isBack = false;
                            headerState = HEAD_REFRESHING;
                            changeHeaderViewByState();
                            // The state change runs first, so the header is pinned at padding 0
                            // and the timeout thread is started before the caller's refresh work
                            // begins.
                            listener.onRefresh();
                            break;
                        case HEAD_PULL_To_REFRESH:
                            headerState = HEAD_DONE;
                            lastHeaderPadding = -1 * headerHeight;
                            layoutHead.setPadding(0, lastHeaderPadding, 0, 0);
                            changeHeaderViewByState();
                            break;
                        default:
                            break;
                        }
                    }

                    // Clearing beginY means a later move with no fresh press does not move the
                    // header.
                    beginY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 滚动到顶部时，或头部已拉出时
                    // 正在刷新时不处理
                    if ((scrollView.getScrollY() == 0 || lastHeaderPadding > (-1 * headerHeight))
                            && headerState != HEAD_REFRESHING) {
                        int tmpY = (int) (event.getY() - beginY);
                        // Only downward drags from a recorded press count; an upward drag leaves
                        // the header at its last padding.
                        if (beginY > 0 && tmpY > 0) {
                            // Halving slows the pull: at scroll 0, a press at y=200 and a move to
                            // y=400 give tmpY 200, halved to 100, so with headerHeight 80 the
                            // padding is 20, which is above 0 and selects the release state.
                            tmpY = tmpY / 2;
                            lastHeaderPadding = -1 * headerHeight + tmpY;
                            layoutHead.setPadding(0, lastHeaderPadding, 0, 0);
                            if (lastHeaderPadding > 0) {
                                // 位置调整后可刷新
                                headerState = HEAD_RELEASE_To_REFRESH;
                                // isBack makes the flip animation run once per entry into the
                                // release state; the pull branch below repaints on every move.
                                if (!isBack) {
                                    isBack = true;
                                    changeHeaderViewByState();
                                }
                            } else {
                                // 可下拉
                                headerState = HEAD_PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }

                /**
                 * 头部已拉出且未在刷新时，消费滑动事件
                 */
                if (lastHeaderPadding <= (-1 * headerHeight)
                        || headerState == HEAD_REFRESHING) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * 改变 头部 更新 view
     */
    private void changeHeaderViewByState() {
        // Repaints the header for headerState; the refreshing and done cases also reset the
        // padding themselves.
        switch (headerState) {
        case HEAD_RELEASE_To_REFRESH:
            arrowImg.setVisibility(View.VISIBLE);
            headProgress.setVisibility(View.GONE);
            tvHeadTips.setVisibility(View.VISIBLE);
            tvLastUpdate.setVisibility(View.VISIBLE);
            arrowImg.clearAnimation();
            arrowImg.startAnimation(tipsAnimation);
            tvHeadTips.setText("松开刷新");
            break;
        case HEAD_PULL_To_REFRESH:
            // 是由RELEASE_To_REFRESH状态转变来的
            if (isBack) {
                isBack = false;
                // The reverse turn runs only when the previous state was release, tracked by
                // isBack.
                arrowImg.startAnimation(reverseAnimation);
                tvHeadTips.setText("下拉刷新");
            }
            tvHeadTips.setText("下拉刷新");
            break;
        case HEAD_REFRESHING:
            // Padding 0 shows the whole header for the length of the refresh.
            lastHeaderPadding = 0;
            layoutHead.setPadding(0, lastHeaderPadding, 0, 0);
            layoutHead.invalidate();

            headProgress.setVisibility(View.VISIBLE);
            arrowImg.clearAnimation();
            arrowImg.setVisibility(View.INVISIBLE);
            tvHeadTips.setText("正在刷新...");
            tvLastUpdate.setVisibility(View.VISIBLE);
            // 开启刷新倒数
            startTimeThread();
            break;
        case HEAD_DONE:
            lastHeaderPadding = -1 * headerHeight;
            layoutHead.setPadding(0, lastHeaderPadding, 0, 0);
            layoutHead.invalidate();

            headProgress.setVisibility(View.GONE);
            arrowImg.clearAnimation();
            arrowImg.setVisibility(View.VISIBLE);
            tvHeadTips.setText("下拉刷新");
            tvLastUpdate.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 测量 view
     * 
     * @param childView
     */
    private void measureView(View childView) {
        // A view with no layout params is measured as full width and wrap-content height.
        ViewGroup.LayoutParams p = childView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is measured against a zero, unspecified parent spec; height is exact for a fixed
        // positive height and otherwise unspecified, so wrap content yields the natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        childView.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Checks isReturn and then sleeps one second, for at most ten rounds, so a completed refresh
     * stops it within about a second.
     */
    class TimeOutThread extends Thread {
        public boolean isReturn = false;

        @Override
        public void run() {
            try {
                int timeCount = 0;
                // 最多等待10秒，期间可被提前结束
                while (true) {
                    timeCount++;
                    if (isReturn) {
                        DebugLog.logInfo("timeOutThread isReturn:" + isReturn);
                        break;
                    }
                    // 每次进入循环休眠1秒，这样可以提前结束线程
                    Thread.sleep(1000);
                    if (timeCount >= 10) {
                        break;
                    }
                }
                // If onRefreshComplete already ran, this thread was stopped and no timeout
                // message is sent, even when a newer refresh is running by now.
                if (!isReturn && headerState == HEAD_REFRESHING && timeCountHandler != null) {
                    timeCountHandler.sendEmptyMessage(1);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Non-null while a refresh countdown runs; onRefreshComplete marks it stopped and clears it.
     */
    public TimeOutThread timeThread;

    private void startTimeThread() {
        if (timeThread == null) {
            timeThread = new TimeOutThread();
            timeThread.start();
        }
    }

    // 刷新超时后结束刷新
    private Handler timeCountHandler = new Handler() {

        // A Handler built with no Looper runs on the thread that created this object, so the
        // timeout's onRefreshComplete updates the views there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                onRefreshComplete();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Marks the header done and stops any countdown; before init, tvLastUpdate is null, so only
     * the state changes and nothing is redrawn.
     */
    public void onRefreshComplete() {
        headerState = HEAD_DONE;
        if (timeThread != null) {
            timeThread.isReturn = true;
            timeThread = null;
        }
        if (tvLastUpdate != null) {
            tvLastUpdate.setText("最近更新:" + new Date().toLocaleString());
            changeHeaderViewByState();
        }
    }

    /**
     * Returns early when no load is pending; from any other state, including FOOT_DATA_SMALL, it
     * resets to FOOT_DONE and removes the loading footer.
     */
    public void onLoadNextComplete() {
        DebugLog.logInfo(" onLoadNextComplete--footState:" + footState);
        if (footState == FOOT_DONE || footState == FOOT_NO_NEXT) {
            return;
        }
        footState = FOOT_DONE;
        try {
            View lastView = scrollSubLayout.findViewWithTag(tagFoot);
            if (lastView != null) {
                scrollSubLayout.removeView(lastView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDownScrollView(int eventY) {
        // Same formula as ACTION_DOWN, fed with the press Y that FindScrollView reports.
        beginY = (int) (eventY + (scrollView.getScrollY() * 1.5));
    }

    @Override
    public void onScrollToBottom() {
        /***
         * 滑到底部 加载下一页
         */
        DebugLog.logInfo("onScrollToBottom--footState:" + footState);
        // A load is skipped while one is running, after the last page, when the list is short, or
        // while the header refreshes.
        if (footState == FOOT_REFRESHING || footState == FOOT_NO_NEXT
                || footState == FOOT_DATA_SMALL || headerState == HEAD_REFRESHING) {
            /**
             * 正在加载下一页、没有下一页或正在下拉刷新
             */
            return;
        } else {
            footState = FOOT_REFRESHING;
        }

        try {
            // The parent check keeps the loading footer from being added twice.
            if (layoutFoot.getParent() == null) {
                scrollSubLayout.addView(layoutFoot, layoutParams);
            }
            // Posted so the jump to the bottom happens after layout includes the new footer.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

            // 加载下一页内容
            listener.onLoadNext();
        } catch (Exception ex) {

        }
    }

    /**
     * With hasNext the no-more footer is removed and loading is allowed again; without it the
     * no-more footer is shown and further loads are blocked.
     */
    public void setBottomNextView(boolean hasNext, boolean isBottom) {
        DebugLog.logInfo("setBottomNextView--hasNext:" + hasNext);
        try {
            if (hasNext) {
                footState = FOOT_DONE;
                View lastView = scrollSubLayout.findViewWithTag(tagNoNext);
                if (lastView != null) {
                    scrollSubLayout.removeView(lastView);
                }
            } else {
                footState = FOOT_NO_NEXT;

                int childCount = scrollSubLayout.getChildCount();
                // An empty list gets the half-screen height so the message fills the page;
                // otherwise the footer is 40dp high.
                if (childCount == 0) {
                    UiTool.setViewHeight(tvNoNextInfo, noNextMaxHeight);
                } else {
                    UiTool.setViewHeight(tvNoNextInfo, noNextHeight);
                }
                tvNoNextInfo.setText("暂无更多相关内容了");
                scrollSubLayout.addView(layoutFootNoNext, layoutParams);
                // isBottom scrolls down after layout so the new footer comes into view.
                if (isBottom) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the no-more footer only when it sits at index topChildCount and more than
     * topChildCount+1 children exist; for example, with topChildCount 2 and 4 children, a child at
     * index 2 tagged noNext is removed.
     */
    public void clearFirstView(int topChildCount) {
        int childCount = scrollSubLayout.getChildCount();
        if (childCount > topChildCount + 1) {
            View noInfoView = scrollSubLayout.getChildAt(topChildCount);
            if (noInfoView != null && noInfoView.getTag() != null) {
                try {
                    if (tagNoNext.equals((String) noInfoView.getTag())) {
                        scrollSubLayout.removeView(noInfoView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setNoDataText(int type) {
        try {
            // The height is always set to half the screen; types other than 2, 3 and 4 keep the
            // current text.
            UiTool.setViewHeight(tvNoNextInfo, noNextMaxHeight);
            if (type == 2) {
                tvNoNextInfo.setText("将思想，用文字表达； 把热爱，与世界分享");
            } else if (type == 3) {
                tvNoNextInfo.setText("TA太懒了，什么都没留下");
            } else if (type == 4) {
                tvNoNextInfo.setText("TA太懒了，什么都没留下");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For 1 to 9 children whose heights sum to less than fragmemtHeight, fills the gap with the
     * no-more footer; for example, children totalling 600 against 1000 give a text height of 400 +
     * 50 = 450.
     */
    public void setBottomByScrollViewHeight(int fragmemtHeight) {
        int childCount = scrollSubLayout.getChildCount();
        int subHeight = 0;
        int cha;
        if (childCount > 0 && childCount < 10) {
            for (int i = 0; i < childCount; i++) {
                // getHeight returns 0 for children not yet laid out, so this sum counts only
                // measured children.
                subHeight = subHeight + scrollSubLayout.getChildAt(i).getHeight();
            }
            if (subHeight < fragmemtHeight) {
                cha = fragmemtHeight - subHeight;
                if (layoutFootNoNext.getParent() == null) {
                    // FOOT_DATA_SMALL blocks onScrollToBottom, so a short list never triggers a
                    // load.
                    footState = FOOT_DATA_SMALL;
                    UiTool.setViewHeight(tvNoNextInfo, cha + 50);
                    tvNoNextInfo.setText("暂无更多相关内容了");
                    scrollSubLayout.addView(layoutFootNoNext, layoutParams);
                }
            }
        }
    }
}
