/*
 * Lists a club's members, 20 per page, with follow buttons and deferred avatar loading. onCreate
 * runs initViews, which finds the list, then init, which registers the broadcast receiver, reads
 * clubId and attaches the adapter. It then shows a loading popup and requests page 1. Each
 * response is appended to list, totalPage and currentPn are updated, and notifyAdapter sets the
 * footer. Avatars load only when scrolling stops, or once on the first scroll callback after new
 * data (mFrist). Login, logout and follow-change broadcasts redraw rows, and the receiver is
 * unregistered in onDestroy.
 */
package com.cysabex.widget.find.ui.activity.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.bar.MemberBean;
import com.cysabex.widget.find.domain.bar.SnsClubMemberResponse;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.acpbase.member.util.UserTool;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class MemberUI extends BaseUI {

	private RelativeLayout tv_back;
	private XListView xListView;
	private CommonPopwindow cpw;
	private TextView empty_view;
	private MemberAdapter adapter;
	/**
	 * Replaced by each parsed response; only its memberPage is read.
	 */
	private MemberBean memberBean = new MemberBean();
	/**
	 * Every loaded member in page order. Pages are appended and never cleared here, and the
	 * adapter and scroll range both index into it.
	 */
	private ArrayList<SnsClubMemberResponse> list = new ArrayList<>();
	private long clubId;
	/**
	 * Overwritten with the server's pageNo after each successful response.
	 */
	private int currentPn = 1;// 当前页码
	private int totalPage;// 总页数
	private FindSnsMemberTool memberTool;
	
	/**
	 * Visible row range [mStart, mEnd), clamped to list, set by onScroll and read by both
	 * avatar-loading loops.
	 */
	private int mStart;
	private int mEnd;
	/**
	 * When true, the next onScroll with visible rows loads avatars once. It is set after new data
	 * or a redraw.
	 */
	private boolean mFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_bar_member"));
		// initViews must run first: init gives xListView an adapter, and the MemberAdapter
		// constructor registers itself on xListView.
		initViews();
		init();
		// Dismissed in the handler once the response arrives.
		cpw = CommonPopwindow.showLoadingPopWindow(context);
		getData(currentPn);
	}

	/**
	 * Footer choice, for example with totalPage 3: currentPn 2 keeps "pull up to load more", while
	 * currentPn 3 hides the footer and turns off loading more.
	 */
	protected void notifyAdapter() {
		empty_view.setText("暂未更多会员");
		if (currentPn < totalPage) {// 当前页小于总页数
			xListView.stopLoadMore();
			xListView.setFootNomal("上拉加载更多");
		} else {
			xListView.stopLoadMore();
			xListView.setFootGone();
			xListView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
	}

	public void getData(int pn) {
		// 20 rows per page; request code 1 is the handler's case.
		NetParam netParam = new NetParam(context, FindUrlTool.getMember(pn, 20, clubId), null, mHandler,
				1);
		netConnect.addNet(netParam);
	}

	public void init() {
		Intent intent = getIntent();
		localLocalReceiverTool = new LocalLocalReceiverTool();
		// Registers for login success, logout and follow-change actions.
		localLocalReceiverTool.registerReceiver(context, broadcastReceiver, intent_loginsecced, intent_loginout, intent_focus);
		clubId = intent.getLongExtra("clubId", 0);
		memberTool=new FindSnsMemberTool();
		adapter = new MemberAdapter();
		xListView.setAdapter(adapter);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initViews() {
		tv_back = (RelativeLayout) findViewById(UiTool.getResId("id", "tv_back"));
		xListView = (XListView) this.findViewById(UiTool.getResId("id", "member"));
		empty_view = (TextView) this.findViewById(UiTool.getResId("id", "empty_view"));
		// The list only loads more at the bottom; pull-to-refresh is off.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Asks for the next page. Only the handler moves the counter on, to the server's
				// pageNo, so a page that failed is asked for again.
				getData(currentPn+1);
			}

			@Override
			public void onShowBottomBtn(boolean show) {
				// Resets the footer text whatever show is.
				xListView.setFootNomal("上拉加载更多");
			}
		});
		xListView.setEmptyView(empty_view);
	}

	private BaseNetHandler mHandler = new BaseNetHandler(context) {

		@Override
		public void handleFirst() {
			// Every answer, failed or not, ends the footer's loading, so it can load again.
			xListView.stopLoadMore();
		}

		@Override
		public void handleBean(int ret, BaseBean bean) {
			switch (ret) {
			case 1:
				try {
					// A parse failure is caught, so list stays as it was and the popup below is
					// still dismissed.
					memberBean = JSON.parseObject(bean.getRespMesg(), MemberBean.class);
					list.addAll(memberBean.memberPage.list);
					totalPage = memberBean.memberPage.totalPage;
					currentPn = memberBean.memberPage.pageNo;
					// New rows need their avatars, so the next scroll callback loads them.
					mFrist = true;
					notifyAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (cpw != null) {
					cpw.dismiss();
				}
				break;
			}
		}
	};

	public class MemberAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		public MemberAdapter() {
			// The adapter is also the list's scroll listener, so it needs xListView to be found
			// already.
			xListView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_bar_member_item"),
						null);

				holder.tv_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_name"));
				holder.iv_icon = (ImageView) convertView.findViewById(UiTool.getResId("id", "iv_icon"));
				holder.tv_joinedtime = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_joinedtime"));
				holder.tv_attention = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_attention"));
				holder.tv_content = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_content"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar url is the tag that findViewWithTag later uses to find this ImageView.
			// The placeholder clears a recycled row's old picture, which is why redraws need the
			// avatars loaded again.
			holder.iv_icon.setTag(list.get(position).headUrl + "");
			holder.iv_icon.setImageResource(UiTool.getResId("drawable", "find_user_head_img_default"));
			holder.tv_name.setText(list.get(position).account);
			holder.tv_content.setText(list.get(position).description);
			holder.tv_joinedtime.setText("(已加入" + list.get(position).joinDayCount + "天)");
			// The logged-in user's own row has no follow button.
			if (AppData.userData != null && AppData.userData.getMemberId() == list.get(position).memberId) {
				holder.tv_attention.setVisibility(View.GONE);
			} else if (list.get(position).followStatus != 0) {
				holder.tv_attention.setVisibility(View.VISIBLE);
				holder.tv_attention.setText("√ 已关注");
				holder.tv_attention.setTextColor(0xff999999);
				holder.tv_attention.setBackgroundDrawable(new BitmapDrawable());
			} else{
				holder.tv_attention.setVisibility(View.VISIBLE);
				holder.tv_attention.setText("+ 关注");
				holder.tv_attention.setTextColor(0xffff9b26);
				holder.tv_attention.setBackgroundResource(UiTool.getResId("drawable",
						"find_bar_interest_join"));
			}

			// Logged in: an unfollowed member gets a follow request, and a followed one opens that
			// member's home page. Logged out: opens the login screen.
			holder.tv_attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserTool.isLogin()) {
						if (list.get(position).followStatus == 0) {
							// memberFocus gets the member id and the numeric flags used for
							// follow; the callback reports the result.
							memberTool.memberFocus(context, netConnect, 0,
									list.get(position).memberId, 1, 0, new FindSnsMemberTool.MemberFocusCallBack() {

										@Override
										public void memberFocusSuccess(String respMsg) {
											CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(
													"关注成功"));
											// The change is made in the local list and redrawn;
											// mFrist reloads the avatars the redraw reset.
											list.get(position).followStatus = 1;
											mFrist = true;
											adapter.notifyDataSetChanged();
										}

										@Override
										public void memberFocusFail(String respMsg) {
											CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(
													respMsg));
										}
									});
						} else {
							Intent intent = new Intent();
							intent.putExtra("hometype", FindUserHomeUI.HIS_HOME_PAGE);
							intent.putExtra("watchId", list.get(position).memberId);
							ActivityTool.forwardTarget(context, FindUserHomeUI.class, intent);
						}
					}else{
						ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][] { {
							"LOGIN_BET", "1" } });
					}
				}
			});

			// A row click opens a home page: your own (watchId 0) for your own row, otherwise that
			// member's page. With no user data it always opens the member's page.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppData.userData == null){
						Intent intent = new Intent();
						intent.putExtra("hometype", FindUserHomeUI.HIS_HOME_PAGE);
						intent.putExtra("watchId", list.get(position).memberId);
						ActivityTool.forwardTarget(context, FindUserHomeUI.class, intent);
					}else{
						if (AppData.userData.getMemberId() == list.get(position).memberId) {
							Intent intent = new Intent();
							intent.putExtra("hometype", FindUserHomeUI.MY_HOME_PAGE);
							intent.putExtra("watchId", 0);
							ActivityTool.forwardTarget(context, FindUserHomeUI.class, intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("hometype", FindUserHomeUI.HIS_HOME_PAGE);
							intent.putExtra("watchId", list.get(position).memberId);
							ActivityTool.forwardTarget(context, FindUserHomeUI.class, intent);
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle: the loader resumes and the visible rows' avatars load, 40dp square. While
			// scrolling the loader is paused.
			if (scrollState == SCROLL_STATE_IDLE) {// 停止滚动
				imageLoaderUtils.setPauseWork(false);
				// 加载图片
				for (int i = mStart; i < mEnd; i++) {
					// Built the same way as the tag in getView so the lookup finds the row's
					// ImageView.
					String url = list.get(i).headUrl + "";
					ImageView icon = (ImageView) xListView.findViewWithTag(url);
					ImageBean temBean = new ImageBean(url, UiTool.dpToPx(40), UiTool.dpToPx(40), 1,
							2);
					temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(getResources(), UiTool.getResId(
							"drawable", "find_user_head_img_default"));
					imageLoaderUtils.loadImage(temBean, icon);
				}
			} else {// 正在滚动
				imageLoaderUtils.setPauseWork(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// mEnd is clamped to the list size: first 15, visible 8 and 20 members give mEnd 20,
			// so list.get stays in range.
			mStart = firstVisibleItem < 0 ? 0 : firstVisibleItem;
			mEnd = (firstVisibleItem + visibleItemCount) > list.size() ? list.size() : (firstVisibleItem
					+ visibleItemCount);
			// The first callback that shows rows loads avatars without waiting for a scroll to
			// stop.
			if (mFrist && visibleItemCount > 0) {
				getListMemberIcon();// 首次进入加载完成视图加载一次图片
				mFrist = false;
			}
		}

	}

	/**
	 * Same loop as the idle branch. It is used for the first layout after data arrives and after
	 * login or logout redraws reset the placeholders.
	 */
	public void getListMemberIcon() {
		imageLoaderUtils.setPauseWork(false);
		// 加载图片
		for (int i = mStart; i < mEnd; i++) {
			String url = list.get(i).headUrl + "";
			ImageView icon = (ImageView) xListView.findViewWithTag(url);
			ImageBean temBean = new ImageBean(url, UiTool.dpToPx(40), UiTool.dpToPx(40), 1,
					2);
			temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(getResources(), UiTool.getResId(
					"drawable", "find_user_head_img_default"));
			imageLoaderUtils.loadImage(temBean, icon);
		}
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_joinedtime;
		TextView tv_attention;
		TextView tv_content;
	}

	private LocalLocalReceiverTool localLocalReceiverTool;
	private final String intent_loginsecced = "intent_loginsecced";
	private final String intent_loginout = "intent_loginout";
	private final String intent_focus = "com.find.focus.message";
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			DebugLog.logInfo("zjp", actionString);
			// Login or logout changes which row is your own, so rows are redrawn and their avatars
			// loaded again.
			if (actionString.equals(intent_loginsecced) || actionString.equals(intent_loginout)) {
				adapter.notifyDataSetChanged();
				getListMemberIcon();
			}
			if (intent_focus.equals(actionString)) {
				// -1 is the default when the extra is missing, and changePositionStatus ignores
				// it.
				int isFocus = intent.getIntExtra("isFocus", -1);
				long memberId = intent.getLongExtra("memberId", 0);
				DebugLog.logInfo("zjp", isFocus + "");
				changePositionStatus(memberId, isFocus);
			}
		}
	};

	@Override
	protected void onDestroy() {
		localLocalReceiverTool.unRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * Only the first row with temId changes, and only for status 1 or 0. Any other status leaves
	 * every row as it was; for example status -1 skips each match and the loop ends with no
	 * redraw.
	 */
	public void changePositionStatus(long temId, int status) {
		for (int i = 0; i < list.size(); i++) {
			SnsClubMemberResponse clubResponse = list.get(i);
			if (clubResponse.memberId == temId) {
				if (status == 1) {
					list.get(i).followStatus = 1;
					adapter.notifyDataSetChanged();
					DebugLog.logInfo("zjp", "break " + i);
					return;
				} else if(status == 0){
					list.get(i).followStatus = 0;
					adapter.notifyDataSetChanged();
					DebugLog.logInfo("zjp", "break " + i);
					return;
				}
			}
		}
	}
}
