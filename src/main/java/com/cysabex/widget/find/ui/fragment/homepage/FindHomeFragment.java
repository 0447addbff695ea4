/*
 * Shows the home tab as one recommended-content list plus a separate top fragment. The list and
 * the top fragment are wired both ways: the list gets the top fragment in its constructor and as
 * its query callback, and the top fragment keeps a reference back to the list. The pair is built
 * or reused once the activity exists and is placed into the container by tag. Local broadcasts for
 * a manual refresh, login success or failure, and the arrival of the agent value refresh the list,
 * and login changes also update the top fragment's text.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;

/**
 * Describe:发现首页Fragment
 */
public class FindHomeFragment extends BaseFragment {
    /**
     * Assigned only in initFragment and null in a fresh instance, which is why initFragment
     * rebuilds the pair when it is missing.
     */
    public FindHomeTopFragment topFragment;


    //************************************广播**************************
    public static final String FIND_HOME_REFRESH = "com.find.home_refresh";

    /**
     * Tag used to find an already-added content fragment, so recreating the view reuses it instead
     * of adding a second one. One the system restored into a new instance of this fragment has no
     * header and is replaced.
     */
    private String FRAGMENT_TAG = "find_home_tag";

    private View viewFragmemt;
    public ExFindContentFragment findContentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播
        registerFragmentBroadcast(FIND_HOME_REFRESH, "intent_loginSuc", "intent_loginFail", "intent_getAgentValue");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragmemt = inflater.inflate(UiTool.getResId("layout", "find_homepage"), null);
        viewFragmemt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        return viewFragmemt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // layout_container lives in the view inflated by onCreateView, so the child is placed only
        // after that view exists.
        initFragment();
    }

    private void initFragment() {
        //发现推荐
        findContentFragment = (ExFindContentFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (findContentFragment == null || topFragment == null) {
            topFragment = new FindHomeTopFragment();
            FindParamBean findParamBean = new FindParamBean(0, "_state_homepage"); //首页
            findContentFragment = new ExFindContentFragment(findParamBean, topFragment);
            // The list reports each loaded data set to the top fragment, which switches its labels
            // according to the list type.
            findContentFragment.queryContentCallBack = topFragment;

            // The back reference lets the top fragment clear the list's first view after data
            // loads.
            topFragment.findContentFragment=findContentFragment;
        }
        replaceChildFragment(UiTool.getResId("id", "layout_container"), findContentFragment, FRAGMENT_TAG, false);
    }


    @Override
    public void onFragmentReceiveLocalBroadcast(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            DebugLog.logInfo("FindHomeFragment -- 接收广播action:" + action);
            // Login failure matches this branch and the next, so it both refreshes the list and
            // updates the top fragment's text.
            if (FIND_HOME_REFRESH.equalsIgnoreCase(action)||"intent_loginFail".equals(action)||"intent_getAgentValue".equals(action)) {
                //刷新
                findContentFragment.onRefresh();
            }
            if ("intent_loginSuc".equals(action) || "intent_loginFail".equals(action)) {
                //改变登陆状态下显示的信息
                topFragment.changeFindInfoTxt();
            }
            if ("intent_loginSuc".equals(action)) {
                // On login success, while a query is still running the refresh is delayed by 1500
                // ms instead of starting on top of it; otherwise it runs at once.
                if (findContentFragment.isQuerying()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findContentFragment.onRefresh();
                        }
                    }, 1500);
                } else {
                    findContentFragment.onRefresh();
                }

            }

        }
    }
}
