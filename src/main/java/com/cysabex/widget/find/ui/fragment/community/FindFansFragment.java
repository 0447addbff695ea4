/*
 * Shows a paged, load-more list of members for the member id passed in the arguments: that
 * member's fans when type is 0 or 1, or the members they follow when type is 2. Each resume
 * reloads page 1 through onRefresh, and reaching the list footer asks for the next page. Both
 * paths share one FindSnsMemberTool, the isLoadingMore flag and the page counters that each
 * success callback sets from the server reply. ContentAdapter binds contentList into
 * AttentionItemView rows, whose button follows or unfollows a member and whose tap opens that
 * member's home page.
 */
package com.cysabex.widget.find.ui.fragment.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * Description :查看粉丝，查看他们关注的人
 *
 */
public class FindFansFragment extends BaseFragment {
    private XListView lv_content;// 显示内容的列表
    private View ll_no_data_page1, ll_no_data_page2;
    private ContentAdapter contentAdapter;
    private ArrayList<FindQueryFansBean.FindFansBean> contentList;// 数据结果列表
    /**
     * Guards both fetch methods: while it is set, any new request, including a page-1 refresh, is
     * dropped rather than queued; every success or failure callback clears it.
     */
    private boolean isLoadingMore = false;// 是否正在加载更多
    private FindSnsMemberTool mFindSnsMemberTool;// 社区的网络接口类
    private ImageLoaderUtils imageLoaderUtils;
    /**
     * Null for instances built by getInstance or the no-argument constructor, so a follow change
     * is reported only when the one-argument constructor was used.
     */
    private MyCommunityCallBack myCommunityCallBack;// 当对数据进行操作时，通过该回调通知刷新
    private final int QUERY_PAGE_SIZE = 20;// 每页显示数量
    /**
     * Set from the server's pageNo after each reply, with 0 read as 1; load-more asks for
     * current_pn + 1.
     */
    private int current_pn = 1;// 当前获取到的列表页码
    /**
     * Compared with current_pn to find the last page; it stays 0 until the first reply sets it.
     */
    private int totalPage;// 总页数
    /**
     * Holds the size of the latest page received, or 0 when the reply carried no list.
     */
    private int current_ps;// 已获取列表数量
    private long memberId;// 要获取列表的用户id
    /**
     * 0 and 1 request fans and 2 requests followed members; the value also picks the empty-state
     * view and whether an already followed row keeps a working button.
     */
    private int type;
    /**
     * Set in initViews; onRefresh does nothing while it is still null.
     */
    private View fragmentView;

    /**
     * 构造函数
     */
    public FindFansFragment() {
        super();
    }

    /**
     * @param myCommunityCallBack 当对数据进行操作后，通过该回调通知刷新
     */
    public FindFansFragment(MyCommunityCallBack myCommunityCallBack) {
        // No arguments are set here, so memberId and type stay 0 unless setArguments is also
        // called.
        super();
        this.myCommunityCallBack = myCommunityCallBack;
    }

    /**
     * @param memberId ：要获取列表的用户id
     */
    public static FindFansFragment getInstance(long memberId, int type) {
        // Values go into the arguments so onCreate reads them back; a fragment built here carries
        // no MyCommunityCallBack.
        FindFansFragment fragment = new FindFansFragment();
        Bundle args = new Bundle();
        args.putLong("memberId", memberId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys default to 0, and type 0 leads to the fans request.
            memberId = args.getLong("memberId", 0);
            type = args.getInt("type", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates a fresh view and list on each call, so a recreated view starts empty until the
        // refresh in onResume fills it.
        initViews();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView uses this loader with no null check, so rows depend on it being set here first.
        imageLoaderUtils = baseUI.getImageLoaderUtils();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logInfo("fxj", "FindFansFragment.. onResume()..");
        // Reloads page 1 each time the fragment comes back to the foreground.
        onRefresh();
    }

    /**
     * 刷新数据
     */
    public void onRefresh() {
        DebugLog.logInfo("fxj", "FindFansFragment.. onRefresh()..");
        if (fragmentView != null) {
            // Always asks for page 1, whose reply clears contentList before adding rows; if a load
            // is still running, the isLoadingMore guard skips this call.
            if (type == 0 || type == 1) {
                getFansData(1, QUERY_PAGE_SIZE);
            } else if (type == 2) {// 关注
                getHisAttentionData(1, QUERY_PAGE_SIZE);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Layout and view ids are looked up by resource name through UiTool.getResId.
        fragmentView = View.inflate(baseUI, UiTool.getResId("layout", "find_my_fans_fragment"), null);

        lv_content = (XListView) fragmentView.findViewById(UiTool.getResId("id", "lv_content"));// 主要内容
        ll_no_data_page1 = fragmentView.findViewById(UiTool.getResId("id", "ll_no_data_page1"));// 无粉丝显示布局
        ll_no_data_page2 = fragmentView.findViewById(UiTool.getResId("id", "ll_no_data_page2"));// 无关注显示布局

        TextView tv_no_data2 = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_no_data2"));// 无提示,文字显示不一样
        // Only ll_no_data_page2 gets this text: type 1 reads as no fans, types 0 and 2 as
        // following nobody, though an empty type 0 list shows ll_no_data_page1 instead.
        tv_no_data2.setText(type == 1 ? "暂无任何粉丝,给TA打打气吧" : "TA暂未关注任何人");

        // Pull-down refresh is off, so page 1 reloads only through onRefresh; pull-up loading
        // drives paging.
        lv_content.setPullRefreshEnable(false);
        lv_content.setPullLoadEnable(true);
        lv_content.setFooterDividersEnabled(false);
        lv_content.setHeaderDividersEnabled(false);
        lv_content.setFootTextColor(Color.parseColor("#999999"));
        contentAdapter = new ContentAdapter();
        contentList = new ArrayList<>();
        lv_content.setAdapter(contentAdapter);
        setClickListener();
    }

    /**
     * 设置点击事件
     */
    private void setClickListener() {

        lv_content.setXListViewListener(new XListView.IXListViewListener() {
            // Pull refresh is disabled in initViews, so this callback has no work.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Example: with totalPage 3 and page 3 already shown, the footer is stopped and
                // hidden and no request goes out.
                if (current_pn == totalPage) {

                    lv_content.stopLoadMore();
                    lv_content.setFooterViewGone();
                } else {
                    // The next page is asked for; only the response moves current_pn on, to the
                    // server's own pageNo, so a failed or dropped request is asked for again.
                    if (type == 0 || type == 1) {
                        getFansData(current_pn + 1, QUERY_PAGE_SIZE);
                    } else if (type == 2) {
                        getHisAttentionData(current_pn + 1, QUERY_PAGE_SIZE);
                    }
                }
            }

            @Override
            public void onShowBottomBtn(boolean isShow) {
            }
        });
    }

    /**
     * 获取指定用户发起的关注列表
     */
    private void getHisAttentionData(final int pn, final int ps) {

        if (!isLoadingMore) {
            isLoadingMore = true;
            if (mFindSnsMemberTool == null) {
                mFindSnsMemberTool = new FindSnsMemberTool();
            }
            // The page number, page size and memberId go to the server; the reply arrives in one
            // of the two callbacks below.
            mFindSnsMemberTool.queryFocusMember(baseUI, baseUI.netConnect, pn, ps, memberId,
                    new FindSnsMemberTool.QueryFocusMemberCallBack() {
                        @Override
                        public void queryFocusMemberSuccess(FindQueryFansBean bean) {
                            // Stopping the footer and clearing the flag come before the snsMsg
                            // check, so a reply without snsMsg still lets the next load start.
                            lv_content.stopLoadMore();
                            isLoadingMore = false;
                            if (bean.snsMsg != null) {
                                // A pageNo of 0 is read as 1, so such a reply replaces the list
                                // instead of adding to it.
                                current_pn = bean.snsMsg.pageNo == 0 ? 1 : bean.snsMsg.pageNo;
                                current_ps = 0;
                                totalPage = bean.snsMsg.totalPage;

                                // Page 1 replaces the list and later pages append; e.g. two pages
                                // of 20 give 40 rows, and a fresh page 1 brings it back to 20.
                                if (current_pn == 1) {
                                    contentList.clear();
                                }
                                if (bean.snsMsg.list != null) {
                                    current_ps = bean.snsMsg.list.size();
                                    contentList.addAll(bean.snsMsg.list);
                                }
                                // On the last page the footer is hidden, so the user gets no
                                // further load prompt.
                                if (current_pn == totalPage) {
                                    lv_content.setFooterViewGone();
                                }
                                // For the following list the empty state is always
                                // ll_no_data_page2, carrying the text set in initViews.
                                if (contentList.isEmpty()) {
                                    lv_content.setVisibility(View.GONE);
                                    ll_no_data_page2.setVisibility(View.VISIBLE);
                                } else {
                                    ll_no_data_page1.setVisibility(View.GONE);
                                    ll_no_data_page2.setVisibility(View.GONE);
                                    lv_content.setVisibility(View.VISIBLE);
                                    contentAdapter.notifyDataSetChanged();
                                }

                            }
                        }

                        @Override
                        public void queryFocusMemberFail(String respMsg) {
                            lv_content.stopLoadMore();
                            isLoadingMore = false;
                            // A null or empty message falls back to a generic one; current_pn is
                            // untouched, so the next scroll asks for the same page.
                            respMsg = StringTool.isNull(respMsg) ? "获取数据失败,请稍后再试" : respMsg;
                            CommonPopwindow.showFloatingPopWindow(baseUI.context, new PopwidnowBean(respMsg));
                        }
                    });
        }
    }

    /**
     * 获取指定用户的粉丝列表
     */
    private void getFansData(final int pn, final int ps) {

        // Same guard, paging and footer rules as getHisAttentionData; only the request and the
        // choice of empty view differ.
        if (!isLoadingMore) {
            isLoadingMore = true;
            if (mFindSnsMemberTool == null) {
                mFindSnsMemberTool = new FindSnsMemberTool();
            }
            mFindSnsMemberTool.queryFansList(baseUI, baseUI.netConnect, pn, ps, memberId, new FindSnsMemberTool.QueryFansListCallBack() {
                @Override
                public void queryFansListSuccess(FindQueryFansBean bean) {
                    lv_content.stopLoadMore();
                    isLoadingMore = false;
                    if (bean.snsMsg != null) {
                        current_pn = bean.snsMsg.pageNo == 0 ? 1 : bean.snsMsg.pageNo;
                        totalPage = bean.snsMsg.totalPage;
                        current_ps = 0;
                        if (current_pn == 1) {
                            contentList.clear();
                        }
                        if (bean.snsMsg.list != null) {
                            current_ps = bean.snsMsg.list.size();
                            contentList.addAll(bean.snsMsg.list);
                        }
                        if (current_pn == totalPage) {
                            lv_content.setFooterViewGone();
                        }
                        // Type 0 shows ll_no_data_page1 when empty, any other type
                        // ll_no_data_page2; neither branch hides the other empty view.
                        if (contentList.isEmpty()) {
                            lv_content.setVisibility(View.GONE);
                            if (type == 0) {// 登录用户显示自己的粉丝
                                ll_no_data_page1.setVisibility(View.VISIBLE);
                            } else {// 登录用户显示某一个用户的粉丝
                                ll_no_data_page2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ll_no_data_page1.setVisibility(View.GONE);
                            ll_no_data_page2.setVisibility(View.GONE);
                            lv_content.setVisibility(View.VISIBLE);
                            contentAdapter.notifyDataSetChanged();
                        }

                    }
                }

                @Override
                public void queryFansListFail(String respMsg) {
                    lv_content.stopLoadMore();
                    isLoadingMore = false;
                    // Same fallback as the following list; the page counters keep their values, so
                    // the failed page is asked for again.
                    respMsg = StringTool.isNull(respMsg) ? "获取数据失败,请稍后再试" : respMsg;
                    CommonPopwindow.showFloatingPopWindow(baseUI.context, new PopwidnowBean(respMsg));
                }
            });
        }
    }


    /**
     * 内容数据显示
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check covers calls before initViews has created the list.
            return contentList == null ? 0 : contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across a page-1 reload.
            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {

            final FindQueryFansBean.FindFansBean fansBean = contentList.get(position);
            View view = convertView;
            if (view == null) {
                // Only AttentionItemView rows are ever created here, which makes the cast below
                // hold for recycled views too.
                view = new AttentionItemView(baseUI);
            }
            final AttentionItemView attenView = (AttentionItemView) view;// 列表项
            attenView.setBean(fansBean);
            // The head image is requested as a 100dp square, converted to pixels for the screen
            // density.
            ImageBean imgBean = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(baseUI, 100), UiTool.dpToPx(baseUI, 100),
                    1);
            imageLoaderUtils.loadImage(imgBean, attenView.headImg);

            // Visibility and background are reset on every bind because a recycled row keeps the
            // previous member's button state.
            attenView.tv_atten_btn.setVisibility(View.GONE);
            attenView.tv_atten_btn.setBackgroundResource(UiTool.getResId("drawable",
                    "find_attenion_btn_bg_selector"));
            // isUserSelf is false when nobody is logged in, so every row then shows the button.
            if (!isUserSelf(fansBean.memberId)) {// 自己不显示关注按钮
                attenView.tv_atten_btn.setVisibility(View.VISIBLE);
                // 关注
                if (fansBean.isFocus == 1 && type != 0) {
                    // For types 1 and 2 a followed member gets a transparent button with no
                    // handler; for type 0 a followed member keeps a clickable button that
                    // unfollows.
                    attenView.tv_atten_btn.setBackgroundColor(Color.TRANSPARENT);// 已关注，透明
                    // A reused row may still carry another member's listener.
                    attenView.tv_atten_btn.setOnClickListener(null);
                } else {// 可操作关注
                    // The handler captures this row's fansBean, so the follow state it reads is
                    // the one current at tap time.
                    attenView.setAttenButtnOnClickListener(new AttentionItemView.AttenBtnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final TextView tv_attention_btn = (TextView) v;
                            // A logged-out user is sent to login and no request is made.
                            if (!UserTool.isLogin()) {
                                ActivityTool.toLoginUi(getActivity());
                            } else if (fansBean.isFocus != 1 || type == 0) {// 关注或取消关注
                                if (mFindSnsMemberTool == null) {
                                    mFindSnsMemberTool = new FindSnsMemberTool();
                                }

                                // Example: isFocus 1 sends 0 to unfollow, any other value sends 1
                                // to follow.
                                final int focusTypeValue = fansBean.isFocus == 1 ? 0 : 1;
                                mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0, fansBean.memberId,
                                        focusTypeValue, 0, new FindSnsMemberTool.MemberFocusCallBack() {
                                            @Override
                                            public void memberFocusSuccess(String respMsg) {

                                                // The local flag changes only after the server
                                                // confirms, so a failed request leaves the row as it
                                                // was.
                                                fansBean.isFocus = focusTypeValue == 1 ? 1 : 0;
                                                // Lets the owner of the callback refresh its own
                                                // data after a follow change.
                                                if (myCommunityCallBack != null) {
                                                    myCommunityCallBack.onCommunityDataChange();
                                                }
                                                // Rebinding shows the state on the row that now
                                                // holds this member; the tapped view may hold
                                                // another by now.
                                                contentAdapter.notifyDataSetChanged();
                                                UiTool.DisplayToast(baseUI, respMsg);
                                            }

                                            @Override
                                            public void memberFocusFail(String respMsg) {
                                                // A null or empty message falls back to a generic
                                                // failure text, and the row is left unchanged.
                                                respMsg = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
                                                UiTool.DisplayToast(baseUI, respMsg);
                                            }
                                        });
                            }

                        }
                    });
                }
            }
            // Set on every bind, which replaces the listener a recycled row had for its earlier
            // member.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("watchId", fansBean.memberId);
                    // The current user's own row opens the own home page and any other row opens
                    // someone else's; with nobody logged in it is always the latter.
                    intent.putExtra("hometype", isUserSelf(fansBean.memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
                    ActivityTool.forwardTarget(baseUI, FindUserHomeUI.class, intent);
                }
            });
            return view;
        }
    }

    /**
     * 判断指定用户id是否当前登录用户id
     */
    private boolean isUserSelf(long id) {
        // Returns false whenever no user is logged in, without reading the stored member id.
        long account = 0;
        if (UserTool.isLogin()) {
            account = AppData.userData.getMemberId();
            return account == id;
        }
        return false;
    }
}
