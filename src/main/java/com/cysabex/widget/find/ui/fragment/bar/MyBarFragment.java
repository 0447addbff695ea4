/*
 * Shows the user's joined bars, or when there are none, a list of bars joined from here plus
 * suggested bars, inside one container whose content is swapped as server replies arrive. Creating
 * the view builds the order callback and both join-list adapters, then requests the joined list.
 * The shared mHandler routes replies by request code: 1 fills myBarBean and picks a layout, 2
 * fills barBean.taste and shows the no-join layout, and 3 carries the reply to a reorder request.
 * Joining or leaving a bar from the two lists moves the club between them and notifies the
 * optional MyCommunityCallBack.
 */
package com.cysabex.widget.find.ui.fragment.bar;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.find.domain.bar.BarJhBean;
import com.cysabex.widget.find.domain.bar.MyBarBean;
import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.cysabex.widget.find.tool.BarAdater;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.tool.JoinBarTool;
import com.cysabex.widget.find.ui.activity.bar.AllBarUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.control.bar.DragListView;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

public class MyBarFragment extends BaseFragment{
	/**
	 * Joined bars from the code 1 reply; the whole object is replaced on each parse, and
	 * DragAdapter reads its snsClub list when called.
	 */
	public MyBarBean myBarBean = new MyBarBean();
	/**
	 * Suggested bars from the code 2 reply; only its snsClub list is used, assigned by reference
	 * into barBean.taste.
	 */
	public MyBarBean interestBar = new MyBarBean();
	private ListView myBarListview;
	private ListView interestListView;
	public View haveJoinView;
	private BarAdater myBarAdapter;
	private BarAdater interestAdapter;
	public View noJoinView;
	public View emptyView;
	public LinearLayout ll_more;
	private LinearLayout ll_container;
	private LayoutInflater inflater;
	public MyCommunityCallBack myCommunityCallBack;
	/**
	 * Holds the two lists behind the no-join layout: joinClub for bars joined there and taste for
	 * suggestions. Both adapters read these fields on every call, so the handler can replace taste
	 * without rebuilding them.
	 */
	public BarJhBean barBean = new BarJhBean();
	public DragAdapter dragAdapter;
	public DragListView dragListView;
	public MyBarFragment(){
	}
	/**
	 * With the no-argument constructor this callback stays null; each use checks for null first.
	 */
	public MyBarFragment(MyCommunityCallBack myCommunityCallBack){
		this.myCommunityCallBack = myCommunityCallBack;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = layoutInflater.inflate(UiTool.getResId("layout", "find_mybar_listview"), null);
		// Kept because the adapters and initHaveJoin inflate rows later, outside this method.
		inflater = layoutInflater;
		ll_container = (LinearLayout) view.findViewById(UiTool.getResId("id", "ll_container"));
		noJoinView = layoutInflater.inflate(UiTool.getResId("layout", "find_bar_mybar_nojoin"), null);
		// Must be set before getdata runs, since a code 1 reply with joined bars hands it to the
		// DragListView in initHaveJoin.
		orderMyBarCallBack = new OrderMyBarCallBack() {
			@Override
			public void orderMyBar(String idlist) {
				// The id string goes to the URL builder as given, and the reply comes back to
				// mHandler as code 3.
				NetParam param = new NetParam(baseUI, FindUrlTool.orderMyBar(idlist), null,mHandler, 3);
				NetConnect netConnect = new NetConnect();
				netConnect.addNet(param);
			}
		};
		// Found before initViews, which attaches the click listener to it.
		ll_more = (LinearLayout) view.findViewById(UiTool.getResId("id", "ll_more"));
		initViews();
		// Requesting last means the adapters and noJoinView already exist when the reply is
		// handled, since initNoJoin uses them.
		getdata();
		return view;
	}
	/*初始化view*/
	private void initViews() {
		imageLoaderUtils = ImageLoaderUtils.getInstance(baseUI);
		// Both lists live in noJoinView, which stays detached until initNoJoin adds it to the
		// container.
		myBarListview = (ListView) noJoinView.findViewById(UiTool.getResId("id", "joined_listview"));
		interestListView = (ListView) noJoinView.findViewById(UiTool.getResId("id", "interest_listview"));
		emptyView = noJoinView.findViewById(UiTool.getResId("id", "mybar_empty"));
		ll_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityTool.forwardTarget(baseUI, AllBarUI.class);
			}
		});
		// Lists bars joined from the suggestions; rows read barBean.joinClub by position on each
		// call, not the list given to the constructor.
		myBarAdapter = new BarAdater(barBean.joinClub) {
			
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null){
					holder = new ViewHolder();
					convertView = inflater.inflate(UiTool.getResId("layout", "find_bar_interest_item"), null);
					
					holder.iv_icon = (ImageView) convertView.findViewById(UiTool.getResId("id", "find_myclub_img"));
					holder.tv_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_name"));
					holder.tv_review = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_review"));
					holder.tv_content = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_content"));
					holder.tv_join = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_join"));
					holder.tv_fenge = convertView.findViewById(UiTool.getResId("id", "view_fenge"));
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				// Resetting to the default logo before loading keeps a recycled row from showing
				// the previous club's image meanwhile.
				holder.iv_icon.setTag(barBean.joinClub.get(position).logoPath);
				holder.iv_icon.setImageResource(UiTool.getResId("drawable", "find_bar_logo_default"));
				// joinStatus 0 gets the join style; any other value gets the joined style.
				if(barBean.joinClub.get(position).joinStatus == 0){
					holder.tv_join.setText("+ 加入");
					holder.tv_join.setBackgroundResource(UiTool.getResId("drawable", "find_bar_interest_join"));
					holder.tv_join.setTextColor(0xffff9b26);
				}else{
					holder.tv_join.setText("√ 已加入");
					holder.tv_join.setBackgroundResource(UiTool.getResId("drawable", "find_bar_interest_joined"));
					holder.tv_join.setTextColor(0xff999999);
				}
				holder.tv_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final SnsClubResponse club = barBean.joinClub.get(position);
						// The club is looked up when tapped, not when the row was bound, so it
						// matches the list as it stands at that moment.
						JoinBarTool.exitBar(baseUI, baseUI.netConnect,club.id,
								new JoinBarTool.ExitCallBack() {
							@Override
							public void exitSuc() {
								Toast.makeText(baseUI, "取消加入成功", Toast.LENGTH_SHORT).show();
								// Status is flipped and the club moved to the head of taste. The
								// club itself is removed, not the tapped position, since a row left
								// meanwhile may have shifted it.
								club.joinStatus = 0;
								barBean.taste.add(0, club);
								barBean.joinClub.remove(club);
								myBarAdapter.notifyDataSetChanged();
								// Height is 63 dp per row, so three rows give dpToPx(189) and the
								// list is sized to fit every row.
								UiTool.setViewHeight(myBarListview, UiTool.dpToPx(myBarAdapter.getCount()*63));
								interestAdapter.notifyDataSetChanged();
								UiTool.setViewHeight(interestListView, UiTool.dpToPx(interestAdapter.getCount()*63));
								if(myCommunityCallBack != null){
									myCommunityCallBack.onCommunityDataChange();
								}
							}
							@Override
							public void exitFail(String result) {
								Toast.makeText(baseUI, "取消加入失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				holder.tv_content.setText("帖子 "+barBean.joinClub.get(position).postCount);
				holder.tv_review.setText("会员 "+barBean.joinClub.get(position).memberCount);
				holder.tv_name.setText(barBean.joinClub.get(position).name);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// Opens BarHomeUI for this row's club, passing its id as "clubId".
						intent.putExtra("clubId", barBean.joinClub.get(position).id);
						ActivityTool.forwardTarget(baseUI, BarHomeUI.class,intent);
					}
				});
				ImageBean temBean = new ImageBean(barBean.joinClub.get(position).logoPath,
						UiTool.dpToPx(40), UiTool.dpToPx(40),1,2);
				temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(getResources(),
						UiTool.getResId("drawable", "find_bar_logo_default"));
				imageLoaderUtils.loadImage(temBean,holder.iv_icon);
				return convertView;
			}
			
			@Override
			public int getAdapterCount() {
				// A null list counts as zero rows.
				return barBean.joinClub == null? 0 :barBean.joinClub.size();
			}
		};
		// Suggestion list, read from barBean.taste at call time; after a code 2 reply that field
		// points at interestBar.snsClub.
		interestAdapter = new BarAdater(barBean.taste) {
			
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null){
					holder = new ViewHolder();
					convertView = inflater.inflate(UiTool.getResId("layout", "find_bar_interest_item"), null);
					
					holder.iv_icon = (ImageView) convertView.findViewById(UiTool.getResId("id", "find_myclub_img"));
					holder.tv_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_name"));
					holder.tv_review = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_review"));
					holder.tv_content = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_content"));
					holder.tv_join = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_join"));
					holder.tv_fenge = convertView.findViewById(UiTool.getResId("id", "view_fenge"));
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				if(barBean.taste.get(position).joinStatus == 0){
					holder.tv_join.setText("+ 加入");
					holder.tv_join.setBackgroundResource(UiTool.getResId("drawable", "find_bar_interest_join"));
					holder.tv_join.setTextColor(0xffff9b26);
				}else{
					holder.tv_join.setText("√ 已加入");
					holder.tv_join.setBackgroundResource(UiTool.getResId("drawable", "find_bar_interest_joined"));
					holder.tv_join.setTextColor(0xff999999);
				}
				
				holder.iv_icon.setTag(barBean.taste.get(position).logoPath);
				holder.iv_icon.setImageResource(UiTool.getResId("drawable", "find_bar_logo_default"));
				holder.tv_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// On success the club goes to the head of joinClub and is removed by
						// object, so the right club leaves taste even if rows have shifted.
						final SnsClubResponse club = barBean.taste.get(position);
						JoinBarTool.joinBar(baseUI, baseUI.netConnect, club.id,new JoinBarTool.JoinCallBack() {
							
							@Override
							public void joinSuc() {
								Toast.makeText(baseUI, "加入成功", Toast.LENGTH_SHORT).show();
								club.joinStatus = 1;
								barBean.joinClub.add(0, club);
								barBean.taste.remove(club);
								myBarAdapter.notifyDataSetChanged();
								UiTool.setViewHeight(myBarListview, UiTool.dpToPx(myBarAdapter.getCount()*63));
								interestAdapter.notifyDataSetChanged();
								// With more than five suggestions, removing one lets the next
								// slide into view, so the height stays at five rows, dpToPx(315).
								UiTool.setViewHeight(interestListView, UiTool.dpToPx(interestAdapter.getCount()*63));
								if(myCommunityCallBack != null){
									myCommunityCallBack.onCommunityDataChange();
								}
							}
							@Override
							public void joinFail(String Result) {
								Toast.makeText(baseUI, "加入失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				holder.tv_content.setText("帖子 "+barBean.taste.get(position).postCount);
				holder.tv_review.setText("会员 "+barBean.taste.get(position).memberCount);
				holder.tv_name.setText(barBean.taste.get(position).name);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("clubId", barBean.taste.get(position).id);
						ActivityTool.forwardTarget(baseUI, BarHomeUI.class,intent);
					}
				});
				ImageBean temBean = new ImageBean(barBean.taste.get(position).logoPath,
						UiTool.dpToPx(40), UiTool.dpToPx(40),1,2);
				temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(baseUI.getResources(),
						UiTool.getResId("drawable", "find_bar_logo_default"));
				imageLoaderUtils.loadImage(temBean,holder.iv_icon);
				return convertView;
			}
			
			@Override
			public int getAdapterCount() {
			int count;
				if(barBean.taste != null){
					// Capped at five rows: eight suggestions give 5, three give 3, and a null list
					// gives 0.
					count = barBean.taste.size()> 5 ? 5:barBean.taste.size();
				}else{
					count = 0;
				}
				return count;
			}
		};
		// Sized now from the initial taste list, and again after each later change.
		UiTool.setViewHeight(interestListView, UiTool.dpToPx(interestAdapter.getCount()*63));
		// The empty view is shown whenever joinClub has no rows.
		myBarListview.setEmptyView(emptyView);
		myBarListview.setAdapter(myBarAdapter);
		interestListView.setAdapter(interestAdapter);
	}
	/*获取我的吧数据*/
	public void getdata() {
		// ll_container is set only in onCreateView, so a call before the view exists sends
		// nothing.
		if(ll_container != null){
			NetParam param = new NetParam(baseUI, FindUrlTool.getMyBarUrl(0L), null, mHandler, 1);
			NetConnect netConnect = new NetConnect();
			netConnect.addNet(param);
		}
	}
	/*获取感兴趣的吧数据数据*/
	private void getInterestData() {
		// The reply is handled as code 2, which builds the no-join layout.
		NetParam param = new NetParam(baseUI, FindUrlTool.interestBar(0L), null, mHandler, 2);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(param);
	}
	/**
	 * An empty joined list leads to the suggestions fetch and then initNoJoin; otherwise the drag
	 * list is shown at once. For example, a reply with 0 clubs sends a code 2 request, while one
	 * with 4 clubs goes straight to initHaveJoin.
	 */
	protected void initContainer() {
		if(myBarBean.snsClub.size() ==0){
			getInterestData();
		}else{
			initHaveJoin();
		}
	}
	public OrderMyBarCallBack orderMyBarCallBack;
	private ImageLoaderUtils imageLoaderUtils;
	/*没加入吧页面*/
	private void initNoJoin() {
		// Replaces whatever the container held with noJoinView.
		ll_container.removeAllViews();
		ll_container.addView(noJoinView);
		// This path only runs when the user has no joined bars, so bars joined from an earlier
		// no-join view are dropped before the lists refresh.
		if(barBean.joinClub != null){
			barBean.joinClub.clear();
		}
		interestAdapter.notifyDataSetChanged();
		myBarAdapter.notifyDataSetChanged();
		UiTool.setViewHeight(interestListView, UiTool.dpToPx(interestAdapter.getCount()*63));
		// ListView.getCount returns the adapter's count, 0 after the clear, so this list collapses
		// to zero height.
		UiTool.setViewHeight(myBarListview, UiTool.dpToPx(myBarListview.getCount()*63));
	}
	/*有加入的吧*/
	private void initHaveJoin() {
		// The joined layout, the list and its adapter are built anew on each call.
		ll_container.removeAllViews();
		haveJoinView = inflater.inflate(UiTool.getResId("layout", "find_bar_mybar_havejoin"), null);
		dragListView = (DragListView) haveJoinView.findViewById(UiTool.getResId("id", "myBar"));
		// Gives the list the callback made in onCreateView, whose request is answered as code 3.
		dragListView.setOrderMyBarCallBack(orderMyBarCallBack);
		// MATCH_PARENT with weight 1 lets the joined layout fill the container.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		ll_container.addView(haveJoinView,params);
		dragAdapter = new DragAdapter();
		dragListView.setAdapter(dragAdapter);
		dragAdapter.notifyDataSetChanged();
	}
	/**
	 * Adapter over myBarBean.snsClub that reads the field on each call, so it follows whatever
	 * list myBarBean holds at that moment.
	 */
	public class DragAdapter extends ArrayAdapter<SnsClubResponse>{
		public DragAdapter( ) {
			super(baseUI, 0, myBarBean.snsClub);
		}
		@Override
		public SnsClubResponse getItem(int position) {
			return myBarBean.snsClub.get(position);
		}
		@Override
		public int getCount() {
			return myBarBean.snsClub.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row rather than reusing convertView.
			ViewHolder holder = new ViewHolder();
			View view = inflater.inflate(UiTool.getResId("layout", "find_bar_drag_item"), null);
			holder.tv_name = (TextView) view.findViewById(UiTool.getResId("id", "tv_name"));
			holder.iv_icon = (ImageView) view.findViewById(UiTool.getResId("id", "iv_icon"));
			holder.tv_jointime = (TextView) view.findViewById(UiTool.getResId("id", "tv_jointime"));
			view.setTag(holder);
			// A null entry gets a blank name and no icon, and no joined-day text.
			if(myBarBean.snsClub.get(position) != null){
				holder.tv_jointime.setText("(已加入"+myBarBean.snsClub.get(position).joinDayCount+"天)");
				holder.tv_name.setText(myBarBean.snsClub.get(position).name);
				ImageBean temBean = new ImageBean(myBarBean.snsClub.get(position).logoPath,
						UiTool.dpToPx(40), UiTool.dpToPx(40),1,2);
				temBean.defaultLoadingBitmap = BitmapFactory.decodeResource(baseUI.getResources(),
						UiTool.getResId("drawable", "find_bar_logo_default"));
				imageLoaderUtils.loadImage(temBean,holder.iv_icon);
			}else{
				holder.tv_name.setText("");
				holder.iv_icon.setImageBitmap(null);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty row has no club to open.
					if(myBarBean.snsClub.get(position) == null){
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("clubId", myBarBean.snsClub.get(position).id);
					ActivityTool.forwardTarget(baseUI, BarHomeUI.class,intent);
				}
			});
			return view;
		}
		
        /**
         * Holder for drag rows, separate from the outer holder used by the two join lists.
         */
        public class ViewHolder {
			public ImageView iv_icon;
			public TextView tv_name;
			public TextView tv_jointime;

		}
	}
	/*吧列表条目*/
	public class ViewHolder {
		/**
		 * Row parts shared by both join-list adapters, looked up once when a row is inflated and
		 * then reached through the view tag.
		 */
		public ImageView iv_icon;
		public TextView tv_content;
		public TextView tv_name;
		public TextView tv_review;
		public TextView tv_join;
		public View tv_fenge;

	}
	/**
	 * Routes network replies by the request code given to each NetParam.
	 */
	public BaseNetHandler mHandler = new BaseNetHandler(baseUI) {
		@Override
		public void handleFirst() {
		}
		
		@Override
		public void handleBean(int returnCode, BaseBean bBean) {
			switch (returnCode) {
			case 1:
				try {
					// A failed parse leaves the previous myBarBean in place, and initContainer
					// still runs on it.
					myBarBean = JSON.parseObject(bBean.respMesg, MyBarBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				initContainer();
				break;
			case 2:
				try{
					// On failure barBean.taste keeps its previous list, and initNoJoin still runs.
					interestBar = JSON.parseObject(bBean.respMesg, MyBarBean.class);
					barBean.taste = interestBar.snsClub;
				}catch(Exception e){
					e.printStackTrace();
				}
				initNoJoin();
				break;
			// Code 3 comes from the request sent by orderMyBarCallBack.
			case 3:
				BaseBean reBean =  JSON.parseObject(bBean.getRespMesg(), BaseBean.class);
				break;

			default:
				break;
			}
		}
	};
	/*排序回调*/
	public interface OrderMyBarCallBack{
		/**
		 * Receives the new bar order as one id string.
		 */
		public void orderMyBar(String idlist);
	}
}
