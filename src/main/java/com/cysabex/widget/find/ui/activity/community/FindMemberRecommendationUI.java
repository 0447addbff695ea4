/*
 * Shows a list of recommended members, each row with a follow button, loaded through
 * FindSnsMemberTool.queryInterestMemberList. onCreate builds the list with pull refresh and
 * load-more turned off and shows a loading popup. onResume then fetches on every resume, replacing
 * contentList and switching between the list and a no-data notice. Follow taps call memberFocus;
 * on success they flip the row's isFocus and button state and set hasOpeAtten. If any follow
 * change succeeded, onDestroy sends the local message "com.find.home_refresh" so listeners can
 * reload.
 */
package com.cysabex.widget.find.ui.activity.community;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * 会员推荐
 */
public class FindMemberRecommendationUI extends BaseUI {
    private View tv_back;
    private XListView lv_content;
    private TextView tv_nodata_notice;

    /**
     * Backing data for ContentAdapter; created once in initViews, then cleared and refilled on
     * each successful fetch.
     */
    private ArrayList<FindQueryFansBean.FindFansBean> contentList;
    private ContentAdapter contentAdapter;

    /**
     * Set only by a successful follow or unfollow and read once in onDestroy.
     */
    private boolean hasOpeAtten; // 是否操作过关注/取消关注
    private CommonPopwindow loadingPopWindow; // 加载动画弹出
    /**
     * Created lazily by whichever runs first, getTuiJianData or a follow click, and then shared by
     * both.
     */
    private FindSnsMemberTool mFindSnsMemberTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // imageLoaderUtils is not declared in this class; getView uses it to load each row's
        // avatar.
        imageLoaderUtils = ImageLoaderUtils.getInstance(this);
        initViews();
        // Shown once, here; the first fetch's success or failure callback dismisses it, and later
        // fetches on resume do not show it again.
        loadingPopWindow = CommonPopwindow.showLoadingPopWindow(context); // 加载动画

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume means the list reloads every time the user comes back to this
        // page.
        getTuiJianData();
    }

    private void initViews() {
        setContentView(UiTool.getResId("layout", "find_member_recommendation_ui"));
        tv_back = findViewById(UiTool.getResId("id", "tv_back"));
        tv_nodata_notice = (TextView) findViewById(UiTool.getResId("id", "tv_nodata_notice"));
        lv_content = (XListView) findViewById(UiTool.getResId("id", "lv_content"));
        // With both disabled, the list holds only the single batch returned by the fetch.
        lv_content.setPullRefreshEnable(false);
        lv_content.setPullLoadEnable(false);
        setClickListener();

        contentList = new ArrayList<FindQueryFansBean.FindFansBean>();
        contentAdapter = new ContentAdapter();
        lv_content.setAdapter(contentAdapter);
    }


    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contentList == null ? 0 : contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup v) {
            final FindQueryFansBean.FindFansBean fansBean = contentList.get(position);
            // A new AttentionItemView is made only when no view is given for reuse; every call
            // then binds the bean, avatar and click listener of the current position.
            if (convertView == null) {
                convertView = new AttentionItemView(context);
            }
            AttentionItemView attenView = (AttentionItemView) convertView;
            attenView.setBean(fansBean);
            // The avatar is requested at 100 dp square, converted to pixels for the screen
            // density.
            ImageBean data = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(context, 100), UiTool
                    .dpToPx(context, 100), 1);
            imageLoaderUtils.loadImage(data, attenView.headImg);

            // 关注btn点击事件
            attenView.setAttenButtnOnClickListener(new AttentionItemView.AttenBtnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView tv_attention_btn = (TextView) v;

                    if (mFindSnsMemberTool == null) {
                        mFindSnsMemberTool = new FindSnsMemberTool();
                    }

                    // Requests the opposite of the current state: isFocus 1 sends 0 (unfollow),
                    // and any other value sends 1 (follow).
                    final int selectedType = fansBean.isFocus == 1 ? 0 : 1; // 关注操作类型 0-取消， 1-关注
                    mFindSnsMemberTool.memberFocus(context, netConnect, 0, fansBean.memberId,
                            selectedType, 0, new FindSnsMemberTool.MemberFocusCallBack() {

                                @Override
                                public void memberFocusSuccess(String respMsg) {
                                    hasOpeAtten = true;
                                    // The bean changes only after success, so a failed request
                                    // leaves the row as it was; because the same bean object sits
                                    // in contentList, the new state is shown again when the row is
                                    // rebound, until the next reload.
                                    fansBean.isFocus = selectedType == 1 ? 1 : 0;
                                    tv_attention_btn.setSelected(fansBean.isFocus == 1 ? true : false);
                                    DebugLog.logInfo(fansBean.account + " fansBean.isFocus: " + fansBean.isFocus);
                                    UiTool.DisplayToast(context, respMsg);
                                }

                                @Override
                                public void memberFocusFail(String respMsg) {
                                    // Falls back to a fixed message when the server sends none.
                                    String finalRespMsg = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
                                    UiTool.DisplayToast(context, finalRespMsg);

                                }
                            });

                }
            });
            // item点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

    }


    private void setClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * 获取会员推荐的数据
     */
    private void getTuiJianData() {
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }
        mFindSnsMemberTool.queryInterestMemberList(context, netConnect, new FindSnsMemberTool.QueryInterestMemberListCallBack() {

            @Override
            public void queryInterestMemberListSuccess(FindQueryFansBean fansBean) {
                if (loadingPopWindow != null) {
                    loadingPopWindow.dismiss();
                }
                // Cleared before the empty check, so an empty response also drops the old rows; in
                // that case the list is hidden, and the adapter is notified only when rows were
                // added.
                contentList.clear();
                if (fansBean.fansList == null || fansBean.fansList.isEmpty()) {
                    lv_content.setVisibility(View.GONE);
                    tv_nodata_notice.setVisibility(View.VISIBLE);

                } else {
                    lv_content.setVisibility(View.VISIBLE);
                    tv_nodata_notice.setVisibility(View.GONE);
                    contentList.addAll(fansBean.fansList);
                    contentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void queryInterestMemberListFail(String respMsg) {
                if (loadingPopWindow != null) {
                    loadingPopWindow.dismiss();
                }
                // On failure the old rows stay in contentList, but the list is hidden behind the
                // no-data notice.
                lv_content.setVisibility(View.GONE);
                tv_nodata_notice.setVisibility(View.VISIBLE);

                // Falls back to a fixed message when respMsg is empty.
                String finalRespMsg = StringTool.isNull(respMsg) ? "获取会员推荐失败" : respMsg;
                CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(finalRespMsg));
            }
        });
    }


    /**
     * 是否是 本人
     *
     * @param accountT
     * @return
     */
    private boolean isUserSelf(long accountT) {
        if (UserTool.isLogin()) {
            final long account = AppData.userData.getMemberId();
            if (account == accountT) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasOpeAtten) {
            // Sent only when hasOpeAtten is set, so listeners for "com.find.home_refresh" reload
            // only after a follow change; it is sent with the application context.
            LocalLocalReceiverTool.notifyegisMsg(context.getApplicationContext(), "com.find.home_refresh");
        }
        System.gc();
    }

}
