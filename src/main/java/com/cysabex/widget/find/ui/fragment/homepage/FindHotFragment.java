/*
 * Hosts the hot-topics tab: a container holding one content list built for the hot-point list
 * (type 1), reused by tag when the fragment manager still holds it. When the agent-value local
 * broadcast arrives, the list is refreshed.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;

/**
 * Describe:发现热点容器Fragment
 */
public class FindHotFragment extends BaseFragment {

    private View viewFragment;
    private String FRAGMENT_TAG = "find_hot_tag";
    private FindContentFragment findContentFragment;//内容

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(UiTool.getResId("layout", "find_hotpoint"), null);
        registerFragmentBroadcast("intent_getAgentValue");
        return viewFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    private void initFragment() {
        // The tag lookup reuses a list already in the manager, for example when the view is
        // rebuilt, instead of adding a second copy.
        findContentFragment = (FindContentFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (findContentFragment == null) {
            FindParamBean findParamBean = new FindParamBean(1, "_state_hotpoint"); //热点
            findContentFragment = new FindContentFragment(findParamBean);
        }
        replaceChildFragment(UiTool.getResId("id", "layout_container"), findContentFragment, FRAGMENT_TAG, false);
    }

    @Override
    public void onFragmentReceiveLocalBroadcast(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            DebugLog.logInfo( " FindHotFragment -- 接收广播action:" + action);
            if ("intent_getAgentValue".equals(action)) {
                // findContentFragment is set only in initFragment, so this depends on that method
                // having run.
                findContentFragment.onRefresh();
            }
        }
    }
}
