/*
 * Shows the members the user follows as a paged list and, when that list comes back empty, up to
 * five recommended members who can be followed in place. FindSnsMemberTool callbacks fill
 * attentionLists and tuijianLists, and the two inner adapters read from these lists. Following a
 * recommendation moves its bean into attentionLists and adds a separately built row to
 * ll_attention_container. Every request path shares the busy flags isLoadingMore and
 * isHandingAttention, so only one page load and one follow change run at a time. onCreateView must
 * run before onRefresh, which onActivityCreated calls.
 */
package com.cysabex.widget.find.ui.fragment.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean.FindFansBean;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool.MemberFocusCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool.QueryFocusMemberCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool.QueryInterestMemberListCallBack;
import com.cysabex.widget.find.ui.activity.community.FindMemberRecommendationUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.content.AttentionItemView.AttenBtnClickListener;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

public class FindAttentionFragment extends BaseFragment
{
	/**
	 * Optional listener, told after each successful follow or unfollow; the no-argument
	 * constructor leaves it null, and every use checks for that.
	 */
	private MyCommunityCallBack myCommunityCallBack;
	private View fragmentView;
	private XListView lv_attention_list;
	private ListView lv_tuijian_list;
	private AttentionAdapter attentionAdapter;
	private TuiJianAdapter tuijianAdapter;
	private FindSnsMemberTool mFindSnsMemberTool;
	private ArrayList<FindFansBean> tuijianLists, attentionLists;
	/**
	 * Maps each row added to ll_attention_container to its bean, so that row's unfollow success
	 * removes the same bean from attentionLists.
	 */
	private ArrayMap<View, FindFansBean> attentionMap;
	private View rl_attention_more, tv_attention_desc;
	private ImageLoaderUtils imageLoaderUtils;
	private LinearLayout ll_attention_container;
	private ScrollView sv_tuijian_container;
	/**
	 * isLoadingMore drops any page request made while one is pending. isHandingAttention does the
	 * same for follow changes from both adapters and the added rows, so taps made during a pending
	 * request are ignored.
	 */
	private boolean isLoadingMore, isHandingAttention;
	private long memberId;
	private final int QUERY_PAGE_SIZE = 20;
	private int totalPage;
	/**
	 * current_pn is the page number the server last returned, with 0 read as 1, and totalPage is
	 * its page count; load-more stops once the two are equal. current_ps holds how many beans that
	 * page carried.
	 */
	private int current_pn = 1, current_ps;
	public FindAttentionFragment()
	{

	}
	public FindAttentionFragment(MyCommunityCallBack callBack)
	{
		this.myCommunityCallBack = callBack;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		initViews(inflater);
		return fragmentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		imageLoaderUtils = baseUI.getImageLoaderUtils();
		DebugLog.logInfo("fxj", "FindAttentionFragment...onActivityCreated");
		// Runs after onCreateView, so the views, lists and image loader exist before the first
		// request and before any adapter binds a row.
		onRefresh();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		DebugLog.logInfo("fxj", "FindAttentionFragment...onResume");
	}
	public void onRefresh()
	{
		DebugLog.logInfo("fxj", "FindAttentionFragment...onRefresh()");
		// A call made before the views are inflated does nothing.
		if (ll_attention_container != null)
		{
			// Clearing first drops the added rows and resets visibility, so page 1 starts from an
			// empty screen.
			clearTuiJianAttentionData();
			getAttentionData(1, QUERY_PAGE_SIZE);
		}
	}
	private void initViews(LayoutInflater inflater)
	{
		fragmentView = inflater.inflate(UiTool.getResId("layout", "find_attention_people_ui"),
				null);
		rl_attention_more = fragmentView.findViewById(UiTool.getResId("id", "rl_attention_more"));
		lv_attention_list = (XListView) fragmentView.findViewById(UiTool.getResId("id",
				"lv_attention_list"));
		sv_tuijian_container = (ScrollView) fragmentView.findViewById(UiTool.getResId("id",
				"sv_tuijian_container"));
		ll_attention_container = (LinearLayout) fragmentView.findViewById(UiTool.getResId("id",
				"ll_attention_container"));
		tv_attention_desc = fragmentView.findViewById(UiTool.getResId("id", "tv_attention_desc"));
		lv_tuijian_list = (ListView) fragmentView
				.findViewById(UiTool.getResId("id", "lv_tuijian_list"));
		tuijianAdapter = new TuiJianAdapter();
		attentionAdapter = new AttentionAdapter();
		// Only load-more paging is used; pull-to-refresh is off, and a reload goes through
		// onRefresh instead.
		lv_attention_list.setPullRefreshEnable(false);
		lv_attention_list.setPullLoadEnable(true);
		lv_attention_list.setFooterDividersEnabled(false);
		lv_attention_list.setHeaderDividersEnabled(false);
		lv_attention_list.setFootTextColor(Color.parseColor("#999999"));
		setClickListener();
		tuijianLists = new ArrayList<FindFansBean>();
		attentionLists = new ArrayList<FindFansBean>();
		attentionMap = new ArrayMap<View, FindFansBean>();
		lv_tuijian_list.setAdapter(tuijianAdapter);
		lv_attention_list.setAdapter(attentionAdapter);
	}
	private void getAttentionData(int pn, int ps)
	{
		// A call made while a page is pending is dropped, not queued.
		if (!this.isLoadingMore)
		{
			this.isLoadingMore = true;
			if (mFindSnsMemberTool == null)
			{
				mFindSnsMemberTool = new FindSnsMemberTool();
			}
			mFindSnsMemberTool.queryFocusMember(baseUI, baseUI.netConnect, pn, ps,
					this.memberId, new QueryFocusMemberCallBack()
					{

						@Override
						public void queryFocusMemberSuccess(FindQueryFansBean bean)
						{
							// The footer and busy flag are reset before the body is checked. A
							// null snsMsg therefore still frees the next request, while lists and
							// views stay unchanged.
							lv_attention_list.stopLoadMore();
							isLoadingMore = false;
							if (bean.snsMsg != null)
							{
								// A pageNo of 0 is taken as page 1, and page 1 replaces the list
								// instead of appending to it. For example, pageNo 1 with 20 beans
								// leaves exactly those 20, while pageNo 2 adds its beans after
								// them.
								current_pn = bean.snsMsg.pageNo == 0 ? 1 : bean.snsMsg.pageNo;
								current_ps = 0;
								totalPage = bean.snsMsg.totalPage;
								if (current_pn == 1)
								{
									attentionLists.clear();
								}
								if (bean.snsMsg.list != null)
								{
									current_ps = bean.snsMsg.list.size();
									attentionLists.addAll(bean.snsMsg.list);
								}
								// With totalPage 3, the footer hides only after the page-3
								// response.
								if (current_pn == totalPage)
								{
									lv_attention_list.setFooterViewGone();
								}
								// With no followed members, both areas are hidden, and the
								// recommendation query alone decides whether its container shows.
								if (attentionLists.isEmpty())
								{
									lv_attention_list.setVisibility(View.GONE);
									sv_tuijian_container.setVisibility(View.GONE);
									getTuiJianData();
								}
								else
								{
									sv_tuijian_container.setVisibility(View.GONE);
									lv_attention_list.setVisibility(View.VISIBLE);
									attentionAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void queryFocusMemberFail(String respMsg)
						{
							lv_attention_list.stopLoadMore();
							isLoadingMore = false;
							if (StringTool.isNull(respMsg))
							{
								// An empty server message is replaced by a fallback text before
								// the popup shows.
								respMsg = "获取关注的人失败";
							}
							CommonPopwindow.showFloatingPopWindow(baseUI, new PopwidnowBean(respMsg));
						}
					});
		}
	}
	private void getTuiJianData()
	{
		if (mFindSnsMemberTool == null)
		{
			mFindSnsMemberTool = new FindSnsMemberTool();
		}
		mFindSnsMemberTool.queryInterestMemberList(baseUI, baseUI.netConnect,
				new QueryInterestMemberListCallBack()
				{

					@Override
					public void queryInterestMemberListSuccess(FindQueryFansBean bean)
					{
						// Success replaces the old recommendations. A null fansList leaves the
						// list empty, yet the container is still made visible.
						tuijianLists.clear();
						if (bean.fansList != null)
						{
							tuijianLists.addAll(bean.fansList);
						}
						tuijianAdapter.notifyDataSetChanged();
						sv_tuijian_container.setVisibility(View.VISIBLE);
					}

					@Override
					public void queryInterestMemberListFail(String respMsg)
					{
						// On failure only the popup shows, and the recommendation container stays
						// hidden.
						if (StringTool.isNull(respMsg))
						{
							respMsg = "获取关注的人失败";
						}
						CommonPopwindow.showFloatingPopWindow(baseUI, new PopwidnowBean(respMsg));
					}
				});
	}
	private void setClickListener()
	{
		// the recommendation list sits inside a ScrollView, so it consumes its own touches
		lv_tuijian_list.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		rl_attention_more.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityTool.forwardTarget(baseUI, FindMemberRecommendationUI.class);
			}
		});
		this.lv_attention_list.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{

			}

			@Override
			public void onLoadMore()
			{
				// At the last page, a load-more pull only closes the footer instead of sending a
				// request.
				if (current_pn == totalPage)
				{
					lv_attention_list.stopLoadMore();
					lv_attention_list.setFooterViewGone();
				}
				else
				{
					// The next page is asked for; only the response moves current_pn on, to the
					// server's pageNo, so a failed or dropped request is asked for again.
					getAttentionData(current_pn + 1, QUERY_PAGE_SIZE);
				}
			}

			@Override
			public void onShowBottomBtn(boolean isShow)
			{

			}
		});
		// After every layout pass, a scroll to the top is posted so it runs once that layout has
		// finished. This keeps the recommendation area at its top as rows are added or removed.
		sv_tuijian_container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{

					@Override
					public void onGlobalLayout()
					{
						sv_tuijian_container.post(new Runnable()
						{

							@Override
							public void run()
							{
								sv_tuijian_container.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
				});
	}
	/**
	 * True only for a logged-in user whose own member id equals the given one; a logged-out user
	 * always gets false, so the home page opens as HIS_HOME_PAGE.
	 */
	private boolean isUserSelf(long memberId)
	{
		if (UserTool.isLogin())
		{
			long account = AppData.userData.getMemberId();
			if (account == memberId)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	/**
	 * Empties both lists, the map and the added rows, then resets to the state where only the
	 * description shows. Adapters are notified so they do not bind beans that are gone, and null
	 * lists are created rather than cleared.
	 */
	private void clearTuiJianAttentionData()
	{
		this.ll_attention_container.removeAllViews();
		if (attentionLists != null)
		{
			attentionLists.clear();
			attentionAdapter.notifyDataSetChanged();
		}
		else
		{
			attentionLists = new ArrayList<FindFansBean>();
		}
		if (attentionMap != null)
		{
			attentionMap.clear();
		}
		else
		{
			attentionMap = new ArrayMap<View, FindFansBean>();
		}
		if (tuijianLists != null)
		{
			tuijianLists.clear();
			tuijianAdapter.notifyDataSetChanged();
		}
		else
		{
			tuijianLists = new ArrayList<FindFansBean>();
		}
		tv_attention_desc.setVisibility(View.VISIBLE);
		sv_tuijian_container.setVisibility(View.GONE);
		ll_attention_container.setVisibility(View.GONE);
	}
	/**
	 * With isAdd true, builds one row for the last bean in attentionLists and shows the row
	 * container. With false, it only swaps back to the description once the list is empty; a false
	 * call with beans left changes nothing.
	 */
	private void notifyAttentionDataChange(boolean isAdd)
	{
		if (attentionLists != null && attentionLists.size() != 0)
		{
			if (isAdd)
			{
				tv_attention_desc.setVisibility(View.GONE);
				ll_attention_container.setVisibility(View.VISIBLE);
				// Takes the last entry, so the caller has to append to attentionLists before
				// calling with true.
				final FindFansBean fansBean = attentionLists.get(attentionLists.size() - 1);
				final AttentionItemView view = new AttentionItemView(baseUI);
				attentionMap.put(view, fansBean);
				view.setBean(fansBean);
				ImageBean data = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(baseUI, 100),
						UiTool.dpToPx(baseUI, 100), 1);
				imageLoaderUtils.loadImage(data, view.headImg);
				view.setAttenButtnOnClickListener(new AttenBtnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!isHandingAttention)
						{
							isHandingAttention = true;
							if (mFindSnsMemberTool == null)
							{
								mFindSnsMemberTool = new FindSnsMemberTool();
							}
							// These rows only unfollow: 0 is always sent as the focus value,
							// whatever the bean's isFocus is.
							mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0,
									fansBean.memberId, 0, 0, new MemberFocusCallBack()
									{
										@Override
										public void memberFocusSuccess(String respMsg)
										{
											fansBean.isFocus = 0;
											// The bean is found through the map, then the row,
											// list entry and map entry are all dropped before
											// notifyAttentionDataChange(false) checks for an empty
											// list.
											FindFansBean rowBean = attentionMap.get(view);
											ll_attention_container.removeView(view);
											attentionLists.remove(rowBean);
											attentionMap.remove(view);
											notifyAttentionDataChange(false);
											if (myCommunityCallBack != null)
											{
												myCommunityCallBack.onCommunityDataChange();
											}
											UiTool.DisplayToast(baseUI, respMsg);
											isHandingAttention = false;
										}

										@Override
										public void memberFocusFail(String respMsg)
										{
											if (StringTool.isNull(respMsg))
											{
												respMsg = "操作失败";
											}
											UiTool.DisplayToast(baseUI, respMsg);
											isHandingAttention = false;
										}
									});
						}
					}
				});
				// Tapping the row opens that member's home page, with watchId carrying the member
				// id.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.putExtra("watchId", fansBean.memberId);
						intent.putExtra("hometype", isUserSelf(fansBean.memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
						ActivityTool.forwardTarget(baseUI, FindUserHomeUI.class, intent);
					}
				});
				ll_attention_container.addView(view);
			}
		}
		if (!isAdd)
		{
			if (attentionLists == null || attentionLists.size() == 0)
			{
				tv_attention_desc.setVisibility(View.VISIBLE);
				ll_attention_container.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Binds the paged attentionLists into lv_attention_list. Here the button toggles follow state
	 * and the row stays in place.
	 */
	private class AttentionAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return attentionLists == null ? 0 : attentionLists.size();
		}
		@Override
		public Object getItem(int position)
		{
			return attentionLists.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final FindFansBean fansBean = attentionLists.get(position);
			if (convertView == null)
			{
				// Rows are reused, so the button and row listeners are set again on every bind to
				// act on the bean now shown.
				convertView = new AttentionItemView(baseUI);
			}
			final AttentionItemView attenView = (AttentionItemView) convertView;
			attenView.setBean(fansBean);
			ImageBean data = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(baseUI, 100),
					UiTool.dpToPx(baseUI, 100), 1);
			imageLoaderUtils.loadImage(data, attenView.headImg);
			attenView.setAttenButtnOnClickListener(new AttenBtnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final TextView tv_attention_btn = (TextView) v;
					if (!isHandingAttention)
					{
						isHandingAttention = true;
						if (mFindSnsMemberTool == null)
						{
							mFindSnsMemberTool = new FindSnsMemberTool();
						}
						// Toggles the state: isFocus 1 sends 0, and any other value sends 1. The
						// target is fixed at tap time, so the success handler stores exactly what
						// was requested.
						final int targetFocus = fansBean.isFocus == 1 ? 0 : 1;
						mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0,
								fansBean.memberId, targetFocus, 0, new MemberFocusCallBack()
								{
									@Override
									public void memberFocusSuccess(String respMsg)
									{
										fansBean.isFocus = targetFocus == 0 ? 0 : 1;
										// Rebinding shows the state on the row that now holds this
										// member; the tapped view may hold another by now.
										attentionAdapter.notifyDataSetChanged();
										if (myCommunityCallBack != null)
										{
											myCommunityCallBack.onCommunityDataChange();
										}
										// If the list is empty when the change succeeds,
										// everything reloads from page 1.
										if (attentionLists.isEmpty())
										{
											onRefresh();
										}
										UiTool.DisplayToast(baseUI, respMsg);
										isHandingAttention = false;
									}

									@Override
									public void memberFocusFail(String respMsg)
									{
										if (StringTool.isNull(respMsg))
										{
											respMsg = "操作失败";
										}
										UiTool.DisplayToast(baseUI, respMsg);
										isHandingAttention = false;
									}
								});
					}
				}
			});
			// Opens the member's home page, choosing MY_HOME_PAGE when the row is the logged-in
			// user.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("watchId", fansBean.memberId);
					intent.putExtra("hometype", isUserSelf(fansBean.memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
					ActivityTool.forwardTarget(baseUI, FindUserHomeUI.class, intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Binds at most five recommendations. With 8 loaded, rows 0 to 4 show; following one removes
	 * it from tuijianLists, so the sixth moves into view.
	 */
	private class TuiJianAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			if (tuijianLists != null)
			{
				if (tuijianLists.size() > 5)
				{
					count = 5;
				}
				else
				{
					count = tuijianLists.size();
				}
			}
			return count;
		}
		@Override
		public Object getItem(int position)
		{
			return tuijianLists.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DebugLog.logInfo("fxj", "position:" + position);
			// Row reuse and listener rebinding work as in AttentionAdapter.
			final FindFansBean fansBean = tuijianLists.get(position);
			if (convertView == null)
			{
				convertView = new AttentionItemView(baseUI);
			}
			final AttentionItemView attenView = (AttentionItemView) convertView;
			attenView.setBean(fansBean);
			ImageBean data = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(baseUI, 100),
					UiTool.dpToPx(baseUI, 100), 1);
			imageLoaderUtils.loadImage(data, attenView.headImg);
			attenView.setAttenButtnOnClickListener(new AttenBtnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isHandingAttention)
					{
						isHandingAttention = true;
						if (mFindSnsMemberTool == null)
						{
							mFindSnsMemberTool = new FindSnsMemberTool();
						}
						final int targetFocus = fansBean.isFocus == 1 ? 0 : 1;
						mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0,
								fansBean.memberId, targetFocus, 0, new MemberFocusCallBack()
								{
									@Override
									public void memberFocusSuccess(String respMsg)
									{
										// Success always stores 1, whatever target was sent.
										fansBean.isFocus = 1;
										// The bean is appended before
										// notifyAttentionDataChange(true), which builds its row
										// from the last list entry. Removing it from tuijianLists
										// and then notifying lets the next recommendation fill the
										// freed slot.
										attentionLists.add(fansBean);
										tuijianLists.remove(fansBean);
										tuijianAdapter.notifyDataSetChanged();
										notifyAttentionDataChange(true);
										if (myCommunityCallBack != null)
										{
											myCommunityCallBack.onCommunityDataChange();
										}
										UiTool.DisplayToast(baseUI, respMsg);
										isHandingAttention = false;
									}

									@Override
									public void memberFocusFail(String respMsg)
									{
										if (StringTool.isNull(respMsg))
										{
											respMsg = "操作失败";
										}
										UiTool.DisplayToast(baseUI, respMsg);
										isHandingAttention = false;
									}
								});
					}
				}
			});
			// Same navigation as the attention rows, chosen through isUserSelf.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("watchId", fansBean.memberId);
					intent.putExtra("hometype", isUserSelf(fansBean.memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
					ActivityTool.forwardTarget(baseUI, FindUserHomeUI.class, intent);
				}
			});
			return convertView;
		}
	}
}
