/*
 * Shows a paged, pull-to-refresh list of teams fetched through
 * FindContentDataTool.getAttentionTeamData, each row with a logo, a name and a follow button.
 * findParamBean carries the page number pn: a pull down resets it to 1 and clears the list, and a
 * pull up increments it. queryData sends a request only while neither isRefreshTop nor
 * isRefreshBottom is set. onAttentionTeamDataLoaded clears those flags, stops the matching list
 * indicator and appends the page to contentList, which ContentAdapter reads directly. onCreateView
 * builds the views before onActivityCreated fires the first query.
 */
package com.cysabex.widget.find.ui.fragment.community;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.community.TeamBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindContentDataTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * 关注球队列表界面
 */
public class FindTeamFragment extends BaseFragment implements FindContentDataTool.AttentionTeamDataCallback {
	//==外联变量
	@Nullable
	public FindParamBean findParamBean;

	private View fragmentView;
	private View ll_no_data_page1;

	private XListView lv_content;
	private ContentAdapter contentAdapter;

	/**
	 * Set right after a pull-down query is sent and cleared when its result arrives; while it is
	 * set, queryData sends nothing and onLoadMore only resets the footer.
	 */
	private boolean isRefreshTop = false;
	/**
	 * Set right after a load-more query is sent and cleared in onAttentionTeamDataLoaded; while it
	 * is set, queryData sends nothing.
	 */
	private boolean isRefreshBottom = false;

	private FindSnsMemberTool mFindSnsMemberTool = new FindSnsMemberTool();
	/**
	 * Every page loaded so far, in arrival order; any change to it must be followed by
	 * notifyDataSetChanged, because the adapter reads it directly.
	 */
	private ArrayList<TeamBean> contentList = new ArrayList<TeamBean>();
	private ImageLoaderUtils imageLoaderUtils;


	public FindTeamFragment() {
		super();
	}

	/**
	 * findParamBean is also kept in the arguments, so an instance the system re-creates through
	 * the no-argument constructor gets it back in onCreateView.
	 */
	public FindTeamFragment(FindParamBean findParamBean) {
		super();
		this.findParamBean = findParamBean;
		Bundle args = new Bundle();
		args.putSerializable("findParamBean", findParamBean);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A bean passed to the constructor wins; the arguments are read only when the field is
		// empty.
		if (findParamBean == null && getArguments() != null) {
			// A re-created instance starts again from page 1.
			findParamBean = (FindParamBean) getArguments().getSerializable("findParamBean");
			findParamBean.pn = 1;
		}
		initViews();
		setClickListener();
		imageLoaderUtils = baseUI.getImageLoaderUtils();

		return fragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first query runs here, after onCreateView, so lv_content and the adapter already
		// exist when the callback fires.
		queryData();
	}

	/**
	 * 数据查询
	 */
	public void queryData() {
		if (findParamBean != null) {
			// The call is dropped while a request is pending, so callers set their flag only after
			// calling this.
			if (!isRefreshTop && !isRefreshBottom) {
				FindContentDataTool.getAttentionTeamData(baseUI, findParamBean, this);
			}
		}
	}

	private void initViews() {
		fragmentView = View.inflate(baseUI, UiTool.getResId("layout", "find_team_list"), null);

		lv_content = (XListView) fragmentView.findViewById(UiTool.getResId("id", "lv_content"));
		ll_no_data_page1 = fragmentView.findViewById(UiTool.getResId("id", "ll_no_data_page1"));

		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(true);
		lv_content.setFooterDividersEnabled(false);
		lv_content.setHeaderDividersEnabled(false);

		contentAdapter = new ContentAdapter();
		lv_content.setAdapter(contentAdapter);
	}

	private void setClickListener() {
		lv_content.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onShowBottomBtn(boolean arg0) {

			}

			@Override
			public void onRefresh() {
				if (findParamBean != null) {
					// The list is cleared before the query so that page 1 replaces the old rows
					// instead of being appended to them.
					contentList.clear();
					contentAdapter.notifyDataSetChanged();

					findParamBean.pn = 1;
					// queryData must run before isRefreshTop is set, or it would skip itself. If a
					// load-more is still pending, the query is dropped here. Example: page 3 is
					// loading and the user pulls, so pn becomes 1 and the query is skipped. The
					// page-3 result then finds both flags set and asks for page 1.
					queryData();
					isRefreshTop = true;
				}
			}

			@Override
			public void onLoadMore() {
				// While a pull refresh is pending no page is asked for; the footer goes back.
				if (isRefreshTop) {
					lv_content.stopLoadMore();
				} else if (findParamBean != null) {
					// pn is raised before the query, so after page 1 has loaded the request is for
					// page 2.
					findParamBean.pn++;
					queryData();
					isRefreshBottom = true;
				}
			}

		});
	}

	//设置关注控件的样式
	private void setTvByFocus(TextView tv_attention_btn, TeamBean teamBean) {
		// Only isFocus == 1 counts as followed; any other value shows the follow style.
		tv_attention_btn.setText(teamBean.isFocus == 1 ? "√ 已关注" : "+ 关注");
		UiTool.changeBG(tv_attention_btn, teamBean.isFocus == 1 ? UiTool.getResId("color", "find_transparent") : UiTool.getResId("drawable", "find_team_shape1"), baseUI);
		tv_attention_btn.setTextColor(teamBean.isFocus == 1 ? Color.parseColor("#999999") : Color.parseColor("#2fb570"));
	}

	@Override
	public void onAttentionTeamDataLoaded(ArrayList<TeamBean> _contentList) {
		// A pull refresh came while this next page was loading: the page is dropped and page 1,
		// which queryData held back, is asked for now.
		if (isRefreshTop && isRefreshBottom) {
			isRefreshBottom = false;
			lv_content.stopLoadMore();
			isRefreshTop = false;
			// Both flags are cleared first so that queryData passes, then isRefreshTop is set
			// again so the page-1 result goes through the normal path below.
			queryData();
			isRefreshTop = true;
			return;
		}
		if (isRefreshTop) {
			isRefreshTop = false;
			lv_content.stopRefresh();
		}

		if (isRefreshBottom) {
			isRefreshBottom = false;
			lv_content.stopLoadMore();
		}

		// A null result with no rows so far shows the empty page instead of the list. With rows
		// already shown it is taken as the end of the data and the footer is hidden. An empty,
		// non-null list just appends nothing.
		if (null == _contentList) {
			if (contentList.isEmpty()) {
				ll_no_data_page1.setVisibility(View.VISIBLE);
				lv_content.setVisibility(View.GONE);
			} else {
				lv_content.setFooterViewGone();
			}
		} else {
			contentList.addAll(_contentList);
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Serves contentList row by row; each item id is simply its position.
	 */
	private class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking the views up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(baseUI, UiTool.getResId("layout", "find_team_item"), null);

				holder.tv_headImg = (ImageView) convertView.findViewById(UiTool.getResId("id", "tv_headImg"));
				holder.tv_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_name"));
				holder.tv_attention_btn = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_attention_btn"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TeamBean teamBean = contentList.get(position);
			holder.tv_name.setText(teamBean.name);

			setTvByFocus(holder.tv_attention_btn, teamBean);

			holder.tv_headImg.setTag(position);
			//加载球队头像
			if (StringTool.isNotNull(teamBean.logoUrl)) {
				// Asks for an 80×80 image and shows the team default bitmap while it loads.
				ImageBean iBean = new ImageBean(teamBean.logoUrl, 80, 80, 0, 1);
				iBean.defaultLoadingBitmap = ((BitmapDrawable) FindTool.S_defaultTeamBitmap).getBitmap();
				imageLoaderUtils.loadImage(iBean, holder.tv_headImg);
			} else {
				holder.tv_headImg.setImageDrawable(FindTool.S_defaultTeamBitmap);
			}

			// The listener is set again on every bind, so a recycled row acts on its current
			// teamBean.
			holder.tv_attention_btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserTool.isLogin()) {//是否已经登录
						if (teamBean.isFocus != 1) {//只处理未关注的球队
							// The check above leaves isFocus != 1, so type and focus both evaluate
							// to 1 here.
							final int type = teamBean.isFocus == 1 ? 0 : 1;
							final int focus = teamBean.isFocus == 1 ? 0 : 1;

							mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 1, teamBean.teamId, focus, teamBean.matchType, new FindSnsMemberTool.MemberFocusCallBack() {
								@Override
								public void memberFocusSuccess(String respMsg) {//关注成功
									// On success the team is marked followed, and the redraw
									// restyles its button through setTvByFocus.
									teamBean.isFocus = type == 1 ? 1 : 0;
									if (contentAdapter != null) {
										contentAdapter.notifyDataSetChanged();
									}
									UiTool.DisplayToast(baseUI, "关注成功");
								}

								@Override
								public void memberFocusFail(String respMsg) {//关注失败
									UiTool.DisplayToast(baseUI, "关注失败");
								}
							});
						}
					} else {//如果没有登录,则跳转到登录界面
						// Logged-out users go to the login screen with LOGIN_BET set to "2".
						ActivityTool.forwardTarget(baseUI, "uikey_user_login", new String[][] { { "LOGIN_BET", "2" } });
					}

				}
			});
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// teamId is cast to int for the extra, so the team home screen reads an int.
					intent.putExtra("teamId", (int) teamBean.teamId);
					intent.putExtra("gameType", teamBean.matchType);
					ActivityTool.forwardTarget(baseUI, "uikey_match_team_home", intent);
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView tv_headImg;
		public TextView tv_name;
		public TextView tv_attention_btn;
	}

}
