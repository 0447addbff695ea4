/*
 * Shows a match's text commentary as a paged, pull-to-refresh list. Setup requests page 1 with the
 * init code and registers auto-refresh while the match is playing; pull-to-refresh and
 * auto-refresh both reset to page 1 and use the refresh code. Scrolling to the bottom asks for the
 * next page with the load-more code, guarded by two flags: loadSwitch, turned on by a non-empty
 * init or refresh reply and off when loading yields nothing new, and loadSignal, cleared per
 * request and restored by a background timer after two seconds. onDataLoaded picks the handling by
 * reply code, turns each server item into a display row in textDataList and notifies the adapter.
 */
package com.cysabex.widget.matchdetail.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.control.refresh.XListView.IXListViewListener;
import com.cysabex.widget.matchdetail.component.MatchDetailTextliveItem;
import com.cysabex.widget.matchdetail.module.MatchLiveBean;
import com.cysabex.widget.matchdetail.util.MatchUtil;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * 文字直播，默认查询数量为30条
 * */
public class MatchDetailInnerLiveFragment extends BaseMatchDetailFragment {
	
	/**
	 * Page size shared by the init, refresh and load-more requests.
	 */
	private final int DEFAULT_QUERY_TEXT_COUNT = 30;
	//计时器间隔
	private final int LOAD_WAIT_TIME_INTERVAL = 2000;
	
	//结果集返回值
	private final int RESULT_MATCH_LIVE_TEXT_INIT = 3;
	/**
	 * Refresh replies keep the rows already shown when they are empty, unlike init replies.
	 */
	private final int RESULT_MATCH_LIVE_TEXT_REFRESH = 4;
	/**
	 * Load-more replies replace the rows and can switch further loading off.
	 */
	private final int RESULT_MATCH_LIVE_TEXT_LOADMORE = 5;
	
	private XListView lvContent;
	private BaseAdapter adapterContent;
	private View nodataView;
	
	private List<MatchDetailTextliveItem.LiveTextItem> textDataList;
	
	private XRefreshImplementation refreshImplementation;
	private XRefreshScrollImplementation scrollImplementation;
	
	/**
	 * Last page requested; reset to 1 by refresh and auto-refresh, advanced by getNextPage before
	 * each load-more.
	 */
	private int currentPage;
	//是否允许加载逻辑
	private boolean loadSwitch;
	//加载控制
	private boolean loadSignal;
	/**
	 * Holds only the newest timer; each load-more request starts a new one.
	 */
	private Thread loadTimer;
	
	@Override
	protected View loadViews() {
		// Load-more stays off until the first non-empty reply, while loadSignal starts open so the
		// first bottom hit after that can request.
		currentPage = 1;
		loadSwitch = false;
		loadSignal = true;
		fragmentView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_inner_page_textlive"), null);
		lvContent = (XListView)fragmentView.findViewById(UiTool.getResId("id", "lvContentTextLive"));
		return fragmentView;
	}

	@Override
	protected void loadMembers() {
		adapterContent = new TextliveListAdapter();
		refreshImplementation = new XRefreshImplementation();
		scrollImplementation = new XRefreshScrollImplementation();
		refreshTask = new MatchDetailLiveAutoRefresh();
		
		lvContent.setPullRefreshEnable(true);
		lvContent.setPullLoadEnable(false);
		lvContent.setXListViewListener(refreshImplementation);
		lvContent.setOnScrollListener(scrollImplementation);
		lvContent.setAdapter(adapterContent);
		
		// Started or finished matches load page 1 and use the no-content footer; only a playing
		// match is added to auto-refresh.
		if(!MatchUtil.isNotStart(matchItem)) {
			nodataView = LayoutInflater.from(resContext).inflate(
					UiTool.getResId("layout", "matchdetail_common_nodata_nocontent"), null);
			//进行数据加载
			getMatchDetailServer().getMatchLiveTextFT(currentPage, DEFAULT_QUERY_TEXT_COUNT, betId, MatchDetailTextliveItem.ALL, 
					RESULT_MATCH_LIVE_TEXT_INIT);
			
			//开始自动刷新
			if(MatchUtil.isPlaying(matchItem))
				startRefresh();
		}
		else {
			nodataView = LayoutInflater.from(resContext).inflate(
					UiTool.getResId("layout", "matchdetail_common_nodata_nostart"), null);
			// A match not yet started never requests commentary, so the footer is shown at once.
			toggleDataStatus(false);
		}
	}

	@Override
	protected void postSetup() {
		
	}

	@Override
	protected void updateViews() {
		
	}

	@Override
	protected void onDataLoaded(int returnCode, BaseBean bean) {
		super.onDataLoaded(returnCode, bean);
		
		// Ends the pull-to-refresh indicator for every reply, whatever its code.
		lvContent.stopRefresh();
		
		if(bean != null) {
			String jsonData = bean.getRespMesg();
			MatchLiveBean textBean = null;
			switch(returnCode) {
			case RESULT_MATCH_LIVE_TEXT_INIT:
				// A parse failure leaves textBean null, which the check below treats the same as
				// an empty reply.
				try {
					textBean = JSONObject.parseObject(jsonData, MatchLiveBean.class);
				} catch (Exception e) {
					;
				}
				if(textBean != null && textBean.livePage != null && textBean.livePage.list != null && 
						textBean.livePage.list.size() > 0) {
					toggleDataStatus(true);
					loadSwitch = true;
					extractLiveTextData(textBean);
				}
				else {
					// An empty first page clears the rows and shows the no-data footer.
					textDataList = null;
					toggleDataStatus(false);
				}
				break;
			case RESULT_MATCH_LIVE_TEXT_REFRESH:
				try {
					textBean = JSONObject.parseObject(jsonData, MatchLiveBean.class);
				} catch (Exception e) {
					;
				}
				// An empty refresh reply changes nothing, so the rows already shown stay; a
				// non-empty one replaces them and reopens load-more.
				if(textBean != null && textBean.livePage != null && textBean.livePage.list != null && 
						textBean.livePage.list.size() > 0) {
					toggleDataStatus(true);
					
					loadSwitch = true;
					extractLiveTextData(textBean);
				}
				break;
			case RESULT_MATCH_LIVE_TEXT_LOADMORE:
				try {
					textBean = JSONObject.parseObject(jsonData, MatchLiveBean.class);
				} catch (Exception e) {
					;
				}
				// An empty next page turns load-more off until a later non-empty init or refresh
				// reply turns it on again.
				if(textBean != null && textBean.livePage != null && textBean.livePage.list != null && 
						textBean.livePage.list.size() > 0)
					appendLoadTextData(textBean);
				else
					loadSwitch = false;
				break;
			}
		}
		else {
			// A null bean clears the rows for any code.
			textDataList = null;
			toggleDataStatus(false);
		}
		adapterContent.notifyDataSetChanged();
	}
	
	@Override
	public void startRefresh() {
		// Registers this match id with the auto-refresh task, which later calls onUpdata with it.
		refreshTask.addMatch(betId);
	}
	
	private void toggleDataStatus(boolean hasData) {
		if(hasData) {
			// The no-data footer is added only when exactly one footer is present and removed only
			// when more than one is, so repeated calls neither stack nor over-remove it.
			if(lvContent.getFooterViewsCount() > 1)
				lvContent.removeFooterView(nodataView);
		}
		else {
			if(lvContent.getFooterViewsCount() == 1)
				lvContent.addFooterView(nodataView);
		}
	}
	
	/*
	 * 更新器
	 * */
	private class MatchDetailLiveAutoRefresh extends MatchAutoRefresh {

		@Override
		public void onUpdata(long betId) {
			// Resets the page so the refresh pulls page 1 again; the next load-more then asks for
			// page 2.
			currentPage = 1;
			getMatchDetailServer().getMatchLiveTextFT(currentPage, DEFAULT_QUERY_TEXT_COUNT, betId, MatchDetailTextliveItem.ALL,
					RESULT_MATCH_LIVE_TEXT_REFRESH);
		}
		
	}
	
	/*
	 * 列表适配器
	 * */
	private class TextliveListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list shows only its footers.
			return textDataList == null ? 0 : textDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return textDataList == null || textDataList.size() <= position ? null : textDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchDetailTextliveItem holder;
			// Builds a row only when there is no recycled view; a recycled view brings its holder
			// back through the tag.
			if(convertView == null) {
				holder = new MatchDetailTextliveItem(resContext);
				holder.initView(null, UiTool.getResId("layout", "matchdetail_inner_page_textlive_item"));
				convertView = holder.getContentView();
				convertView.setTag(holder);
			}
			else
				holder = (MatchDetailTextliveItem)convertView.getTag();
			
			MatchDetailTextliveItem.LiveTextItem liveTextItem = (MatchDetailTextliveItem.LiveTextItem)getItem(position);
			if(liveTextItem != null) {
				holder.setTextItem(liveTextItem);
				holder.updateViews();
			}
			else
				convertView = null;
			return convertView;
		}
	}
	
	/*
	 * 刷新实现
	 * */
	private class XRefreshImplementation implements IXListViewListener {

		@Override
		public void onRefresh() {
			// Same reset as auto-refresh, so both kinds of refresh always reload from page 1.
			currentPage = 1;
			getMatchDetailServer().getMatchLiveTextFT(currentPage, DEFAULT_QUERY_TEXT_COUNT, betId, MatchDetailTextliveItem.ALL, 
					RESULT_MATCH_LIVE_TEXT_REFRESH);
		}

		@Override
		public void onLoadMore() {
			
		}

		@Override
		public void onShowBottomBtn(boolean isShow) {
			
		}
		
	}
	
	/*
	 * 列表滑动监听
	 * */
	private class XRefreshScrollImplementation implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last visible position reaches the final item and both flags are set.
			// Clearing loadSignal first stops the many onScroll calls at the bottom from sending
			// more requests.
			if((view.getLastVisiblePosition() >= (totalItemCount - 1)) && loadSwitch && loadSignal) {
				loadSignal = false;
				getMatchDetailServer().getMatchLiveTextFT(getNextPage(), DEFAULT_QUERY_TEXT_COUNT, betId, MatchDetailTextliveItem.ALL, 
						RESULT_MATCH_LIVE_TEXT_LOADMORE);
				// 加载计时器
				loadTimer = new LoadTimer();
				// The timer reopens loadSignal after LOAD_WAIT_TIME_INTERVAL ms whether or not the
				// reply has arrived.
				loadTimer.start();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	/*
	 * 从服务器提取文字直播数据
	 * */
	private void extractLiveTextData(MatchLiveBean bean) {
		// Reuses the existing list when there is one; either way the rows are replaced by this
		// reply, not added to.
		if(textDataList == null)
			textDataList = new ArrayList<MatchDetailTextliveItem.LiveTextItem>();
		else
			textDataList.clear();
		
		for(MatchLiveBean.LivePageItem item : bean.livePage.list) {
			MatchDetailTextliveItem.LiveTextItem liveTextItem = new MatchDetailTextliveItem.LiveTextItem();
			liveTextItem.textId = String.format("%d", item.phrasesId);
			// E.g. phraseTime 45 gives the title 45'.
			liveTextItem.textTitle = String.format("%d'", item.phraseTime);
			liveTextItem.textEventType = item.eventType;
			liveTextItem.textContent = item.phraseText;
			textDataList.add(liveTextItem);
		}
	}
	
	/*
	 * 从服务器提取加载的数据
	 * */
	private void appendLoadTextData(MatchLiveBean bean) {
		// Compared before the clear below, which would reset the size to zero. E.g. with 30 rows
		// shown, a reply of 30 items switches load-more off; the reply still replaces the rows.
		if(textDataList != null && bean.livePage.list.size() == textDataList.size())
			loadSwitch = false;
		
		if(textDataList == null)
			textDataList = new ArrayList<MatchDetailTextliveItem.LiveTextItem>();
		else
			textDataList.clear();
		
		for(MatchLiveBean.LivePageItem item : bean.livePage.list) {
			MatchDetailTextliveItem.LiveTextItem liveTextItem = new MatchDetailTextliveItem.LiveTextItem();
			liveTextItem.textId = String.format("%d", item.phrasesId);
			liveTextItem.textTitle = String.format("%d'", item.phraseTime);
			liveTextItem.textEventType = item.eventType;
			liveTextItem.textContent = item.phraseText;
			textDataList.add(liveTextItem);
		}
	}
	
	private int getNextPage() {
		// Advances to the page after the last one loaded: with currentPage 1, the request uses
		// page 2.
		return ++currentPage;
	}
	
	/*
	 * 计时器
	 * */
	private class LoadTimer extends Thread {

		@Override
		public void run() {
			// Runs on its own thread and sleeps 2000 ms; if the sleep is interrupted, loadSignal
			// stays false.
			try {
				Thread.sleep(LOAD_WAIT_TIME_INTERVAL);
				loadSignal = true;
			}
			catch(Exception ex) { }
		}
		
	}
}
