/*
 * Shows a user's home page: a header fragment with the user's profile on top of a paged list of
 * feed items, in either own-page mode or other-user mode chosen by the launching intent. Loading
 * is a chain of callbacks: in other-user mode a status check runs first, then the profile query,
 * and only a successful profile query starts feed page 1. After that, the list's load-more
 * callback drives paging through getFeedData, which keeps the page counters and the isLoadingFeed
 * flag that stops two requests from overlapping. Failures before any feed data arrives close the
 * screen once the error popup is dismissed; feed failures only show a message.
 */
package com.cysabex.widget.find.ui.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;
import com.cysabex.widget.find.tool.FindQueryStatusTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.ui.adapter.FindUserHomeContentAdapter;
import com.cysabex.widget.find.ui.adapter.HisHomeContentAdapter;
import com.cysabex.widget.find.ui.adapter.MyHomeContentAdapter;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.fragment.community.FindUserHomeHeadContentFragment;
import com.cysabex.widget.find.ui.view.StretchListView;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 用户主页(我的主页/他人主页)
 */
public class FindUserHomeUI extends BaseUI {

    /**
     * 主页类型
     */
    public static final int MY_HOME_PAGE = 0;
    /**
     * Passed as the "hometype" extra; it picks the adapter, the id sent to the server and the
     * empty-list footer text.
     */
    public static final int HIS_HOME_PAGE = 1;

    /** 页面标题view **/
    private View layoutTile;
    /**
     * Tapping it finishes the screen.
     */
    private View btnBack;
    /** 标题栏View的背景 **/
    private int layoutTitleBg;

    private StretchListView lvContent;
    private FindUserHomeContentAdapter contentAdapter;
    private FindUserHomeHeadContentFragment headContentFragment;
    /**
     * The adapter is built with this list, and setData hands it over again after each page
     * arrives.
     */
    private ArrayList<FindPersonPageBean.FeedItem> contentList = new ArrayList<>();

    private int hometype;
    /**
     * Only sent in other-user mode; own-page requests send 0L instead.
     */
    private long watchId; //查看的用户id
    private FindSnsMemberTool mFindSnsMemberTool;
    private FindQueryStatusTool mFindQueryStatusTool;
    private final int QUERY_PAGE_SIZE = 20;
    /**
     * Page number from the last successful feed response, starting at 1 before any response
     * arrives.
     */
    private int current_pn = 1;
    /**
     * Number of items on the last response page, counted before type -1 items are dropped. It is
     * reset to 0 when a page has no list, so current_pn 1 with current_ps 0 means page 1 is not
     * loaded yet or came back empty.
     */
    private int current_ps;
    /**
     * Stays 0 until the first response carries a feedPage.
     */
    private int total_page;
    /**
     * Set while a feed request is in flight; both feed callbacks clear it.
     */
    private boolean isLoadingFeed;
    /**
     * Shown in loadData and dismissed by the first feed response or by a profile or feed failure.
     */
    private CommonPopwindow loadingPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, which picks the adapter from hometype.
        getIntents();
        initViews();
        initNet();
        loadData();
        setClickListeners();
    }

    /**
     * 获取前面页面传递过来的值
     */
    private void getIntents() {
        Intent intent = getIntent();
        // A missing extra means own page, and a missing watchId becomes 0.
        hometype = intent.getIntExtra("hometype", MY_HOME_PAGE);
        watchId = intent.getLongExtra("watchId",0);
    }

    private void initViews() {
        setContentView(UiTool.getResId("layout", "find_user_home"));

        layoutTile = findViewById(UiTool.getResId("id", "layout_title"));
        /** 设置透明颜色 */
        layoutTile.setBackgroundColor(Color.TRANSPARENT);
        /** 标题栏的背景颜色 */
        layoutTitleBg = getResources().getColor(UiTool.getResId("color", "find_navigation_bg"));
        btnBack = findViewById(UiTool.getResId("id", "tv_back"));

        lvContent = (StretchListView) findViewById(UiTool.getResId("id", "lv_content"));

        View headContainer = View.inflate(context, UiTool.getResId("layout", "find_user_home_head_container"), null);
        lvContent.addHeaderView(headContainer);

        // An existing fragment with this tag, for example one restored by the fragment manager, is
        // reused instead of adding a second header.
        headContentFragment = (FindUserHomeHeadContentFragment) fragmentManager.findFragmentByTag("headFragment");
        if (headContentFragment == null) {
            headContentFragment = new FindUserHomeHeadContentFragment();
        }
        // The container id lives in the header layout inflated above, so the header must be added
        // to the list before this call.
        replaceFragment(UiTool.getResId("id", "fr_headContaienr"), headContentFragment, "headFragment", false);

        // contentList is still empty here; the first page-1 response fills it and hands it over
        // through setData.
        contentAdapter = hometype == MY_HOME_PAGE ? new MyHomeContentAdapter(context, contentList) : new HisHomeContentAdapter(context,
                contentList);
        lvContent.openLoadMore("上拉加载更多", "加载中...", "释放加载更多",
                "没有更多内容啦");
        lvContent.setFootTextColor(Color.parseColor("#999999"));
        lvContent.setAdapter(contentAdapter);
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        loadingPopWindow = CommonPopwindow.showLoadingPopWindow(context);

        if (hometype == MY_HOME_PAGE) {
            getUserData();
        } else {
            getSnsMemberStatus();
        }

    }

    private void setClickListeners() {
        lvContent.setLoadMoreListener(new StretchListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Page 1 has not produced items yet, so page 1 is requested again. getFeedData
                // clears the list for page 1, so this never adds the same items twice.
                if (current_pn == 1 && current_ps == 0) {
                    getFeedData(1, QUERY_PAGE_SIZE);
                } else if (current_pn == total_page) {
                    lvContent.onLoadMoreComplete();
                    lvContent.stopLoadMore();
                    if (contentList.isEmpty()) {
                        lvContent.setFootContent(hometype == MY_HOME_PAGE ? "暂无任何与我相关的内容" : "TA太懒了,什么都没留下");
                    }
                } else {
                    // The next page is asked for; only a success response moves current_pn on, to
                    // the server's pageNo, so a failed page is asked for again.
                    getFeedData(current_pn + 1, QUERY_PAGE_SIZE);
                }
            }
        });

        lvContent.setCusOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fully opaque by default. Once the header scrolls out of view or past 100dp, the
                // block below is skipped and this colour stays.
                layoutTile.setBackgroundColor(layoutTitleBg);
                int firstTop = lvContent.getFirstTop();
                // Fades the bar only while the header (position 0) is within 100dp of the top.
                if (firstVisibleItem == 0 && Math.abs(firstTop) <= UiTool.dpToPx(context, 100)) {
                    // Alpha fraction from the header offset. For example, with firstTop at -50dp,
                    // i = 50/100 = 0.5, giving alpha 127. At offset 0 the bar is fully
                    // transparent.
                    float i = Math.abs((1f * firstTop) / UiTool.dpToPx(context, 100));
                    int red = Color.red(layoutTitleBg);
                    int green = Color.green(layoutTitleBg);
                    int blue = Color.blue(layoutTitleBg);
                    int argb = Color.argb((int) (255 * i), red, green, blue);
                    layoutTile.setBackgroundColor(argb);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindUserHomeUI.this.finish();
            }
        });
    }

    /**
     * 获取用户的主页信息
     */
    private void getUserData() {
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }

        // 0L asks for the signed-in user; otherwise the viewed user's id is sent.
        mFindSnsMemberTool.querySnsMember(context, getNetConnect(), hometype == MY_HOME_PAGE ? 0L : watchId, new FindSnsMemberTool.QuerySnsMemberCallBack() {
            @Override
            public void querySnsMemberSuccess(FindSnsMemberBean bean) {
                headContentFragment.setUserData(hometype, bean);
                // The feed starts only after the header has profile data. current_pn is still 1
                // here.
                getFeedData(current_pn, QUERY_PAGE_SIZE);
            }

            @Override
            public void querySnsMemberFail(String respMsg) {
                if (loadingPopWindow != null) {
                    loadingPopWindow.dismiss();
                }

                respMsg = StringTool.isNull(respMsg) ? "获取数据失败,请稍后再试" : respMsg;
                PopwidnowBean popwidnowBean = new PopwidnowBean(respMsg);
                // Without profile data the page cannot be shown, so dismissing the message closes
                // the screen.
                popwidnowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                    @Override
                    public void onPopDismiss() {
                        FindUserHomeUI.this.finish();
                    }
                };
                CommonPopwindow.showFloatingPopWindow(context, popwidnowBean);
            }
        });
    }

    /**
     * 获取用户状态
     */
    private void getSnsMemberStatus() {
        if (mFindQueryStatusTool == null) {
            mFindQueryStatusTool = new FindQueryStatusTool();
        }

        mFindQueryStatusTool.querySnsMemberStatus(context, getNetConnect(), watchId, new FindQueryStatusTool.QuerySnsMemberStatusCallBack() {
            @Override
            public void querySnsMemberStatusSuccess(FindQueryStatusBean.MemberStatusBean bean) {
                // A null status is treated as an error, and the screen closes when the popup goes
                // away.
                if (null == bean) {
                    PopwidnowBean popwindowBean = new PopwidnowBean("数据异常,请稍后再试");
                    popwindowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                        @Override
                        public void onPopDismiss() {
                            FindUserHomeUI.this.finish();
                        }
                    };
                    CommonPopwindow.showFloatingPopWindow(context, popwindowBean);
                } else if (bean.memberStatus == 1 && hometype != MY_HOME_PAGE) {
                    if (loadingPopWindow != null) {
                        loadingPopWindow.dismiss();
                    }
                    PopwidnowBean popwindowBean = new PopwidnowBean("该用户暂无法查看");
                    popwindowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                        @Override
                        public void onPopDismiss() {
                            FindUserHomeUI.this.finish();
                        }
                    };
                    CommonPopwindow.showFloatingPopWindow(context, popwindowBean);
                } else {
                    // The status check passed. The chain goes on to profile, then feed page 1.
                    getUserData();
                }
            }

            @Override
            public void querySnsMemberStatusFail(String respMsg) {
                respMsg = StringTool.isNull(respMsg) ? "该用户暂无法查看" : respMsg;
                PopwidnowBean popwindowBean = new PopwidnowBean(respMsg);
                popwindowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                    @Override
                    public void onPopDismiss() {
                        FindUserHomeUI.this.finish();
                    }
                };
                CommonPopwindow.showFloatingPopWindow(context, popwindowBean);
            }
        });
    }

    /**
     * @param pn 现在页
     * @param ps 每次加载数据个数
     */
    private void getFeedData(int pn, int ps) {
        // Load-more callbacks that arrive during a request are dropped rather than queued.
        if (isLoadingFeed) {
            /** 正在加载数据 **/
            return;
        }

        isLoadingFeed = true;

        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }

        mFindSnsMemberTool.getFeedById(context, getNetConnect(), pn, ps, hometype == MY_HOME_PAGE ? 0L : watchId,
                new FindSnsMemberTool.GetFeedByIdCallBack() {
            @Override
            public void getFeedByIdSuccess(FindPersonPageBean bean) {
                if (loadingPopWindow != null) {
                    loadingPopWindow.dismiss();
                }

                // The footer's loading state ends whatever the payload, so a later pull can
                // trigger again.
                lvContent.onLoadMoreComplete();
                isLoadingFeed = false;
                if (bean.feedPage != null) {
                    // Paging follows the server's numbers, not the pn that was requested.
                    current_pn = bean.feedPage.pageNo;
                    total_page = bean.feedPage.totalPage;
                    current_ps = 0;

                    // Page 1 replaces the list instead of adding to it, so reloading the first
                    // page shows no duplicates.
                    if (current_pn == 1) {
                        if (contentList == null) {
                            contentList = new ArrayList<>();
                        }
                        contentList.clear();
                    }

                    if (bean.feedPage.list != null && !bean.feedPage.list.isEmpty()) {
                        current_ps = bean.feedPage.list.size();
                        //添加数据
                        for (int i = 0; i < current_ps; i++) {
                            //标识feed是在个人还是他人的主页
                            bean.feedPage.list.get(i).setType(hometype);
                            // Items whose feedItemType is -1 are marked with the mode but not
                            // shown.
                            if (bean.feedPage.list.get(i).feedItemType != -1) {
                                contentList.add(bean.feedPage.list.get(i));
                            }
                        }
                        contentAdapter.setData(contentList);
                        contentAdapter.notifyDataSetChanged();
                    }
                }

                // Runs even when feedPage is null, so a response with no data still shows the
                // empty text.
                if (contentList.isEmpty()) {
                    lvContent.setFootContent(hometype == MY_HOME_PAGE ? "暂无任何与我相关的内容" : "TA太懒了,什么都没留下");
                }
                /** 是否是最后一页 **/
                if (current_pn == total_page) {
                    // For example, with totalPage 3, once page 3 arrives current_pn is 3 and
                    // loading stops. A totalPage of 0 never matches a pageNo from 1 upward.
                    lvContent.stopLoadMore();
                }
            }

            @Override
            public void getFeedByIdFail(String respMsg) {
                if (loadingPopWindow != null) {
                    loadingPopWindow.dismiss();
                }

                lvContent.onLoadMoreComplete();
                // Clearing the flag while leaving current_pn alone means the next pull asks for
                // the same page again.
                isLoadingFeed = false;

                respMsg = StringTool.isNull(respMsg) ? "获取数据失败" : respMsg;
                CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(respMsg));
            }
        });
    }
}
