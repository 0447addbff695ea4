/*
 * Shows a match's event list in a pull-to-refresh list and gives each event the running host and
 * guest score up to that point. Setup in loadMembers wires the list, adapter and refresh listener,
 * then either requests the events (and registers for auto-refresh while the match is playing) or,
 * for a match not yet started, shows a footer saying so. Pull-to-refresh and the auto-refresh task
 * send the same request, and each reply reaches onDataLoaded under RESULT_DETAIL_EVENTS. A
 * non-empty reply replaces eventDataList and gets start/finish markers and scores added; a null or
 * empty reply clears the rows and shows the no-data footer.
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
import com.cysabex.widget.matchdetail.component.MatchDetailEventItem;
import com.cysabex.widget.matchdetail.module.MatchEventBean;
import com.cysabex.widget.matchdetail.module.MatchEventBean.MatchEvent;
import com.cysabex.widget.matchdetail.util.MatchUtil;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.UiTool;

import java.util.List;

public class MatchDetailInnerEventFragment extends BaseMatchDetailFragment {

	/**
	 * Request code sent with every event request and matched in onDataLoaded to recognise the
	 * reply.
	 */
	private final int RESULT_DETAIL_EVENTS = 2;
	
	private XListView lvContent;
	private BaseAdapter adapterContent;
	private View nodataView;
	
	/**
	 * Rows shown by the adapter; null means no rows. Each non-empty reply replaces it, and
	 * preprocessTheList then adds to it in place.
	 */
	private List<MatchEventBean.MatchEvent> eventDataList;
	
	private XRefreshImplementation refreshImplementation;
	private XRefreshScrollImplementation scrollImplementation;
	
	@Override
	protected View loadViews() {
		fragmentView = LayoutInflater.from(resContext).inflate(UiTool.getResId("layout", "matchdetail_inner_page_event"), null);
		lvContent = (XListView)fragmentView.findViewById(UiTool.getResId("id", "lvInnerPageEvent"));
		return fragmentView;
	}

	@Override
	protected void loadMembers() {
		refreshImplementation = new XRefreshImplementation();
		scrollImplementation = new XRefreshScrollImplementation();
		refreshTask = new MatchDetailEventAutoRefresh();
		adapterContent = new EventListAdapter();
		
		lvContent.setPullRefreshEnable(true);
		lvContent.setPullLoadEnable(false);
		lvContent.setXListViewListener(refreshImplementation);
		lvContent.setAdapter(adapterContent);
		
		// Started or finished matches load data and use the no-content footer; only a match still
		// playing is also added to auto-refresh.
		if(!MatchUtil.isNotStart(matchItem)) {
			nodataView = LayoutInflater.from(resContext).inflate(
					UiTool.getResId("layout", "matchdetail_common_nodata_nocontent"), null);
			//进行数据加载
			getMatchDetailServer().getMatchEvent(betId, RESULT_DETAIL_EVENTS);
			
			//开始自动刷新
			if(MatchUtil.isPlaying(matchItem))
				startRefresh();
		}
		else {
			// A match not yet started never requests events, so the footer is shown at once.
			nodataView = LayoutInflater.from(resContext).inflate(
					UiTool.getResId("layout", "matchdetail_common_nodata_nostart"), null);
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
		
		// Ends the pull-to-refresh indicator for every reply, including one with no data.
		lvContent.stopRefresh();
		
		if(bean != null) {
			switch(returnCode) {
			case RESULT_DETAIL_EVENTS:
				MatchEventBean eventBean = (MatchEventBean)bean;
				if(eventBean != null && eventBean.getVectorEvent() != null && eventBean.getVectorEvent().size() > 0) {
					toggleDataStatus(true);
					eventDataList = eventBean.getVectorEvent();
					// Must run after eventDataList is assigned, because it inserts markers into
					// that list and writes scores on its items.
					preprocessTheList();
				}
				else {
					eventDataList = null;
					toggleDataStatus(false);
				}
				break;
			}
		}
		else {
			// A null bean clears the rows; a non-null bean under any other code leaves them
			// unchanged and only the notify below runs.
			eventDataList = null;
			toggleDataStatus(false);
		}
		adapterContent.notifyDataSetChanged();
	}
	
	@Override
	public void startRefresh() {
		// Registers this match id with the auto-refresh task, which later calls onUpdata with it.
		refreshTask.addMatch(betId);
	}
	
	/*
	 * 列表适配器
	 * */
	private class EventListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list shows only its footers.
			return eventDataList == null ? 0 : eventDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return eventDataList == null || eventDataList.size() <= position ? null : eventDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchDetailEventItem holder;
			// Builds a row only when there is no recycled view; a recycled view brings its holder
			// back through the tag.
			if(convertView == null) {
				holder = new MatchDetailEventItem(resContext);
				holder.initView(null, UiTool.getResId("layout", "matchdetail_inner_page_event_item"));
				convertView = holder.getContentView();
				convertView.setTag(holder);
			}
			else
				holder = (MatchDetailEventItem)convertView.getTag();
			
			MatchEvent eventItem = (MatchEvent)getItem(position);
			if(eventItem != null) {
				holder.setEvent(eventItem);
				holder.setPosition(position);
				holder.updateViews();
			}
			else
				convertView = null;
			return convertView;
		}
	}
	
	/*
	 * 数据更新器
	 * */
	private class MatchDetailEventAutoRefresh extends MatchAutoRefresh {

		/**
		 * Called by the auto-refresh task; sends the same request as the first load, so the reply
		 * is handled by onDataLoaded.
		 */
		@Override
		public void onUpdata(long betId) {
			getMatchDetailServer().getMatchEvent(betId, RESULT_DETAIL_EVENTS);
		}
		
	}
	
	/*
	 * 补充开始/结束事件，并从最早的事件起累计双方比分
	 * */
	private void preprocessTheList() {
		// The start marker is appended at the end and the finish marker, only for a finished
		// match, goes to the front, so the list runs from latest to earliest.
		MatchEvent startItem = new MatchEvent();
		startItem.eventType = 10;
		eventDataList.add(startItem);
		MatchEvent finishEvent = new MatchEvent();
		finishEvent.eventType = 11;
		if(MatchUtil.isMatchFinished(matchItem))
			eventDataList.add(0, finishEvent);
		
		// Walks from the end toward the front, copying the score of the item after i and adding a
		// goal where the type counts. E.g. [type 8 isHome 0, type 1 isHome 1, start]: start gets
		// 0-0, the type 1 item 1-0, the type 8 item 2-0.
		for(int i=eventDataList.size()-1;i>=0;--i) {
			MatchEvent event = eventDataList.get(i);
			// The start marker resets to 0-0; because it is appended last, every other index i
			// reached here has an item at i + 1.
			if(event.eventType == 10) {
				event.statHostGoals = 0;
				event.statGuestGoals = 0;
			}
			else {
				event.statHostGoals = eventDataList.get(i + 1).statHostGoals;
				event.statGuestGoals = eventDataList.get(i + 1).statGuestGoals;
		
				if(event.eventType == 1 ||
						event.eventType == 7) {
					if(event.isHome == 1)
						++event.statHostGoals;
					else
						++event.statGuestGoals;
				}
				else if(event.eventType == 8) {
					// For type 8 the side is inverted: isHome 0 adds to the host score.
					if(event.isHome == 0)
						++event.statHostGoals;
					else
						++event.statGuestGoals;
				}
			}
		}
	}
	
	/**
	 * The no-data footer is added only when exactly one footer is present and removed only when
	 * more than one is, so repeated calls neither stack nor over-remove it.
	 */
	private void toggleDataStatus(boolean hasData) {
		if(hasData) {
			if(lvContent.getFooterViewsCount() > 1)
				lvContent.removeFooterView(nodataView);
		}
		else {
			if(lvContent.getFooterViewsCount() == 1)
				lvContent.addFooterView(nodataView);
		}
	}
	
	/*
	 * 刷新实现
	 * */
	private class XRefreshImplementation implements IXListViewListener {

		@Override
		public void onRefresh() {
			getMatchDetailServer().getMatchEvent(betId, RESULT_DETAIL_EVENTS);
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
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}
}
