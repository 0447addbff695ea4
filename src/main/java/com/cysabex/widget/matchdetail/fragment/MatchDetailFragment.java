/*
 * Top-level match-detail screen: a score header above a three-tab ViewPager whose pages are the
 * stat, event and live child fragments. Once the base class first calls updateViews, the three
 * pages are created with the same match and this fragment's own auto-refresh is started. Each
 * refresh fetches the match again with RESULT_MATCH_INTEL_REFRESH, replaces matchItem and runs
 * updateViews, which redraws the header and, when the match has turned from not playing to
 * playing, starts each page's own refresh. Tab taps and page swipes keep exactly one tab
 * highlighted.
 */
package com.cysabex.widget.matchdetail.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.matchdetail.component.CommomTitleView;
import com.cysabex.widget.matchdetail.config.MatchStatusReference;
import com.cysabex.widget.matchdetail.util.MatchUtil;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/***
 * 赛事详情 ViewPager 划分
 */
public class MatchDetailFragment extends BaseMatchDetailFragment {
	
	private CommomTitleView.MatchInfoPackage titleInfo;
	private CommomTitleView titleView;
	
	/**
	 * Set once the pages are built, so later updateViews calls only refresh the header.
	 */
	private boolean isRendered = false;
	/**
	 * Playing state at the last check, used to catch the change into play.
	 */
	private boolean isPlaying;
	
	private LinearLayout boxIndicator;
	private List<IndicatorButtonHolder> 		listIndicatorBtn;
	private final String[] listIndicatorStr = new String[]{"统计", "事件", "文字直播"};
	private ViewPager vpContent;
	/**
	 * Index of the highlighted tab, kept in step by onPageSelected.
	 */
	private int prevSelectIndicator;

	private List<BaseMatchDetailFragment> fragList;
	private FragmentStatePagerAdapter adapterContent;
	
	/**
	 * Differs from the base RESULT_MATCH_INTEL (1), so the base onDataLoaded ignores refresh
	 * answers and only this class's branch handles them.
	 */
	protected final int RESULT_MATCH_INTEL_REFRESH = 2;
	
	@Override
	protected View loadViews() {
		
		fragmentView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_main_page"), null);
		titleView = new CommomTitleView(resContext);
		titleView.initView(fragmentView, UiTool.getResId("id", "titleDetailMain"));
		
		boxIndicator = (LinearLayout)fragmentView.findViewById(UiTool.getResId("id", "boxIndicatorDetailMain"));
		listIndicatorBtn = new ArrayList<IndicatorButtonHolder>();
		// One equal-width button per label (width 0, weight 1); the tag stores its index for
		// IndicatorClickListener, and the item layout must hold the TextView as child 0 and the
		// underline as child 1.
		for(int i = 0;i < listIndicatorStr.length;i ++){
			IndicatorButtonHolder holder = new IndicatorButtonHolder();
			FrameLayout btn = (FrameLayout) LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_main_page_indicator_item"), null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			btn.setLayoutParams(params);
			boxIndicator.addView(btn);
			holder.btnView = btn;
			holder.btnView.setTag(Integer.valueOf(i));
			holder.btnView.setOnClickListener(new IndicatorClickListener());
			holder.tvContent = (TextView) btn.getChildAt(0);
			holder.tvContent.setText(listIndicatorStr[i]);
			holder.vUnderLine = btn.getChildAt(1);
			holder.setStatus(false);
			listIndicatorBtn.add(holder);
		}
		
		vpContent = (ViewPager)fragmentView.findViewById(UiTool.getResId("id", "vpDetailMain"));
		// With three pages and a limit of three on each side, every page stays alive once created.
		vpContent.setOffscreenPageLimit(3);
		
		return fragmentView;
	}
	
	@Override
	protected void loadMembers() {
		titleInfo = new CommomTitleView.MatchInfoPackage();
		fragList = new ArrayList<BaseMatchDetailFragment>();
		refreshTask = new MatchDetailMainAutoRefresh();
		// Uses the child fragment manager because the pages are nested inside this fragment.
		adapterContent = new MatchDetailViewPageAdapter(this.getChildFragmentManager());
		
		prevSelectIndicator = 0;
		
		// Tab 0 starts highlighted to match the pager's first page.
		listIndicatorBtn.get(prevSelectIndicator).setStatus(true);
		
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clear the old highlight before setting the new one, then remember the new index.
				listIndicatorBtn.get(prevSelectIndicator).setStatus(false);
				listIndicatorBtn.get(position).setStatus(true);
				prevSelectIndicator = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		vpContent.setAdapter(adapterContent);
	}
	
	@Override
	protected void postSetup() {
		
	}
	
	@Override
	protected void updateViews() {
		// Header scores come from host120Score and guest120Score.
		titleInfo.hostName = matchItem.hostTeamName;
		titleInfo.guestName = matchItem.guestTeamName;
		titleInfo.hostScore = matchItem.host120Score;
		titleInfo.guestScore = matchItem.guest120Score;
		
		titleView.setInfoPackage(titleInfo);
		
		titleView.setHasScore(true);

		// Not playing hides the time line, and before kick-off the score is hidden too; while
		// playing, the time string is set.
		if (!MatchUtil.isPlaying(matchItem)) {
			titleView.setTimeLineVisibility(false);
			if (MatchUtil.isNotStart(matchItem)) {
				titleView.setHasScore(false);
			}
		}else {
			// Half time is shown as "H" in place of minutes.
			if (matchItem.matchStatus == MatchStatusReference.HALF_TIME) {
				titleView.setTimeStr("H");
			}else {
				titleView.setTimeStr(matchItem.minutes);
			}
		}

		titleView.updateViews();
		
		// First render: builds the three pages from one shared Bundle holding the match, notifies
		// the adapter, records the playing state and registers betId for refresh. The page order
		// must follow the labels in listIndicatorStr.
		if (!isRendered) {
			Bundle extras = new Bundle();
			extras.putSerializable(EXTRA_MATCH_ITEM, matchItem);
			BaseMatchDetailFragment tmpFragment = new MatchDetailInnerStatFragment();
			tmpFragment.setArguments(extras);
			fragList.add(tmpFragment);
			tmpFragment = new MatchDetailInnerEventFragment();
			tmpFragment.setArguments(extras);
			fragList.add(tmpFragment);
			tmpFragment = new MatchDetailInnerLiveFragment();
			tmpFragment.setArguments(extras);
			fragList.add(tmpFragment);
			adapterContent.notifyDataSetChanged();
			isRendered = true;
			isPlaying = MatchUtil.isPlaying(matchItem);
			startRefresh();
		}else {
			// isPlaying only turns true here and is never reset, so the pages' refreshes start at
			// most once, and never if the match was already playing at first render.
			if (!isPlaying && MatchUtil.isPlaying(matchItem)) {
				fragList.get(0).startRefresh();
				fragList.get(1).startRefresh();
				fragList.get(2).startRefresh();
				isPlaying = MatchUtil.isPlaying(matchItem);
			}
		}
	}
	
	@Override
	protected void onDataLoaded(int resultCode, BaseBean bean) {
		super.onDataLoaded(resultCode, bean);
		// The base class has already run its login check; here only refresh answers replace the
		// match.
		if(resultCode == this.RESULT_MATCH_INTEL_REFRESH) {
			if (bean != null) {
				 MatchItemBean baseData = null;
				 try {
					 baseData = JSONObject.parseObject(bean.getRespMesg(), MatchItemBean.class);
				 } catch (Exception e) {
					 ;
				 }
				 // An answer without a match ("1111" sends the user to login), or one that is not
				 // JSON, keeps the one shown.
				 if (baseData != null && baseData.match != null) {
				 matchItem = baseData.match;
				 updateViews();
				 }
			}
		}
	}
	
	private class MatchDetailMainAutoRefresh extends MatchAutoRefresh {
		
		@Override
		public void onUpdata(long betId) {
			// Each tick fetches the match by betId with the refresh code, so the answer comes back
			// into onDataLoaded.
			getMatchDetailServer().getMatchIntelFT(betId, RESULT_MATCH_INTEL_REFRESH);
		}
	}
	
	private class IndicatorButtonHolder{
		View btnView;
		TextView tvContent;
		View vUnderLine;
		
		public void setStatus(boolean isSelected){
			tvContent.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			vUnderLine.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		}
	}
	
	private class MatchDetailViewPageAdapter extends FragmentStatePagerAdapter{
		public MatchDetailViewPageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int id) {
			return fragList.get(id);
		}
		
		@Override
		public int getCount() {
			// Stays 0 until the first updateViews fills fragList, so the pager shows no page
			// before the match is known.
			return fragList == null ? 0 : fragList.size();
		}
	}
	
	private class IndicatorClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Integer click = (Integer) v.getTag();
			// Tapping the current tab does nothing; any other tap moves the pager, and
			// onPageSelected then moves the highlight.
			if(click.intValue() != prevSelectIndicator){
				vpContent.setCurrentItem(click.intValue());
			}
		}
	}

	@Override
	public void startRefresh() {
		// Hands this match's betId to the refresher, whose onUpdata fetches it again.
		refreshTask.addMatch(betId);
	}
}
