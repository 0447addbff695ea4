/*
 * Shows a list of every club, with hot clubs first, then a blank divider row, then the other
 * clubs, and opens a club's home page on tap. getData requests the list only when
 * FindTool.hasAgentValue() is true; it runs when the activity is created, on pull-to-refresh and
 * when the "intent_getAgentValue" local broadcast arrives. A private SharedPreferences file
 * records the clubs tapped today, keyed by club id, and is wiped when the first response of a new
 * day arrives; tapped clubs get isShowCount false. The adapter builds each row through BaseBarView
 * according to clubHotType: 0 for hot clubs, 1 for other clubs, 2 for the divider.
 */
package com.cysabex.widget.find.ui.fragment.bar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.bar.AllBarsBean;
import com.cysabex.widget.find.domain.bar.BarJhBean;
import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.control.bar.BaseBarView;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 贴吧－主页滚动内容
 */
public class BarJhTopFragment extends BaseFragment {
	/**
	 * The preferences file holds one key for the current day plus one key per tapped club id, each
	 * with the value "1".
	 */
	private final String BAR_CLICK_RECORD_FILE = "bar_click_record_file";
	private View viewFragment;

	private XListView lv_content;
	public BarAdater barAdater;
	/**
	 * Filled by the response handler and read by position in the adapter and its click listeners.
	 */
	public List<SnsClubResponse> barList;

	public BarJhBean barBean = new BarJhBean();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(UiTool.getResId("layout", "find_bar_jh_top"), null);
		// The list must exist before initView sets the adapter, because getCount reads barList.
		barList = new ArrayList<SnsClubResponse>();
		initView();
		registerFragmentBroadcast("intent_getAgentValue");
		return viewFragment;
	}

	@Override
	public void onFragmentReceiveLocalBroadcast(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			DebugLog.logInfo("BarJhTopFragment -- 接收广播action:" + action);
			if ("intent_getAgentValue".equals(action)) {
				//获取agentValue后再重新获取数据
				getData();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the agent value is not ready yet, this call does nothing and the broadcast handled
		// above starts the fetch later.
		getData();
	}

	private void initView() {
		lv_content = (XListView) viewFragment.findViewById(UiTool.getResId("id","lv_content"));
		// Pull-up loading is turned off, so only pull-down refresh triggers a reload.
		lv_content.setPullLoadEnable(false);
		lv_content.setFooterDividersEnabled(false);
		lv_content.setHeaderDividersEnabled(false);
		lv_content.setDividerHeight(0);
		lv_content.setFooterViewGone();
		barAdater = new BarAdater();
		lv_content.setAdapter(barAdater);
		lv_content.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onShowBottomBtn(boolean isShow) {
			}

			@Override
			public void onRefresh() {
				// The refresh header is closed before the request starts, so it does not wait for
				// the response.
				lv_content.stopRefresh();
				lv_content.setRefreshTime(new SimpleDateFormat(
						"yyyy年MM月dd日  HH:mm").format(new Date()));
				getData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void getData() {
		//先判断是否有agentValue,有了就获取数据
		if (FindTool.hasAgentValue()) {
			BaseNetHandler mHandler = new BaseNetHandler(baseUI) {
				@Override
				public void handleFirst() {
					
				}
				@Override
				public void handleBean(int returnCode, BaseBean baseBean) {
					switch (returnCode) {
					case 1:
						try {
							AllBarsBean allBarBean = JSON.parseObject(
									baseBean.getRespMesg(), AllBarsBean.class);
							if(allBarBean!=null){
								// Clearing first makes a refresh replace the rows instead of
								// appending to them.
								barList.clear();
								Calendar nowCalendar = Calendar.getInstance();
								// The day key joins year, month and day without separators or
								// padding, and Calendar.MONTH counts from 0.
								String nowStr = nowCalendar.get(Calendar.YEAR)+""+nowCalendar.get(Calendar.MONTH)+""+nowCalendar.get(Calendar.DATE);
								String nowValue = getSharedData(nowStr);
								boolean hasNowRecord = StringTool.isNotNull(nowValue);
								// The first response on a day with no stored key wipes every
								// stored click and then stores the day key, so click marks last
								// only until the date key changes.
								if(!hasNowRecord){
									clearSharedData();
									setSharedData(nowStr, "1");
								}
								// Hot clubs get type 0 and are followed by one empty type-2 item
								// that serves as a divider; with no hot clubs no divider is added.
								if(!allBarBean.hotClubs.isEmpty()){
									int hotSize = allBarBean.hotClubs.size();
									for (int i = 0; i < hotSize; i++) {
										allBarBean.hotClubs.get(i).clubHotType = 0;
									}
									barList.addAll(allBarBean.hotClubs);
									SnsClubResponse sc = new SnsClubResponse();
									sc.clubHotType = 2;
									barList.add(sc);
								}
								// Other clubs get type 1, and any club whose id is already stored
								// today has its count hidden.
								if(!allBarBean.otherClubs.isEmpty()){
									int size = allBarBean.otherClubs.size();
									for (int i = 0; i < size; i++) {
										SnsClubResponse sns = allBarBean.otherClubs.get(i);
										sns.clubHotType = 1;
										if(StringTool.isNotNull(getSharedData(sns.id+""))){
											sns.isShowCount = false ;
										}
									}
									barList.addAll(allBarBean.otherClubs);
								}
							}
							// Runs even when parsing returned null, so the list is redrawn from
							// whatever barList holds.
							barAdater.notifyDataSetChanged();
						}catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			NetParam netParam = new NetParam(baseUI, FindUrlTool.getAllBars(),
					null, mHandler, 1);
			if (baseUI.netConnect == null) {
				baseUI.netConnect = new NetConnect();
			}
			baseUI.netConnect.addNet(netParam);
		}
	}

	public class BarAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return barList.size();
		}

		@Override
		public Object getItem(int position) {
			return barList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {// 每种条目类型对应一个type code
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return barList.get(position).clubHotType;
		}


		@Override
		public View getView(int position ,  View convertView,  ViewGroup parent) {
			// ListView only hands back a recycled view of the same view type, so a reused view
			// already matches this row's BaseBarView kind.
			if(convertView==null){
				int itemViewType = getItemViewType(position);
				convertView = BaseBarView.getContentView (baseUI, itemViewType);
			}
			BaseBarView barView =  (BaseBarView) convertView;
			barView.setContentData(barList.get(position));
			// A new listener is attached on every bind; it reads barList at tap time using the
			// position captured here.
			View.OnClickListener toBarOnclick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps on the divider row do nothing.
					if(barList.get(position).clubHotType !=2){
						Intent intent = new Intent();
						intent.putExtra("clubId", barList.get(position).id);
						ActivityTool.forwardTarget(baseUI, BarHomeUI.class, intent);
						// After opening the club, the tap is recorded and the list redrawn so that
						// club's count disappears.
						checkIsShowCount(barList.get(position)); 
						barAdater.notifyDataSetChanged();
					}

				}
			};
			barView.setOnClickListener(toBarOnclick);
			return convertView;
		}

	}
	
	/**
	 * When isShowCount is true, stores the club id with "1" if it is not already stored and clears
	 * the flag; when it is already false, nothing happens. getData reads these keys back so the
	 * count stays hidden after a refresh on the same day.
	 */
	public void checkIsShowCount(SnsClubResponse sns){
		if(sns.isShowCount){
			if(!StringTool.isNotNull(getSharedData(sns.id+""))){
				setSharedData(sns.id+"", "1");
			}
			sns.isShowCount = false ;
		}
	}
	
	/**
	 * 清空对应的sharedPreferences
	 */
	public boolean clearSharedData() {
		// Removes every key, including the day key, and returns the result of the synchronous
		// commit; getActivity returns null while the fragment is detached.
		SharedPreferences pre = getActivity().getSharedPreferences(
				BAR_CLICK_RECORD_FILE, Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor edit = pre.edit();
		edit.clear();
		return edit.commit();
	}
	
	/**
	 * 查询对应的sharedPreferences
	 */
	public String getSharedData(String key) {
		// Returns null for a null or empty key, otherwise the stored value or "" when the key is
		// absent, so callers test the result with isNotNull.
		if (!StringTool.isNotNull(key)) {
			return null;
		}
		SharedPreferences pre = getActivity().getSharedPreferences(
				BAR_CLICK_RECORD_FILE, Context.MODE_PRIVATE);
		return pre.getString(key, "");
	}
	
	/**
	 * 存储sharedPreferences
	 * 
	 * @param key
	 */
	public boolean setSharedData(String key, String value) {
		// Returns false without writing for a null or empty key, otherwise the result of the
		// synchronous commit.
		boolean commit = false;
		if (!StringTool.isNotNull(key)) {
			return commit;
		}
		SharedPreferences pre = getActivity().getSharedPreferences(
				BAR_CLICK_RECORD_FILE, Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor edit = pre.edit();
		edit.putString(key, value);
		commit = edit.commit();
		return commit;
	}

}
