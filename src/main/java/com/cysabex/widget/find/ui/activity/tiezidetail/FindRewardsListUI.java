/*
 * Shows the paged list of users who rewarded one post, whose post and member ids arrive as intent
 * extras. onCreate builds the views, binds an adapter to the rows kept in listDatas and asks for
 * page 1; pull-to-refresh, load-more and a login-success broadcast all go through getDatas. Every
 * response reaches RewardsListHandler, which first closes the refresh and load-more indicators,
 * then merges the parsed page into listDatas and records currentPn and totalPage. notifyAdapter
 * uses those two numbers to decide whether loading more stays possible.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.detail.FindRewardsListBean;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.adapter.FindRewardsListAdapter;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class FindRewardsListUI extends BaseUI {

    /**
     * Intent extra keys callers use to pass the post id and its member id; both are read as long
     * values.
     */
    public static final String DASHANG_TIEZI_ID = "dashang_tiezi_id";
    public static final String DASHANG_MEMBER_ID = "dashang_member_id";

    private RelativeLayout mTvBack;
    private XListView mxlvRewardsList;
    private NetConnect mNetConnect;
    private RewardsListHandler mRewardsListHandler;
    /**
     * Page number of the latest page merged into the list, starting at 1; onLoadMore asks for
     * currentPn + 1, and only handleBean and a reload from page 1 change it.
     */
    private int currentPn = 1;
    private int totalPage;
    /**
     * The list handed to the adapter in initXListView; handleBean changes it in place and
     * notifyAdapter then tells the adapter to redraw.
     */
    private LinkedList<FindRewardsListBean.RespBean.ListBean> listDatas;
    private FindRewardsListAdapter findDashangListAdapter;
    private long mTieziID;
    private long mTieziMemberID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId("layout", "find_dashang_list_ui"));

        // initView must run first: it creates the handler and reads mTieziMemberID, which
        // initXListView gives the adapter, and getDatas needs the connection, the handler and
        // mTieziID.
        initView();
        initXListView();
        getDatas(currentPn);
        registerBroadcast("intent_loginSuc");
    }

    private void initView() {
        mNetConnect = new NetConnect();
        mRewardsListHandler = new RewardsListHandler(context);

        Intent intent = getIntent();
        // A missing extra leaves the id at 0, which getDatas then puts into the request URL.
        mTieziID = intent.getLongExtra(DASHANG_TIEZI_ID, 0);
        mTieziMemberID = intent.getLongExtra(DASHANG_MEMBER_ID, 0);

        mxlvRewardsList = (XListView) findViewById(UiTool.getResId("id", "xlv_dashang_list"));
        mTvBack = (RelativeLayout) findViewById(UiTool.getResId("id", "tv_back"));
        TextView tv_name_bar = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
        tv_name_bar.setText("他们都打赏了");

        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FindRewardsListUI.this.finish();
            }
        });
    }

    private void initXListView() {

        mxlvRewardsList.setPullLoadEnable(true);
        mxlvRewardsList.setPullRefreshEnable(true);
        //设置监听
        mxlvRewardsList.setXListViewListener(new XListView.IXListViewListener() {
            public void onShowBottomBtn(boolean isShow) {
                mxlvRewardsList.setFootNomal("上拉加载更多"); //如果底部显示按钮 就恢复上拉值

            }

            @Override
            public void onRefresh() {

                // The list is replaced when page 1 arrives (handleBean), so it stays as it is until
                // then, and if the request fails.
                currentPn = 1;//当前页
                mxlvRewardsList.setRefreshTime(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date()));
                getDatas(currentPn);
            }

            @Override
            public void onLoadMore() {

                // The next page is asked for; handleBean moves currentPn on to the server's
                // pageNo, so a page that failed is asked for again.
                getDatas(currentPn + 1);
            }
        });


        findDashangListAdapter = new FindRewardsListAdapter(this);
        listDatas = new LinkedList<>();
        findDashangListAdapter.setDatas(listDatas);
        findDashangListAdapter.setTieziMemberID(mTieziMemberID);
        mxlvRewardsList.setAdapter(findDashangListAdapter);


    }

    /**
     * Builds the rewards URL for the post and page pn and queues it on the connection; the answer
     * arrives later in mRewardsListHandler, so nothing is returned here.
     */
    public void getDatas(int pn) {

        String url = FindUrlTool.getRewardsUrl(mTieziID, pn);
        NetParam netParam = new NetParam(context, url, null, mRewardsListHandler, 0);
        mNetConnect.addNet(netParam);
    }


    @Override
    public void onReceiveLocalBroadcast(Intent intent) {
        String action = intent.getAction();
        // After a login the list is loaded again from page 1, so the returned page replaces the
        // old rows.
        if ("intent_loginSuc".equals(action)) {
            currentPn = 1;
            getDatas(currentPn);
        }
    }


    class RewardsListHandler extends BaseNetHandler {

        public RewardsListHandler(Context context) {
            super(context);
        }

        @Override
        public void handleFirst() {
            // Stopped before any result, so the refresh header and the footer close even on a
            // null, empty or failed response.
            mxlvRewardsList.stopRefresh();
            mxlvRewardsList.stopLoadMore();
        }

        @Override
        public void handleBean(int returnCode, BaseBean baseBean) {


            if (baseBean != null) {

                String respMesg = baseBean.respMesg;

                FindRewardsListBean findDashangListBean = JSON.parseObject(respMesg, FindRewardsListBean.class);
                // The parse result is checked because a response may carry no usable JSON object.
                if (findDashangListBean != null) {

                    // Only a response with both resp and list updates the data and paging;
                    // otherwise the list, totalPage and the footer text are left as they are. Page
                    // 1 replaces the list.
                    if (findDashangListBean.resp != null && findDashangListBean.resp.list != null) {
                        // The server's pageNo, not the requested page, decides replacement: a
                        // reply with pageNo 1 clears the old rows, while pageNo 2 is appended
                        // after them.
                        if (findDashangListBean.resp.pageNo == 1) {
                            listDatas.clear();
                        }
                        listDatas.addAll(findDashangListBean.resp.list);
                        totalPage = findDashangListBean.resp.totalPage;
                        // Taking currentPn from the reply keeps it aligned with what is shown,
                        // e.g. a reply for page 3 sets it to 3, so the next load-more asks for 4.
                        currentPn = findDashangListBean.resp.pageNo;
                        notifyAdapter();
                    }

                }

            }


        }
    }

    private void notifyAdapter() {
        // Example: totalPage 3 and currentPn 2 keeps load-more on with the footer text reset; at
        // currentPn 3, or when the server reports totalPage 0, the footer is hidden and
        // pull-to-load is turned off.
        if (currentPn < totalPage) {
            mxlvRewardsList.setPullLoadEnable(true);
            mxlvRewardsList.setFootNomal("上拉加载更多"); //如果底部显示按钮 就恢复上拉值
        } else {
            mxlvRewardsList.stopLoadMore();
            mxlvRewardsList.setFootGone();
            mxlvRewardsList.setPullLoadEnable(false); //最后一页关闭加载更多
        }


        findDashangListAdapter.notifyDataSetChanged();
    }
}
