/*
 * Runs the discover home screen: a three-page ViewPager (follow, hot, chat bar) with a
 * TabSlidingIndicator, a post button, and a bottom bar whose tabs hand navigation to the H5 host
 * through AicaiClient.nativeOpenH5. onCreate builds the fragments before it creates the adapter,
 * binds the indicator, wires the clicks, and then picks the first page from the "tabIndex" string
 * extra. Later, a local broadcast "find_container_fragment_change" with an int "index" can switch
 * the page. Activity results go on to ShareTool so share authorization can finish.
 */
package com.cysabex.widget.find.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.fragment.bar.BarJhTopFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHomeFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHotFragment;
import com.cysabex.widget.find.ui.view.TabSlidingIndicator;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.aicai.yingqiu.plugins.OpenH5ParamBean;

/***
 * APP-发现首页-ui
 */
public class FindHomeUI extends BaseUI {
	
	/***ViewPager的fragment适配器**/
	private FindFragmentPageAdapter fragmentPageAdapter; 
	private BaseFragment[] childFragments; // ViewPager显示的fragment数组
	
	/***tab-ViewPager**/
	private TabSlidingIndicator vp_indicator;
	private ViewPager viewPager;
	/**
	 * Titles must stay in the same order as childFragments, because getPageTitle and getItem use
	 * the same position.
	 */
	private String[] titles = new String[] {"关注","热点","聊吧"};
	
	/***底部按钮**/
	private LinearLayout[] tvBottomTabArray;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(UiTool.getResId(context, "layout", "find_container_fragment"));
		
		FindTool.initJcgcsSet(context,null);
		
		// This must run before the adapter is set, because getCount and getItem read
		// childFragments, and a null array would report zero pages.
		initFragment();
		
		/***tab-ViewPager**/
		vp_indicator = (TabSlidingIndicator) findViewById(UiTool.getResId("id", "vp_indicator"));
		viewPager = (ViewPager) findViewById(UiTool.getResId("id", "lvp_container"));
		// fragmentManager is not declared here, so it comes from the superclass.
		fragmentPageAdapter = new FindFragmentPageAdapter(fragmentManager);
		// With three pages, a limit of 3 keeps every page alive, so switching tabs never rebuilds
		// a fragment.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(fragmentPageAdapter);				
		
		// The indicator is bound only after the adapter is attached, so the pager already has its
		// pages and titles.
		vp_indicator.setViewPager(viewPager);
		
		/***底部按钮**/
		tvBottomTabArray = new LinearLayout[5];
		// There are five bottom tab containers; setClickListener gives listeners to indexes 0, 1,
		// 2 and 4 only.
		tvBottomTabArray[0] = (LinearLayout)findViewById(UiTool.getResId("id", "tvBottomTab1")); 
		tvBottomTabArray[1] = (LinearLayout)findViewById(UiTool.getResId("id", "tvBottomTab2")); 
		tvBottomTabArray[2] = (LinearLayout)findViewById(UiTool.getResId("id", "tvBottomTab3")); 
		tvBottomTabArray[3] = (LinearLayout)findViewById(UiTool.getResId("id", "tvBottomTab4")); 
		tvBottomTabArray[4] = (LinearLayout)findViewById(UiTool.getResId("id", "tvBottomTab5"));
		
		// This has to follow the array fill above, because it calls setOnClickListener on those
		// entries.
		setClickListener();
		
		registerBroadcast("find_container_fragment_change");
		String tabIndex = getIntent().getStringExtra("tabIndex");
		if(StringTool.isNotNull(tabIndex)){
			try{
				DebugLog.logInfo("主页索引-tabIndex:"+tabIndex);
				// For example, "1" opens the hot page and "5" fails the range check below. "abc"
				// throws NumberFormatException, which is caught and printed, so the pager stays on
				// page 0.
				int index = Integer.valueOf(tabIndex);
				if(index>=0&&index<=2){
					viewPager.setCurrentItem(index);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment(){
		childFragments = new BaseFragment[3];
	    childFragments[0] = new FindHomeFragment();
	    childFragments[1] = new FindHotFragment();
	    childFragments[2] = new BarJhTopFragment();		
	}	
	
	/***
	 * 设置点击事件监听器
	 */
	private void setClickListener(){
		//发帖
		findViewById(UiTool.getResId("id", "tv_fatie")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//未登录
				if(!UserTool.isLogin()){
					// Checks run in order: first login, then real-name authentication, and only
					// when both pass does the post screen open.
					ActivityTool.toLoginUi(context);
				}else if(!UserTool.isAuthen()){//用户未实名制认证
					FindTool.toAuthenUI(context);
				}else{
					ActivityTool.forwardTarget(context,FindFaTieUI.class);
				}				
			}
		});
		
		//底部按钮监听
		tvBottomTabArray[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each bottom tab sends the action "viewChange" with a different target name
				// ("home", "match", "guess", "memberCenter") and a null third argument.
				AicaiClient.nativeOpenH5(context, new OpenH5ParamBean("viewChange", "home", null));
			}
		});
		tvBottomTabArray[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AicaiClient.nativeOpenH5(context, new OpenH5ParamBean("viewChange", "match", null));
			}
		});
		tvBottomTabArray[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AicaiClient.nativeOpenH5(context, new OpenH5ParamBean("viewChange", "guess", null));
			}
		});	

		tvBottomTabArray[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AicaiClient.nativeOpenH5(context, new OpenH5ParamBean("viewChange", "memberCenter", null));
			}
		});	
	}
	
	@Override
	public void onReceiveLocalBroadcast(Intent intent) {
		if(intent!= null){
			String action= intent.getAction();
			if("find_container_fragment_change".equals(action) ){
				// A missing extra gives 0, so the first page is shown; the value is passed on with
				// no range check of its own.
				int index = intent.getIntExtra("index", 0);
				viewPager.setCurrentItem(index,true);
			}
		}
	}
	
	class FindFragmentPageAdapter extends FragmentPagerAdapter{

		public FindFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}				
		
		@Override
		public Fragment getItem(int position) {
			// The same fragment instances from initFragment are returned; FragmentPagerAdapter
			// asks for them only when the manager does not hold that page yet.
			return childFragments == null ? null : childFragments[position];
		}

		@Override
		public int getCount() {
			return childFragments == null ? 0 : childFragments.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}								
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the base handling so ShareTool receives every result this activity gets.
		ShareTool.authorizeCallBack(requestCode, resultCode, data);
	}
}
