/*
 * Shows one forum post with its reward summary and a paged comment list, and handles liking,
 * sharing, following, reporting and rewarding it. onCreate reads the post id from the launching
 * intent and builds the views, with the post body as the list header. It then requests the post;
 * only a post with deleteFlag 0 makes the list visible, sets mTieZiDetailBean and starts page 1 of
 * the comments. Most handlers and helpers read mTieZiDetailBean, so they depend on that first load
 * having succeeded. Comment pages are merged into commentsLists and hotComments, which are handed
 * to the adapter again after each page. Results from the comment, delete and reward screens come
 * back through onActivityResult, and count and like changes go out as local broadcasts.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.domain.detail.FindReplayBean;
import com.cysabex.widget.find.domain.detail.FindTieZiDetailBean;
import com.cysabex.widget.find.tool.FindLaudMsgTool;
import com.cysabex.widget.find.tool.FindQueryReplayPageTool;
import com.cysabex.widget.find.tool.FindQueryStatusTool;
import com.cysabex.widget.find.tool.FindQueryThemeInfoTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.TieZiDetailTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.adapter.CommentAdapter;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.view.DashangLogoRelativLayout;
import com.cysabex.widget.find.ui.view.FlowLayout;
import com.cysabex.widget.find.ui.view.SendCommentWidget;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * @ClassName: FindTieziDetailUI
 * @Description: 帖子详情页面
 */

public class FindTieziDetailUI extends BaseUI {

    /**
     * These views are looked up in the inflated post header, find_tiezi_detail_content, not in the
     * activity layout, so they only exist after initViews has run.
     */
    public View find_tiezi_detail_content;
    public LinearLayout ll_tiezi_content_container;
    public FlowLayout fl_lable_container;
    public TextView tv_headImg;
    public View icon_v;
    public TextView tv_author_name;
    public ImageView iv_corner_icon;
    public TextView tv_audit_icon;
    public TextView tv_attention_icon;
    public TextView tv_time_send;
    public TextView tv_bar_send;
    public TextView tv_comment_counts;
    public TextView tv_tiezi_title, tv_match_info;

    public View tv_tiezi_jubao, ll_match_info_container;

    public LinearLayout ll_match_view;
    public XListView lv_content_container;
    private ImageView mIvNoData;

    private View pb_loading;
    public SendCommentWidget commentWidget;//评论底部按钮
    private View tv_back;//返回按钮
    public TextView tv_name_bar;//吧名称
    private View tv_extra_funtion;//菜单合集
    public View tv_share;//分享

    /**
     * 水平方向分辨率
     */
    public int screenWidth;
    private CommentAdapter mCommentAdapter;
    /**
     * Read from the intent. When true, the first comment response, success or failure, scrolls the
     * list to position 2 and then clears the flag, so the jump happens once.
     */
    private boolean locationComment;

    private String mAuthorName;
    private String mTieziTitle;
    private String mHeadLogoUrl;
    /**
     * Changed only through setMemberId; it is sent as the member id to both the reward screen and
     * the reward list screen.
     */
    private long memberId;

    /**
     * True while a comment page request is pending. getReplayData drops any call made in the
     * meantime, including the page 1 reload after a new comment.
     */
    private boolean isLoadingRelpy;
    /**
     * All comments in display order: each page's hot comments (dataList) followed by its normal
     * ones (list). It is cleared only when the server reports page 1.
     */
    private ArrayList<FindReplayBean.ReplayItemBean> commentsLists = new ArrayList<FindReplayBean.ReplayItemBean>();
    /**
     * Holds the hot comments of the latest page that carried a dataList. Each such page replaces
     * them, and the same objects are also appended to commentsLists.
     */
    private ArrayList<FindReplayBean.ReplayItemBean> hotComments = new ArrayList<>();
    /**
     * Index into commentsLists that is removed when request code 2 returns RESULT_OK, so it must
     * hold the right index before that result arrives.
     */
    public int deletePosition;
    private FindQueryThemeInfoTool mFindQueryThemeInfoTool;
    private FindQueryReplayPageTool mFindQueryReplayPageTool;//查询评论信息
    private FindQueryStatusTool queryStatusTool;//查询用户操作状态
    private FindSnsMemberTool mFindSnsMemberTool;
    private FindTieZiDetailBean mTieZiDetailBean;
    /**
     * A value of 0 hides the extra menu and any other value shows it. It is taken from the detail
     * response and replaced by getUserStatus after a login.
     */
    private int userStatus;  // 操作状态

    public static final long LIAO_QIU_BAR = 1;
    public  static final String POPUP_ADMIN = "find_comment_popup_admin";
    private DashangLogoRelativLayout mRlDashangLogoContainer;
    private TextView mTvDashangSum;
    private LinearLayout mllDashangContainer;

    private Button btn_tezi_dashang;


    //图片的路径
    public ArrayList<String> imgPaths;
    public ArrayList<FindContentImgBean> imgBeanList;
    /**
     * Total comment pages from the last successful response. It is 0 before any response and when
     * the post has no comments.
     */
    private int totalPage;
    /**
     * Size of the normal comment list of the last page received, or 0 when that page had none.
     */
    private int replay_ps;
    /**
     * Last page number the server returned. It starts at 1 and is the base for the next load-more
     * request.
     */
    private int reply_pn = 1;
    /**
     * Page size sent with every comment request.
     */
    private final int QUERY_REPLAY_PS = 20;
    /**
     * Post id from the intent, later replaced by msgInfo.id from the detail response. It is 0 if
     * the intent held no readable id.
     */
    private long mTiezi_Id;
    /**
     * Sent with the detail and status queries; it is set from the post only when msgType is 1.
     */
    private long clubId;
    /**
     * True while a detail request runs only to refresh the reward section after a reward. The
     * detail callbacks then skip everything but that section.
     */
    private boolean isRefreshDashang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FindTool.initJcgcsSet(context, null);
        imageLoaderUtils = ImageLoaderUtils.getInstance(this);
        // Login success arrives as this local action, which onReceiveLocalBroadcast checks for.
        registerBroadcast("intent_loginSuc");
        // The order matters: getIntents must set mTiezi_Id before getDetailData sends it, and
        // initViews must create the views that the detail callback fills.
        getIntents();
        initViews();
        getDetailData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending message, so a queued popup dismissal in mHandler is not handled
        // while the screen is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onReceiveLocalBroadcast(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("intent_loginSuc".equals(action)) {
                // After a login the permission status is queried again, so the menu matches the
                // new user.
                getUserStatus();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Starts false so that the first detail response is handled in full.
        isRefreshDashang = false;
        setContentView(UiTool.getResId("layout", "find_tiezi_detail_ui"));
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        mIvNoData = (ImageView) findViewById(UiTool.getResId("id", "iv_find_tiezi_nodata"));
        tv_back = findViewById(UiTool.getResId("id", "tv_back"));
        tv_name_bar = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
        tv_extra_funtion = findViewById(UiTool.getResId("id", "tv_extra_funtion"));
        tv_share = findViewById(UiTool.getResId("id", "tv_share"));
        tv_share.setVisibility(View.VISIBLE);

        lv_content_container = (XListView) findViewById(UiTool.getResId("id", "lv_content_container"));
        // The list stays invisible and the spinner shows until a post with deleteFlag 0 arrives. A
        // deleted or hidden post never reveals the list.
        lv_content_container.setVisibility(View.INVISIBLE);
        pb_loading = findViewById(UiTool.getResId("id", "pb_loading"));
        pb_loading.setVisibility(View.VISIBLE);
        commentWidget = (SendCommentWidget) findViewById(UiTool.getResId("id", "comment_widget"));
        // The post body is a separate layout used as the list header, so the post scrolls together
        // with its comments.
        find_tiezi_detail_content = View.inflate(this, UiTool.getResId("layout", "find_tiezi_detail_content"), null);
        tv_headImg = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_headImg"));
        icon_v = find_tiezi_detail_content.findViewById(UiTool.getResId("id", "icon_v"));
        tv_author_name = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_author_name"));
        iv_corner_icon = (ImageView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "ivCorner"));
        tv_audit_icon = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_audit_icon"));
        tv_attention_icon = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_attention_icon"));
        tv_time_send = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_time_send"));
        tv_bar_send = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_bar_send"));
        tv_comment_counts = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_comment_counts"));
        tv_tiezi_title = (TextView) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_tiezi_title"));
        ll_match_info_container = find_tiezi_detail_content.findViewById(UiTool.getResId("id", "ll_match_info_container"));
        tv_match_info = (TextView) ll_match_info_container.findViewById(UiTool.getResId("id", "tv_match_info"));
        ll_match_view = (LinearLayout) ll_match_info_container.findViewById(UiTool.getResId("id", "ll_match_view"));
        ll_tiezi_content_container = (LinearLayout) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "ll_tiezi_content_container"));
        fl_lable_container = (FlowLayout) find_tiezi_detail_content.findViewById(UiTool.getResId("id", "fl_lable_container"));
        tv_tiezi_jubao = find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_tiezi_jubao"));
        btn_tezi_dashang = (Button)find_tiezi_detail_content.findViewById(UiTool.getResId("id", "btn_tezi_dashang"));

        mTvDashangSum = (TextView)find_tiezi_detail_content.findViewById(UiTool.getResId("id", "tv_dashang_sum"));
        mllDashangContainer = (LinearLayout)find_tiezi_detail_content.findViewById(UiTool.getResId("id", "ll_dashang_container"));
        mRlDashangLogoContainer = (DashangLogoRelativLayout)find_tiezi_detail_content.findViewById(UiTool.getResId("id", "gv_dashanglogo_container"));

        //列表的头部不需要下拉刷新
        lv_content_container.setPullRefreshEnable(false);
        // Load-more at the bottom of the list drives paging through onLoadMore.
        lv_content_container.setPullLoadEnable(true);
        // The header is added before setAdapter, which older ListView versions require.
        lv_content_container.addHeaderView(find_tiezi_detail_content);
        lv_content_container.setFootTextColor(Color.parseColor("#999999"));
        // setClickListener ends by calling showOrHideMenu while userStatus is still 0, so the menu
        // starts hidden.
        setClickListener();
        mCommentAdapter = new CommentAdapter(this);
        // The adapter starts with the two empty lists; getReplayData fills them and hands them
        // over again.
        mCommentAdapter.setCommentData(commentsLists, hotComments);
        lv_content_container.setAdapter(mCommentAdapter);
    }

    /**
     * 获取帖子详情信息
     */
    private void getDetailData() {
        // The tool is created once and reused by reward refreshes and by click counting.
        if (mFindQueryThemeInfoTool == null) {
            mFindQueryThemeInfoTool = new FindQueryThemeInfoTool();
        }
        mFindQueryThemeInfoTool.queryThemeInfo(context, netConnect, mTiezi_Id, clubId, new FindQueryThemeInfoTool.QueryThemeInfoCallBack() {
            @Override
            public void queryThemeInfoSuccess(FindTieZiDetailBean bean) {
                // On a reward refresh this whole post part is skipped, and only the reward block
                // below runs.
                if (!isRefreshDashang) {
                    pb_loading.setVisibility(View.GONE);
                    // deleteFlag decides the outcome. A null msgInfo or a flag of 1 shows a
                    // deleted notice, and 2 shows a hidden notice; both close the screen on
                    // dismiss. A flag of 0 loads the post, and any other value only hides the
                    // spinner.
                    if (bean.msgInfo != null && bean.msgInfo.deleteFlag != 1) {
                        if (bean.msgInfo.deleteFlag == 2) {
                            PopwidnowBean pwbean = new PopwidnowBean("该内容已被隐藏");
                            pwbean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                                @Override
                                public void onPopDismiss() {
                                    finish();
                                }
                            };
                            CommonPopwindow.showFloatingPopWindow(context, pwbean);
                        } else if (bean.msgInfo.deleteFlag == 0) {
                            mTieZiDetailBean = bean;
                            mCommentAdapter.setTieZiDeailBean(mTieZiDetailBean);
                            // The id from the server replaces the intent id before the comment
                            // request, click counting and later requests use it.
                            mTiezi_Id = mTieZiDetailBean.msgInfo.id;
                            // Comments are requested only once the post is known to exist.
                            getReplayData(1, QUERY_REPLAY_PS);
                            mFindQueryThemeInfoTool.addClickCount(context, netConnect, mTiezi_Id);
                            // For msgType 1, later status queries use the post's club id; for
                            // other types clubId keeps its current value.
                            if (mTieZiDetailBean.msgInfo.msgType == 1) {
                                clubId = mTieZiDetailBean.msgInfo.clubId;
                            }
                            userStatus = bean.userStatus;
                            // userStatus is copied first because showOrHideMenu reads it.
                            showOrHideMenu();
                            lv_content_container.setVisibility(View.VISIBLE);
                            setHeaderViewData();
                        }
                    } else {
                        PopwidnowBean pwbean = new PopwidnowBean("该内容已被删除");
                        pwbean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                            @Override
                            public void onPopDismiss() {
                                finish();
                            }
                        };
                        CommonPopwindow.showFloatingPopWindow(context, pwbean);
                    }

                }
                // The reward block runs on both the first load and a reward refresh, even for a
                // deleted post. It needs at least one reward and a list to draw; otherwise the
                // earlier values stay.
                if (bean.dataMap != null && bean.dataMap.page != null && bean.dataMap.page.list != null && bean.dataMap.totalCount > 0) {
                    mTvDashangSum.setText(String.valueOf(bean.dataMap.totalCount));
                    mRlDashangLogoContainer.setImageLoadUtils(getImageLoaderUtils());
                    mRlDashangLogoContainer.setDatas(bean.dataMap.page.list);
                    // The reward row and the avatar strip both open the same reward list, passing
                    // the post id and memberId.
                    mllDashangContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, FindRewardsListUI.class);
                            intent.putExtra("dashang_tiezi_id", mTiezi_Id);
                            intent.putExtra("dashang_member_id", memberId);
                            startActivity(intent);
                        }
                    });
                    mRlDashangLogoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, FindRewardsListUI.class);
                            intent.putExtra("dashang_tiezi_id", mTiezi_Id);
                            intent.putExtra("dashang_member_id", memberId);
                            startActivity(intent);
                        }
                    });
                }
                // Cleared here so that the next detail response is handled in full; the failure
                // callback does not clear it.
                isRefreshDashang = false;
            }

            @Override
            public void queryThemeInfoFail(String respMsg) {
                // A failed reward refresh shows nothing. Only a failed first load reports the
                // error and closes the screen on dismiss.
                if (!isRefreshDashang) {
                    String s = "";
                    // When StringTool.isNull reports respMsg as empty, a fixed text is shown;
                    // otherwise the server's message is shown.
                    if (StringTool.isNull(respMsg)) {
                        s = "获取数据失败,请稍后再试";
                    } else {
                        s = respMsg;
                    }
                    PopwidnowBean pwbean = new PopwidnowBean(s, "", "");
                    pwbean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                        @Override
                        public void onPopDismiss() {
                            finish();
                        }
                    };
                    CommonPopwindow.showFloatingPopWindow(context, pwbean);
                }
            }
        });
    }

    /**
     * Stores the id passed as the member id to the reward and reward list screens.
     */
    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * 获取评论列表数据
     *
     * @param pn 页数
     * @param ps 条数
     */
    private void getReplayData(int pn, int ps) {
        // A call made while a request is pending is ignored, not queued.
        if (!isLoadingRelpy) {
            isLoadingRelpy = true;
            if (mFindQueryReplayPageTool == null) {
                mFindQueryReplayPageTool = new FindQueryReplayPageTool();
            }
            mFindQueryReplayPageTool.queryRepalyPage(context, netConnect, pn, ps, mTiezi_Id, new FindQueryReplayPageTool.QueryRepalyPageCallBack() {
                @Override
                public void queryReplayPageSuccess(FindReplayBean bean) {
                    lv_content_container.stopLoadMore();
                    isLoadingRelpy = false;
                    if (bean.replyPage != null) {

                        // Paging state follows the server's pageNo, not the pn that was requested.
                        reply_pn = bean.replyPage.pageNo;
                        replay_ps = 0;
                        totalPage = bean.replyPage.totalPage;
                        if (reply_pn == 1) { // 如果是第一页个清空数据
                            hotComments.clear();
                            commentsLists.clear();
                        }
                        // Example: page 1 with 3 hot and 20 normal comments gives hotComments 3
                        // and commentsLists 23. Page 2 with 2 hot and 20 normal then gives
                        // hotComments 2 and commentsLists 45.
                        if (bean.replyPage.dataList != null) {
                            hotComments.clear();
                            hotComments.addAll(bean.replyPage.dataList);
                            commentsLists.addAll(bean.replyPage.dataList);

                        }
                        if (bean.replyPage.list != null) {
                            replay_ps = bean.replyPage.list.size();
                            commentsLists.addAll(bean.replyPage.list);
                        }
                        // On the last page the footer says there are no more comments. With
                        // totalPage 0, the empty-list text is set after that check, so it wins.
                        if (reply_pn == bean.replyPage.totalPage) {
                            lv_content_container.setFootNomal("没有更多评论啦");
                        }
                        if (bean.replyPage.totalPage == 0) {
                            lv_content_container.setFootNomal("沙发我来抢,板凳大家坐");
                        }
                        mCommentAdapter.setCommentData(commentsLists, hotComments);
                        mCommentAdapter.notifyDataSetChanged();
                    } else {
                        lv_content_container.setFootNomal("沙发我来抢,板凳大家坐");
                    }
                    // Position 2 is counted including the header views; the scroll happens only on
                    // the first response.
                    if (locationComment) {
                        locationComment = false;
                        lv_content_container.setSelection(2);
                    }
                }

                @Override
                public void queryReplayPageFail(String respMsg) {
                    // The failure path also stops the footer and releases the guard, so load-more
                    // can ask for the same page again.
                    lv_content_container.stopLoadMore();
                    isLoadingRelpy = false;
                    if (locationComment) {
                        locationComment = false;
                        lv_content_container.setSelection(2);
                    }
                    String s = "";
                    if (StringTool.isNull(respMsg)) {
                        s = "获取评论数据失败";
                    } else {
                        s = respMsg;
                    }

                    PopwidnowBean pwbean = new PopwidnowBean(s, "", "");
                    CommonPopwindow.showFloatingPopWindow(context, pwbean);
                }
            });

        }
    }

    /**
     * 获取用户权限状态
     */
    private void getUserStatus() {
        // Success writes into mTieZiDetailBean, so this query relies on the post having loaded.
        if (queryStatusTool == null) {
            queryStatusTool = new FindQueryStatusTool();
        }
        queryStatusTool.queryUserStatusByMsg(context, netConnect, clubId, mTiezi_Id, new FindQueryStatusTool.QueryUserStatusCallBack() {
            @Override
            public void queryUserStatusSuccess(FindQueryStatusBean bean) {
                userStatus = bean.userStatus;
                mTieZiDetailBean.userStatus = bean.userStatus;
                showOrHideMenu();
            }

            @Override
            public void queryUserStatusFail(
                    String respMsg) {
                String s = "";
                if (StringTool.isNull(respMsg)) {
                    s = "用户权限获取失败";
                } else {
                    s = respMsg;
                }
                CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
            }
        });
    }

    public void deleteCommentAtPosition(int position) {
        changeCommentCount(false);
        // A hot comment is removed from hotComments as the same object: hot comments of a later
        // page sit behind earlier pages in commentsLists, so their index there is not their index
        // in hotComments.
        // The count is lowered first, which needs mTieZiDetailBean to be loaded.
        if (hotComments.contains(commentsLists.get(position))) {
            hotComments.remove(commentsLists.get(position));
        }
        commentsLists.remove(position);
        mCommentAdapter.notifyDataSetChanged();
    }

    private void setClickListener() {
        // Plain list clicks are off; interaction goes through the views given listeners below.
        lv_content_container.setClickable(false);
        lv_content_container.setLongClickable(false);

        lv_content_container.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull-to-refresh is disabled in initViews.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // reply_pn equal to totalPage means the last page is already shown. With totalPage
                // 0, page 1 is requested again instead of moving on to page 2. reply_pn moves on
                // only when a page arrives, so a page that failed is asked for again.
                if (reply_pn == totalPage) {//没有更多数据了
                    lv_content_container.stopLoadMore();
                    lv_content_container.setFootNomal("没有更多评论啦");
                } else {
                    getReplayData(totalPage == 0 ? 1 : reply_pn + 1, QUERY_REPLAY_PS);
                }
            }

            @Override
            public void onShowBottomBtn(boolean isShow) {
            }
        });

        // Reporting needs a login. A guest is sent to the login screen, and a member goes to the
        // admin manage screen with type 3 and the post id.
        tv_tiezi_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
                } else {
                    FindTool.toAdminManageUI(context, 3, mTiezi_Id);
                }
            }
        });
        commentWidget.setCustomClick(new SendCommentWidget.CustomClick() {
            @Override
            public void commentEditorClicked() {
                // The editor does nothing until the post has loaded.
                if(mTieZiDetailBean == null || mTieZiDetailBean.msgInfo == null) {
                    return;
                }
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
                } else {
                    TieZiDetailTool.goPinLunUI((BaseUI) context, mTieZiDetailBean, mTieZiDetailBean.msgInfo.id, 0);
                }
            }

            @Override
            public void commentCountClicked() {
                // Toggles between the top and the comments: at the top it jumps to position 2, and
                // anywhere else it goes back to 0.
                if (lv_content_container.getFirstVisiblePosition() == 0) {
                    lv_content_container.setSelection(2);
                } else {
                    lv_content_container.setSelection(0);
                }
            }

            @Override
            public void commentLikeClicked() {

                // Unlike the editor, this handler checks the login before checking that the post
                // has loaded.
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
                } else {
                    if (mTieZiDetailBean == null || mTieZiDetailBean.msgInfo == null) {
                        return;
                    }
                    boolean hasLike = mTieZiDetailBean.msgInfo.hasLike;
                    // Sends the opposite of the current like state. Example: with hasLike false it
                    // requests a like; on success likeCount becomes the server's laudCount,
                    // hasLike becomes true and the icon shows liked.
                    FindLaudMsgTool.laudMsg(context, netConnect, mTieZiDetailBean.msgInfo.id, !hasLike, new FindLaudMsgTool.LaudMsgCallBack() {
                        @Override
                        public void laudMsgSuccess(FindQueryStatusBean bean) {
                            mTieZiDetailBean.msgInfo.likeCount = bean.laudCount;
                            commentWidget.setLikeCount(bean.laudCount);
                            boolean hasLike = mTieZiDetailBean.msgInfo.hasLike;
                            mTieZiDetailBean.msgInfo.hasLike = !hasLike;
                            commentWidget.setLikeIcon(!hasLike);

                            // Screens listening for this action receive msgId, the new hasLike and
                            // the new count.
                            Intent intent = new Intent();
                            intent.setAction("com.find.msg_content.haslike");
                            intent.putExtra("msgId", mTieZiDetailBean.msgInfo.id);
                            intent.putExtra("hasLike", mTieZiDetailBean.msgInfo.hasLike);
                            intent.putExtra("likeCount", bean.laudCount);
                            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

                            mLocalBroadcastManager.sendBroadcast(intent);
                        }

                        @Override
                        public void laudMsgFail(String respMsg) {
                            String s = "";
                            if (StringTool.isNull(respMsg)) {
                                s = "操作失败,请稍后再试";
                            } else {
                                s = respMsg;
                            }

                            PopwidnowBean param = new PopwidnowBean(s, "", "");
                            CommonPopwindow.showFloatingPopWindow(context, param);
                        }
                    });
                }
            }
        });
        //标题栏设置点击事件
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //吧名称跳转
        tv_name_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTieZiDetailBean == null || mTieZiDetailBean.msgInfo == null) {
                    return;
                }
                Intent intent = new Intent();
                // Opens the club home for the post's own clubId, not for the clubId field.
                intent.putExtra("clubId", mTieZiDetailBean.msgInfo.clubId);
                ActivityTool.forwardTarget(context, BarHomeUI.class, intent);
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a login and a loaded post; a guest goes through
                // ActivityTool.toLoginUi instead.
                if (!UserTool.isLogin()) {
                    ActivityTool.toLoginUi(context);
                } else {
                    if(mTieZiDetailBean == null || mTieZiDetailBean.msgInfo == null) {
                        return;
                    }
                    ShareBean shareBean = new ShareBean();
                    shareBean.setContext(context);
                    FindTieZiDetailBean.MsgInfo findContent = mTieZiDetailBean.msgInfo;
                    shareBean.setTitle(findContent.title);
                    // The link is the AcpConfig base URL, then the post path with its id, then a
                    // fixed shareOrgin query.
                    shareBean.setUrl(AcpConfig.S_urlAicai + "/sns/msg/detail/" + findContent.id + "?shareOrgin=jcob");
                    // The share text is the content with emoji removed by
                    // FindTool.replaceFindEmoji, then limited to 40 by FindTool.subStringByLimit.
                    shareBean.setContent(FindTool.subStringByLimit(FindTool.replaceFindEmoji(findContent.content, ""), 40));

                    // contentWeibo is set only for msgType 1 (fixed promo text plus the title and
                    // the trimmed content) and msgType 3 (the title alone); other types leave it
                    // unset.
                    if (findContent.msgType == 1) {
                        shareBean.contentWeibo = "小伙伴们正在热议，梅西看了默默点赞，C罗看了1秒转发:" + findContent.title + "," + FindTool.subStringByLimit(FindTool.replaceFindEmoji(findContent.content, ""), 40);
                    } else if (findContent.msgType == 3) {
                        shareBean.contentWeibo = findContent.title;
                    }
                    shareBean.setNum(100);
                    shareBean.setShareType(1);
                    // The share image is the first media item, loaded at 100dp square;
                    // loadComplete sets it only when the bitmap is non-null and not recycled.
                    if (findContent.mediaOptionList != null && findContent.mediaOptionList.size() > 0) {
                        // 加载第一张图片作为分享图
                        ImageBean bean = new ImageBean(findContent.mediaOptionList.get(0).path, UiTool.dpToPx(context, 100), UiTool.dpToPx(context, 100), 0);
                        imageLoaderUtils.loadImageWithCallBack(bean, new ImageBean.OnLoadBitmapCallBack() {
                            @Override
                            public void loadComplete(Bitmap bitmap) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    shareBean.bitmap = bitmap;
                                }
                            }
                        });
                    }
                    shareBean.onShareCallback = new ShareTool.OnShareCallback() {
                        @Override
                        public void OnShareResultCallback(boolean isSuc) {
                            // Statistics are sent whatever value isSuc has.
                            ShareTool.sendStaticsForFind(context, findContent.id);
                        }
                    };
                    ShareTool.share(shareBean);
                }
            }
        });

        // Runs while userStatus is still 0, so the menu starts hidden.
        showOrHideMenu();

        tv_extra_funtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button is visible only once userStatus is non-zero, and that value is
                // set together with mTieZiDetailBean.
                showNewMenuPop();
            }
        });
        find_tiezi_detail_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopwidnowBean popwindowBean = new PopwidnowBean(new String[]{"复制全文"});
                popwindowBean.onNewItemClick = new CommonPopwindow.OnNewItemClick() {
                    @Override
                    public void onOtherItemClick(View v, String title) {
                        if ("复制全文".equals(title)) {
                            // The header sits in the list, which stays invisible until the post
                            // loads, so mTieZiDetailBean is set before a long press can reach
                            // here.
                            String text = mTieZiDetailBean.msgInfo.content;
                            ClipboardManager cm = (ClipboardManager)
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the raw content as plain text with no label; the toast shows
                            // only when the clipboard then reports a clip.
                            cm.setPrimaryClip(ClipData.newPlainText(null, text));
                            if (cm.hasPrimaryClip()) {
                                UiTool.DisplayToast(context, "复制成功");
                            }
                        }
                    }
                };
                CommonPopwindow.showCopyStylePopWindow(context, popwindowBean);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        btn_tezi_dashang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewarding requires a login and authentication. A guest goes to FindLoginUI, and
                // a logged-in user who is not authenticated goes to the authentication screen.
                if(UserTool.isLogin()) {
                    if(UserTool.isAuthen()) {
                        Intent intent = new Intent();
                        intent.putExtra("member_id", memberId);
                        intent.putExtra("tie_zi_id", mTiezi_Id);
                        intent.putExtra("tiezi_title_text",mAuthorName);//帖子的作者
                        intent.putExtra("tiezi_content_text",mTieziTitle);//帖子的标题
                        intent.putExtra("tiezi_logo_url",mHeadLogoUrl);//用户的logo

                        intent.setClass(context, FindDaShangUI.class);
                        // This uses request code 0; onActivityResult refreshes the reward block
                        // when FindDaShangUI returns DASHANG_SUCCESS.
                        startActivityForResult(intent, 0);
                    } else  {
                        FindTool.toAuthenUI(context);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, FindLoginUI.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 根据不同用户状态 显示或隐藏菜单
     */
    private void showOrHideMenu() {
        // Any non-zero userStatus shows the menu, whatever its value.
        tv_extra_funtion.setVisibility(userStatus == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示菜单
     */
    private void showNewMenuPop() {
        // Each flag is inverted before it is passed: a current topFlag of 0 gives 1 and any other
        // value gives 0, and goodFlag works the same way.
        int topFlag = mTieZiDetailBean.msgInfo.topFlag == 0 ? 1 : 0; //0不置顶，1置顶
        int goodFlag = mTieZiDetailBean.msgInfo.goodFlag == 0 ? 1 : 0; //非加精 1精华，0非精华

        // Reads mTieZiDetailBean, which is loaded by the time the menu button can be shown.
        TieZiDetailTool.showNewMenuPop((BaseUI) context, topFlag, goodFlag, userStatus, mTieZiDetailBean);
    }

    /**
     * 设置主楼信息
     */
    private void setHeaderViewData() {
        TieZiDetailTool.setHeadData(this, mTieZiDetailBean);
    }

    /**
     * 关注用户
     */
    public void focus(final FindTieZiDetailBean.MsgInfo msgInfo) {
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }
        // selectedType is the state to request: isFocus 1 gives 0 (unfollow), and any other value
        // gives 1 (follow). The local state and icon change only after success.
        final int selectedType = (msgInfo.isFocus == 1) ? 0 : 1;
        mFindSnsMemberTool.memberFocus(context, getNetConnect(), 0, msgInfo.memberId, selectedType, 0, new FindSnsMemberTool.MemberFocusCallBack() {
            @Override
            public void memberFocusSuccess(String respMsg) {
                // msgInfo is changed in place, so the bean that the header was built from sees the
                // new follow state.
                msgInfo.isFocus = (selectedType == 1) ? 1 : 0;
                tv_attention_icon.setSelected(msgInfo.isFocus == 1);
                UiTool.DisplayToast(context, respMsg);
            }

            @Override
            public void memberFocusFail(String respMsg) {
                String s = "";
                if (StringTool.isNull(respMsg)) {
                    s = "操作失败";
                } else {
                    s = respMsg;
                }

                UiTool.DisplayToast(context, s);
            }
        });
    }

    /**
     * 获取从外部传入的意图
     */
    private void getIntents() {
        // msgId may arrive as a String or as a long. A missing or non-numeric string makes
        // Long.parseLong throw, and the catch then reads a long extra with a default of 0.
        // locationComment is read first, so it keeps its value when parsing fails.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                locationComment = intent.getBooleanExtra("locationComment", false);
                mTiezi_Id = Long.parseLong(intent.getStringExtra("msgId"));
            } catch (Exception e) {
                mTiezi_Id = intent.getLongExtra("msgId", 0);
            }

        }
    }

    /**
     * Message 0 carries a PopupWindow in obj and dismisses it if it is still showing; other codes
     * are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PopupWindow pw = (PopupWindow) msg.obj;
                    if (pw.isShowing()) {
                        pw.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ShareTool first, for share authorisation callbacks.
        ShareTool.authorizeCallBack(requestCode, resultCode, data);
        // A reward success only refreshes the reward block. isRefreshDashang is set after the
        // request is sent and is read later in its callbacks.
        if (resultCode == FindDaShangUI.DASHANG_SUCCESS) {
            getDetailData();
            isRefreshDashang = true;
        } else if (resultCode == RESULT_OK) {
            // Request codes 0 and 1 with RESULT_OK mean a comment was added: the count goes up by
            // one and comments reload from page 1. The reload is dropped if a page request is
            // still pending.
            if (requestCode == 0 || requestCode == 1) {
                changeCommentCount(true);
                getReplayData(1, QUERY_REPLAY_PS);
            }
            if (requestCode == 2) {
                // Request code 2 removes the comment at deletePosition and lowers the count.
                deleteCommentAtPosition(deletePosition);
            }
        }
    }

    /**
     * flag true adds one reply and false removes one; the header count, the bottom widget and a
     * broadcast all get the new value. It needs mTieZiDetailBean to be loaded. Example: replyCount
     * 5 with false shows 4 in both places.
     */
    private void changeCommentCount(boolean flag) {
        if (flag) {
            mTieZiDetailBean.msgInfo.replyCount += 1;
        } else {
            mTieZiDetailBean.msgInfo.replyCount -= 1;
        }
        tv_comment_counts.setText(String.valueOf(mTieZiDetailBean.msgInfo.replyCount));
        commentWidget.setCommentCounts(mTieZiDetailBean.msgInfo.replyCount);
        Intent intent = new Intent();
        // Screens listening for this action receive msgId and the new commentCount.
        intent.setAction("com.find.msg_content.commnetcount");
        intent.putExtra("msgId", mTieZiDetailBean.msgInfo.id);
        intent.putExtra("commentCount", mTieZiDetailBean.msgInfo.replyCount);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        mLocalBroadcastManager.sendBroadcast(intent);
    }


    /**
     * 保存这些数据 到了打赏的时候 需要显示
     * @param author
     */
    public void setAuthorName(final String author) {
        mAuthorName=author;
    }
    public void setTieziTitle(final String title) {
        mTieziTitle=title;
    }
    public void setHeadImageUrl(final String headUrl) {
        mHeadLogoUrl=headUrl;
    }

}
