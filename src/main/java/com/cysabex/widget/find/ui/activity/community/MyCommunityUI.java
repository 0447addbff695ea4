/*
 * Shows the signed-in user's community screen: four tab fragments that share one container, and
 * four counters filled from the member query. The fragments are created up front, but only the
 * starting tab is added in initViews; the others are added the first time they are chosen, and
 * after that they are hidden and shown. onResume re-fetches the counters every time. On returns
 * after the first resume it refreshes the followed-users tab, and it also refreshes the posts tab
 * if the compose screen was opened. The tab fragments get this activity as a MyCommunityCallBack
 * and can ask for the counters to be reloaded through onCommunityDataChange.
 */
package com.cysabex.widget.find.ui.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.fragment.bar.MyBarFragment;
import com.cysabex.widget.find.ui.fragment.community.FindAttentionFragment;
import com.cysabex.widget.find.ui.fragment.community.FindFansFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindContentFragment;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

/**
 * 我的社区
 */
public class MyCommunityUI extends BaseUI implements MyCommunityCallBack {

    /**
     * Order is fixed: tab click handlers and onResume cast entries 1, 2 and 3 to their fragment
     * classes by index.
     */
    private TabObj[] tabObjs;
    private final int tabSize = 4;
    /**
     * Must be 0 to 3, because initViews indexes tabObjs with it directly.
     */
    private int selTabIndex = 0;
    private LinearLayout layoutFatie;//发帖按钮
    private FindSnsMemberTool mFindSnsMemberTool;

    /**
     * Lets onResume skip fragment refreshes on the resume that directly follows onCreate.
     */
    private boolean isFirst = true;
    /**
     * Set when the compose screen is opened and consumed by the next onResume.
     */
    private boolean isClickFatie = false;//是否点击了发帖按钮
    private CommonPopwindow cpw;
    /**
     * Only the first counter fetch shows a loading popup; later refreshes update silently.
     */
    private boolean isShowLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId("layout", "find_mycommunity"));
        getIntents();
        initViews();
        setClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counters are reloaded on every return to the screen, so changes made on other screens
        // show up.
        getUserData();

        if (!isFirst) {
            // Runs on every return after the first resume, whichever tab is showing.
            FindAttentionFragment mFindAttentionFragment = (FindAttentionFragment) (tabObjs[2].fagment);
            mFindAttentionFragment.onRefresh();
            if (isClickFatie) {
                isClickFatie = false;
                FindContentFragment mFindContentFragment = (FindContentFragment) (tabObjs[1].fagment);
                mFindContentFragment.onRefresh();
            }
        }

        if (isFirst) {
            isFirst = false;
        }
    }

    private void getIntents() {
        // The index arrives as a string extra; text that fails to parse leaves tab 0 selected.
        String selTabIndexStr = getIntent().getStringExtra("selTabIndex");
        if (StringTool.isNotNull(selTabIndexStr)) {
            try {
                selTabIndex = Integer.parseInt(selTabIndexStr);
            } catch (Exception e) {
            }
        }
    }

    private void initViews() {
        layoutFatie = (LinearLayout) findViewById(UiTool.getResId("id", "layoutFatie"));
        //init fragment
        FindParamBean findParamBean = new FindParamBean(2, "_state_wotie");
        TextView tvName = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
        tvName.setText("我的社区");
        //init tabs
        tabObjs = new TabObj[tabSize];
        tabObjs[0] = new TabObj(new MyBarFragment(this), (LinearLayout) findViewById(UiTool.getResId("id", "layout_tab0")));
        tabObjs[1] = new TabObj(new FindContentFragment(findParamBean, this), (LinearLayout) findViewById(UiTool.getResId("id", "layout_tab1")));
        tabObjs[2] = new TabObj(new FindAttentionFragment(this), (LinearLayout) findViewById(UiTool.getResId("id", "layout_tab2")));
        tabObjs[3] = new TabObj(new FindFansFragment(this), (LinearLayout) findViewById(UiTool.getResId("id", "layout_tab3")));

        // Only the starting tab is added now; showFragment adds the rest when they are first
        // chosen.
        addFragment(UiTool.getResId("id", "layout_container"), tabObjs[selTabIndex].fagment, null, false);
        tabObjs[selTabIndex].isAdd = true;
        /** 修改TAB样式 **/
        changeTabStyle();
    }

    private void setClickListener() {
        findViewById(UiTool.getResId("id", "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommunityUI.this.finish();
            }
        });
        for (int i = 0; i < tabSize; i++) {
            final int j = i;
            tabObjs[i].layoutTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown does nothing.
                    if (selTabIndex == j) {
                        return;
                    }

                    // Must run before selTabIndex is updated, because it hides the fragment at the
                    // old index.
                    showFragment(selTabIndex, j);

                    if (j == 2) {
                        FindAttentionFragment mFindAttentionFragment = (FindAttentionFragment) (tabObjs[2].fagment);
                        mFindAttentionFragment.onRefresh();
                    }

                    if (j == 3) {
                        FindFansFragment mFindFansFragment = (FindFansFragment) (tabObjs[3].fagment);
                        mFindFansFragment.onRefresh();
                    }

                    selTabIndex = j;
                    changeTabStyle();
                }
            });
        }

        findViewById(UiTool.getResId("id", "tvFatie")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unauthenticated users are sent to authentication and isClickFatie stays false,
                // so no post refresh follows.
                if (!UserTool.isAuthen()) {
                    FindTool.toAuthenUI(context);
                } else {
                    ActivityTool.forwardTarget(context, FindFaTieUI.class);
                    isClickFatie = true;
                }
            }
        });

    }

    /**
     * isAdd decides between add and show, so each fragment goes into the container only once.
     */
    protected void showFragment(int fromIndex, int showIndex) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(tabObjs[fromIndex].fagment);
        if (!tabObjs[showIndex].isAdd) {
            fragmentTransaction.add(UiTool.getResId("id", "layout_container"), tabObjs[showIndex].fagment);
            tabObjs[showIndex].isAdd = true;
        } else {
            fragmentTransaction.show(tabObjs[showIndex].fagment);
        }
        fragmentTransaction.commit();
    }

    private void changeTabStyle() {
        for (int i = 0; i < tabSize; i++) {
            // Every child of a tab layout is cast to TextView, so the tab layouts may hold only
            // TextViews.
            int childCount = tabObjs[i].layoutTab.getChildCount();
            for (int m = 0; m < childCount; m++) {
                TextView tvSub = (TextView) tabObjs[i].layoutTab.getChildAt(m);
                if (i == selTabIndex) {
                    UiTool.changeTxtColor(tvSub, UiTool.getResId("color", "find_navigation_bg"), context);
                } else {
                    UiTool.changeTxtColor(tvSub, UiTool.getResId("color", "find_tiezi_detail_gray"), context);
                }
            }
        }
        //只在帖子页显示发帖按钮
        if (selTabIndex == 1) {
            // The compose button shows only on tab 1.
            layoutFatie.setVisibility(View.VISIBLE);
            return;
        }
        layoutFatie.setVisibility(View.GONE);
    }

    private void getUserData() {
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }

        if (isShowLoading) {
            DebugLog.logInfo("我的社区  isShowLoading:" + isShowLoading);
            cpw = CommonPopwindow.showLoadingPopWindow(context);
            isShowLoading = false;
        }

        // 0L asks for the signed-in user's own member record.
        mFindSnsMemberTool.querySnsMember(context, netConnect, 0L, new FindSnsMemberTool.QuerySnsMemberCallBack() {
            @Override
            public void querySnsMemberSuccess(FindSnsMemberBean bean) {
                if (cpw != null) {
                    cpw.dismiss();
                    // Nulled so that a later response does not dismiss the same popup again.
                    cpw = null;
                }
                setUserData(bean);
            }

            @Override
            public void querySnsMemberFail(String respMsg) {
                // On failure the counters keep their previous values and no message is shown.
                if (cpw != null) {
                    cpw.dismiss();
                    cpw = null;
                }
            }
        });
    }

    private void setUserData(FindSnsMemberBean bean) {
        // A missing bean or snsMember leaves the counters untouched.
        if (bean != null && bean.snsMember != null) {
            TextView tvCount0 = (TextView) findViewById(UiTool.getResId("id", "tv_count0"));//加入的吧
            tvCount0.setText(String.valueOf(bean.snsMember.joinClubCount));

            TextView tvCount1 = (TextView) findViewById(UiTool.getResId("id", "tv_count1"));//发表帖子
            tvCount1.setText(String.valueOf(bean.snsMember.postCount));

            TextView tvCount2 = (TextView) findViewById(UiTool.getResId("id", "tv_count2"));//关注
            tvCount2.setText(String.valueOf(bean.snsMember.followMemberCount));

            TextView tvCount3 = (TextView) findViewById(UiTool.getResId("id", "tv_count3"));//粉丝
            tvCount3.setText(String.valueOf(bean.snsMember.fansCount));
        }
    }

    /**
     * 社区界面数据变化
     */
    @Override
    public void onCommunityDataChange() {
        getUserData();
    }

    /**
     * Pairs a tab's fragment with its clickable layout; isAdd records whether the fragment is
     * already in the container.
     */
    class TabObj {
        public BaseFragment fagment;
        public LinearLayout layoutTab;
        public boolean isAdd = false;

        public TabObj(BaseFragment f, LinearLayout l) {
            fagment = f;
            layoutTab = l;
        }
    }
}
