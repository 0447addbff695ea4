/*
 * Renders the view above the home list: a logged-in panel or a guest panel with a login link,
 * labels that switch with the list type, and an optional recommended module appended at the
 * bottom. The home fragment wires this fragment to the list. Loaded list data arrives through
 * onContentDataLoad, and the recommended module arrives through onRecommendModuleDataLoaded. Views
 * are looked up once in onCreateView, and refreshData runs after the activity is created; it
 * queries the module only when an agent value exists and the user is logged in.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindConListBean;
import com.cysabex.widget.find.domain.content.FindTuiJianModuleBean;
import com.cysabex.widget.find.service.community.QueryContentCallBack;
import com.cysabex.widget.find.tool.FindContentDataTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.community.FindMemberRecommendationUI;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;
import com.cysabex.widget.find.ui.fragment.bar.ContentTopFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

/**
 * Describe:发现首页顶部Fragment
 */
public class FindHomeTopFragment extends ContentTopFragment implements QueryContentCallBack, FindContentDataTool.OnRecommendModuleCallback {

    private View viewFragment;
    private View layoutMyAttention;
    private View layoutMyXq;
    private TextView tvAttentionInfo;
    private TextView tvLogin;
    private TextView tvContentLable;
    private TextView tvContentLable1;
    private View rlNoAttentionContainer;

    private TextView tvAttentionBtn;
    public LayoutInflater layoutInflater;

    /**
     * Set by the home fragment and possibly null, which the delayed clear in onContentDataLoad
     * checks.
     */
    public BaseFindContentFragment findContentFragment;//内容

    /**
     * Created on the first usable module result and appended to the root layout; later results
     * reuse it.
     */
    private FindHomeTuiJianModule homeTuiJianModule;//推荐模块

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        viewFragment = layoutInflater.inflate(UiTool.getResId("layout", "find_homepage_top"), null);
        initViews();
        setClickListener();
        // Runs before the view is returned so the panels match the login state from the start; the
        // home fragment calls it again on login broadcasts.
        changeFindInfoTxt();
        viewFragment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return viewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    private void initViews() {
        layoutMyAttention = viewFragment.findViewById(UiTool.getResId("id", "layoutMyAttention"));
        layoutMyXq = viewFragment.findViewById(UiTool.getResId("id", "layoutMyXq"));
        tvAttentionInfo = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tvAttentionInfo"));
        tvLogin = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tvLogin"));
        tvContentLable = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tvContentLable"));
        tvContentLable1 = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tvContentLable1"));
        rlNoAttentionContainer = viewFragment.findViewById(UiTool.getResId("id", "rlNoAttentionContainer"));
        tvAttentionBtn = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tvAttentionBtn"));
    }

    /**
     * 首页:一进入显示的文字
     */
    public void changeFindInfoTxt() {
        // Exactly one panel is visible: a logged-in user sees layoutMyAttention, and a guest sees
        // layoutMyXq.
        if (UserTool.isLogin()) {
            layoutMyAttention.setVisibility(View.VISIBLE);
            layoutMyXq.setVisibility(View.GONE);
        } else {
            layoutMyAttention.setVisibility(View.GONE);
            layoutMyXq.setVisibility(View.VISIBLE);
        }

    }

    private void setClickListener() {
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTool.toLoginUi(baseUI);
            }
        });

        tvAttentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTool.forwardTarget(baseUI, FindMemberRecommendationUI.class);
            }
        });

    }

    @Override
    public void onContentDataLoad(FindConListBean contentListBean) {
        // The bean is dereferenced without a null check, so the caller must pass one.
        int listType = contentListBean.type;
        DebugLog.logInfo("社区首页--顶部--listType:" + listType + " isLogin:" + UserTool.isLogin());
        // Only for a logged-in user with views in place: type 1 shows the no-attention container
        // and the second label and hides the first label's parent row and the gap line, while any
        // other type reverses that and also hides tvAttentionInfo.
        if (UserTool.isLogin() && tvAttentionInfo != null) {
            if (listType == 1) {//关注
                rlNoAttentionContainer.setVisibility(View.VISIBLE);
                tvContentLable1.setVisibility(View.VISIBLE);
                View parent = (View) tvContentLable.getParent();
                parent.setVisibility(View.GONE);
                viewFragment.findViewById(UiTool.getResId("id", "tv_gap_line")).setVisibility(View.GONE);
            } else {
                tvAttentionInfo.setVisibility(View.GONE);
                rlNoAttentionContainer.setVisibility(View.GONE);
                tvContentLable1.setVisibility(View.GONE);
                ((View) tvContentLable.getParent()).setVisibility(View.VISIBLE);
                viewFragment.findViewById(UiTool.getResId("id", "tv_gap_line")).setVisibility(View.VISIBLE);
            }
        }
        // Runs whatever the login state: one second later it calls clearFirstView(1) on the list
        // through the reference set by the home fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (findContentFragment != null)
                    findContentFragment.refreshView.clearFirstView(1);
            }
        }, 1000);

    }

    @Override
    public void refreshData() {
        // Without an agent value nothing happens and the module keeps its visibility; with one, a
        // logged-in user triggers the module query and a guest gets any existing module hidden.
        if(FindTool.hasAgentValue()) {  //发现请求拦截--有agentValue才能请求
            if (UserTool.isLogin()) {
                DebugLog.logInfo("首页--查询推荐模块");
                // The result comes back through onRecommendModuleDataLoaded on this fragment.
                FindContentDataTool.getFindHomeRecommendMuduleData(baseUI, this);
            } else {
                if (homeTuiJianModule != null) {
                    homeTuiJianModule.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onRecommendModuleDataLoaded(FindTuiJianModuleBean moduleBean) {
        // A null bean or style -1 means there is no module to show, so any existing module is
        // hidden and nothing else changes.
        if (moduleBean == null || moduleBean.getModuleStyle() == -1) {
            if (homeTuiJianModule != null) {
                homeTuiJianModule.setVisibility(View.GONE);
            }
            return;
        }
        if (homeTuiJianModule == null) {
            homeTuiJianModule = new FindHomeTuiJianModule(baseUI);
            // The cast requires the inflated root to be a LinearLayout; the module is added after
            // its existing children.
            LinearLayout view = (LinearLayout) viewFragment;
            view.addView(homeTuiJianModule);
        }
        homeTuiJianModule.setModuleDatas(moduleBean);
    }
}
