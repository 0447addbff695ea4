/*
 * Fills a user's home-page header (avatar, VIP mark, name, bio and counts) from a
 * FindSnsMemberBean and wires up its taps. A pageType of 0 is the viewer's own page: an edit icon
 * shows and the counts open MyCommunityUI tabs. Any other value is someone else's page: a follow
 * button shows and the counts open CommunityCommonUI with a FindParamBean for that member.
 * setUserData needs onCreateView to have run first. It stores bean and pageType, which the
 * listeners read when clicked. Following goes through FindSnsMemberTool and, on success, updates
 * the button and sends a local broadcast with memberId and isFocus.
 */
package com.cysabex.widget.find.ui.fragment.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.cysabex.widget.find.ui.activity.community.FindIntroductionUI;
import com.cysabex.widget.find.ui.activity.community.MyCommunityUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

public class FindUserHomeHeadContentFragment extends BaseFragment {
	private View fragmentView;
	private TextView btnAtten;
	private ImageView headImg;
	private View iconVip;
	private TextView userName;
	private TextView description;
	private View iconEdit;
	private TextView attenCount;
	private TextView fansCount;
	private TextView barCount;
	private TextView teamCount;
	private TextView tieziCount;
	private TextView homeType;

	private FindSnsMemberTool mFindSnsMemberTool;
	/**
	 * Receivers must register for this exact action on LocalBroadcastManager to hear follow
	 * changes.
	 */
	private final String FOCUS_BRODCAST_ACTION = "com.find.focus.message";
	private FindSnsMemberBean bean;
	/**
	 * Any value other than 0 gets the other-user layout and behaviour.
	 */
	private int pageType;// 0：我的主页, 1:他的主页


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(UiTool.getResId("layout", "find_user_home_head_part"), null);

		btnAtten = (TextView) fragmentView.findViewById(UiTool.getResId("id", "btn_atten"));
		headImg = (ImageView) fragmentView.findViewById(UiTool.getResId("id", "iv_headImg"));
		iconVip = fragmentView.findViewById(UiTool.getResId("id", "tv_icon_vip"));
		userName = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_name"));
		description = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_description"));
		iconEdit = fragmentView.findViewById(UiTool.getResId("id", "icon_edit"));

		attenCount = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_guanzhu_count"));
		fansCount = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_fans_count"));
		// The three tabs share one item layout: the title view holds the count and the description
		// view gets a fixed label. The title's parent later serves as the tab's click target.
		barCount = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_1")).findViewById(UiTool.getResId("id", "tv_title"));
		((TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_1")).findViewById(UiTool.getResId("id", "tv_desc"))).setText("聊吧");
		teamCount = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_2")).findViewById(UiTool.getResId("id", "tv_title"));
		((TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_2")).findViewById(UiTool.getResId("id", "tv_desc"))).setText("球队");
		tieziCount = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_3")).findViewById(UiTool.getResId("id", "tv_title"));
		((TextView) fragmentView.findViewById(UiTool.getResId("id", "tab_3")).findViewById(UiTool.getResId("id", "tv_desc"))).setText("帖子");
		homeType = (TextView) fragmentView.findViewById(UiTool.getResId("id", "tv_pageType"));

		return fragmentView;
	}

	/**
	 * Needs the views from onCreateView, and needs bean and bean.snsMember non-null. Calling it
	 * again rebinds every listener, and the listeners then read the new bean.
	 */
	public void setUserData(int pageType, final FindSnsMemberBean bean) {
		this.bean = bean;
		this.pageType = pageType;
		String desc = null;
		if (pageType == 0) {// 0：我的主页, 1:他的主页
			// Fallback bio, shown only when the member's description is empty.
			desc = "写下自己,让世界认识我";
			btnAtten.setVisibility(View.GONE);
			iconEdit.setVisibility(View.VISIBLE);
			homeType.setText("与我相关");
		} else {
			desc = "一个低调的球迷";
			btnAtten.setVisibility(View.VISIBLE);
			iconEdit.setVisibility(View.GONE);
			// The label comes from isFocus: 1 shows the unfollow text, anything else shows the
			// follow text.
			btnAtten.setText(bean.snsMember.isFocus == 1 ? "取消关注" : "+ 关注");
			homeType.setText("与Ta相关");
		}
		userName.setText(bean.snsMember.account);
		String memberDesc = bean.snsMember.description;
		description.setText(!StringTool.isNull(memberDesc) ? memberDesc : desc);
		// The default avatar is set first, so a previous member's picture never lingers when
		// logoUrl is empty.
		headImg.setImageResource(UiTool.getResId("drawable", "find_user_head_img_default"));
		if (StringTool.isNotNull(bean.snsMember.logoUrl)) {
			// The avatar is requested at 100dp square, converted to pixels for this device.
			ImageBean data = new ImageBean(bean.snsMember.logoUrl, UiTool.dpToPx(baseUI, 100), UiTool.dpToPx(baseUI, 100), 1);
			baseUI.getImageLoaderUtils().loadImage(data, headImg);
		}
		iconVip.setVisibility(bean.snsMember.famousFlag == 1 ? View.VISIBLE : View.GONE);
		// The counts are numbers, so they are turned into strings by concatenating them with an
		// empty string.
		attenCount.setText(bean.snsMember.followMemberCount + "");
		fansCount.setText(bean.snsMember.fansCount + "");
		barCount.setText(bean.snsMember.joinClubCount + "");
		teamCount.setText(bean.snsMember.followTeamCount + "");
		tieziCount.setText(bean.snsMember.postCount + "");
		// 绑定事件
		setClickListeners();
	}

	private void setClickListeners() {
		headImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets bean.photoPath, not snsMember.logoUrl, as a one-item list;
				// nothing happens when it is empty.
				if (StringTool.isNotNull(bean.photoPath)) {
					// 查看头像
					Intent intent = new Intent();
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(bean.photoPath);
					intent.putStringArrayListExtra("img_urls", urls);
					ActivityTool.forwardTarget(baseUI, ImageViewDetailUI.class, intent);
				}
			}
		});
		btnAtten.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserTool.isLogin()) {
					// Unfollowing needs confirmation: only the first popup button calls
					// focusMember, and the second does nothing.
					if (bean.snsMember.isFocus == 1) {// 取消关注
						PopwidnowBean pw = new PopwidnowBean("确认取消关注?", "确定", "取消");
						pw.onBtnClick = new CommonPopwindow.OnBtnClick() {
							@Override
							public void onSecondClick() {

							}

							@Override
							public void onFirstClick() {
								focusMember();
							}
						};
						CommonPopwindow.showTwoBtnPopWindow(baseUI, pw);
					} else {// 关注
						focusMember();
					}
				} else {// 登录
					// Logged-out users go to login with request code 1 and LOGIN_BET set to "1".
					ActivityTool.forwardTarget(baseUI, "uikey_user_login", 1, new String[][] { { "LOGIN_BET", "1" } });
				}
			}
		});
		// 编辑
		iconEdit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens FindIntroductionUI with request code 0. The current bio is prefilled, and
				// the title reads "填写简介" when there is no bio, otherwise "编辑简介".
				FindParamBean findParamBean = new FindParamBean(100, "", 0L);
				findParamBean.content = bean.snsMember.description;
				findParamBean.title = StringTool.isNull(bean.snsMember.description) ? "填写简介" : "编辑简介";
				Intent intent = new Intent();
				intent.putExtra("findParamBean", findParamBean);
				ActivityTool.forwardTarget(baseUI, FindIntroductionUI.class, 0, intent);
			}
		});
		// 聊吧
		View bar = ((View) barCount.getParent());
		// 球队
		View team = ((View) teamCount.getParent());
		// 帖子
		View tiezi = ((View) tieziCount.getParent());
		// 聊吧
		bar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pageType is read at click time, so a later setUserData call changes where this
				// tab goes.
				if (pageType == 0) { // 0：我的主页, 1:他的主页
					ActivityTool.forwardTarget(baseUI, MyCommunityUI.class, new String[][] { { "selTabIndex", "0" } });
				} else {
					// Each tab for another user passes its own first value (7 here; 8, 3, 5 and 6
					// below), a title and this member's id.
					FindParamBean findParamBean = new FindParamBean(7, "TA加入的聊吧", bean.snsMember.memberId);
					ActivityTool.forwardTarget(baseUI, CommunityCommonUI.class, "findParamBean", findParamBean);
				}
			}
		});
		// 球队
		team.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageType == 0) { // 0：我的主页, 1:他的主页
					ActivityTool.forwardTarget(baseUI, "uikey_match_my_team_ui");
				} else {
					FindParamBean findParamBean = new FindParamBean(8, "TA关注的球队", bean.snsMember.memberId);
					ActivityTool.forwardTarget(baseUI, CommunityCommonUI.class, "findParamBean", findParamBean);
				}
			}
		});
		// 帖子
		tiezi.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageType == 0) { // 0：我的主页, 1:他的主页
					ActivityTool.forwardTarget(baseUI, MyCommunityUI.class, new String[][] { { "selTabIndex", "1" } });
				} else {
					FindParamBean findParamBean = new FindParamBean(3, "TA的帖子", bean.snsMember.memberId);
					// Only the posts tab also sets receiveAction.
					findParamBean.receiveAction = "_state_tatie";
					ActivityTool.forwardTarget(baseUI, CommunityCommonUI.class, "findParamBean", findParamBean);
				}
			}
		});
		// 关注
		attenCount.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageType == 0) { // 0：我的主页, 1:他的主页
					ActivityTool.forwardTarget(baseUI, MyCommunityUI.class, new String[][] { { "selTabIndex", "2" } });
				} else {
					FindParamBean findParamBean = new FindParamBean(5, "TA关注的人", bean.snsMember.memberId);
					ActivityTool.forwardTarget(baseUI, CommunityCommonUI.class, "findParamBean", findParamBean);
				}
			}
		});
		// 粉丝
		fansCount.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageType == 0) { // 0：我的主页, 1:他的主页
					ActivityTool.forwardTarget(baseUI, MyCommunityUI.class, new String[][] { { "selTabIndex", "3" } });
				} else {
					FindParamBean findParamBean = new FindParamBean(6, "TA的粉丝", bean.snsMember.memberId);
					ActivityTool.forwardTarget(baseUI, CommunityCommonUI.class, "findParamBean", findParamBean);
				}
			}
		});
	}

	// 关注或取消关注会员
	private void focusMember() {
		// The tool is created lazily on the first follow or unfollow.
		if (mFindSnsMemberTool == null) {
			mFindSnsMemberTool = new FindSnsMemberTool();
		}
		// Both values flip the current state. Example: isFocus 0 gives type 1 in the request; on
		// success focus 1 makes isFocus 1 and the button reads "取消关注".
		final int type = bean.snsMember.isFocus == 1 ? 0 : 1;
		final int focus = bean.snsMember.isFocus == 1 ? 0 : 1;
		mFindSnsMemberTool.memberFocus(baseUI, baseUI.getNetConnect(), 0, bean.snsMember.memberId, type, 0, new FindSnsMemberTool.MemberFocusCallBack() {
			@Override
			public void memberFocusSuccess(String respMsg) {
				bean.snsMember.isFocus = focus == 1 ? 1 : 0;
				btnAtten.setText(bean.snsMember.isFocus == 1 ? "取消关注" : "+ 关注");
				sendFocusBroadCast();
				// The server's message is shown as it is on success; on failure an empty message
				// falls back to "操作失败".
				UiTool.DisplayToast(baseUI, respMsg);
			}

			@Override
			public void memberFocusFail(String respMsg) {
				respMsg = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
				UiTool.DisplayToast(baseUI, respMsg);
			}
		});
	}

	// 发送关注或取消关注广播
	private void sendFocusBroadCast() {
		// The application context is used, so the broadcast manager is not tied to this fragment's
		// activity.
		final LocalBroadcastManager bc = LocalBroadcastManager.getInstance(baseUI.getApplicationContext());
		final Intent intent = new Intent(FOCUS_BRODCAST_ACTION);
		intent.putExtra("memberId", bean.snsMember.memberId);
		// isFocus is read after the success handler updates it, so receivers get the new state.
		intent.putExtra("isFocus", bean.snsMember.isFocus);
		bc.sendBroadcast(intent);
	}

}
