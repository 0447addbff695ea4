/*
 * Hosts the three-tab discovery screen: a ViewPager with three child fragments (home, hot and chat
 * bar), a sliding tab indicator bound to it, and a post button. The child fragments are built once
 * in onCreate, before any view exists. The inner adapter serves them from that array through the
 * child fragment manager and takes each tab title from the titles array at the same index. A local
 * broadcast with the switch action moves the pager to the page named in its "index" extra; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.view.TabSlidingIndicator;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.ui.BasePlatformFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

/**
 * Describe:发现首页容器Fragment
 */
public class FindContainerFragment extends BasePlatformFragment {

    /**
     * 切换社区fragment数据广播
     */
    public static final String CHANE_FIND_FRAGMENT = "find_container_fragment_change";

    private View viewFragment;
    private TabSlidingIndicator vp_indicator;
    private ViewPager viewPager;
    /**
     * Built in onCreate and read by the adapter; its order must match titles, since both are
     * indexed by page position.
     */
    private BaseFragment[] childFragments;
    private FindFragmentPageAdapter fragmentPageAdapter;
    private String[] titles = {"首页", "热点", "聊吧"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
        // Registered in onCreate so that it pairs with the unregister call in onDestroy.
        registerFragmentBroadcast(CHANE_FIND_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(UiTool.getResId("layout", "find_container_fragment"), null);
        viewFragment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        vp_indicator = (TabSlidingIndicator) viewFragment.findViewById(UiTool.getResId("id", "vp_indicator"));
        viewPager = (ViewPager) viewFragment.findViewById(UiTool.getResId("id", "lvp_container"));
        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        fragmentPageAdapter = new FindFragmentPageAdapter(getChildFragmentManager());
        // With only three pages, a limit of 3 keeps every page alive while swiping, because no
        // page is ever more than two positions away.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentPageAdapter);
        vp_indicator.setViewPager(viewPager);
        setClickListener();
        return viewFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterFragmentReceiver();
    }

    @Override
    public void onFragmentReceiveLocalBroadcast(Intent intent) {
        super.onFragmentReceiveLocalBroadcast(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (CHANE_FIND_FRAGMENT.equals(action)) {
                //切换不同页面
                int index = intent.getIntExtra("index", 0);
                // A missing extra gives page 0 (home); index 2 animates to the chat bar tab, and
                // ViewPager clamps values outside 0..2 to the nearest page.
                viewPager.setCurrentItem(index, true);
            }
        }
    }


    private void setClickListener() {
        viewFragment.findViewById(UiTool.getResId("id", "tv_fatie")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a login and then authentication: a guest goes to the login screen,
                // a logged-in but unauthenticated user goes to the authentication flow, and only
                // otherwise does the post screen open.
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(getActivity(), "uikey_user_login", 1,
                            new String[][]{{"LOGIN_BET", "2"}});
                } else {
                    if (!UserTool.isAuthen()) {
                        FindTool.toAuthenUI(getActivity());
                    } else {
                        ActivityTool.forwardTarget(getActivity(), FindFaTieUI.class);
                    }
                }
            }
        });
    }

    private void initFragment() {
        // The size must stay equal to titles.length (3), because getPageTitle indexes titles with
        // the same position.
        childFragments = new BaseFragment[3];
        childFragments[0] = new FindHomeFragment(); // 发现首页
        childFragments[1] = new FindHotFragment(); // 发现热点
        childFragments[2] = new FindBarFragment(); // 聊吧列表

    }

    /**
     * ViewPager资源适配器
     */
    class FindFragmentPageAdapter extends FragmentPagerAdapter {

        public FindFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance for the position instead of creating one;
            // FragmentPagerAdapter calls this only when the manager has no fragment for that page
            // yet.
            return childFragments == null ? null : childFragments[position];
        }

        @Override
        public int getCount() {
            // Gives zero pages if the array was never built, so the pager shows nothing rather
            // than indexing a null array.
            return childFragments == null ? 0 : childFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
