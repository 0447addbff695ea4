/*
 * Renders a feed row for follow actions: following a user, a team or a bar, told apart by
 * feedItemType 9, 10 and 11. init() inflates the type-1 layout and looks up the shared views and
 * this row's own views. setContentData() then fills in the operation text, the followed name and a
 * default picture for the type, starts a logo load when a logo is given, and wires the row click
 * last. The click target and its extras depend on the same type code, so setContentData() and
 * setClickListeners() must agree on it.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

public class HisHomeContent1 extends BaseUserHomeContentView{
	public HisHomeContent1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HisHomeContent1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HisHomeContent1(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// Inflation must come before findChildViewById(), because findViewById() returns null for
		// ids that are not yet in this view's hierarchy.
		View.inflate(context, UiTool.getResId("layout", "find_his_home_item_type1"), this);
		findBaseViewById(1);
		findChildViewById();
	}
	
	@Override
	protected void findChildViewById() {
		rl_style1_container = findViewById(UiTool.getResId("id", "rl_style1_container"));
		tv_style1_img = findViewById(UiTool.getResId("id", "tv_style1_img"));
		tv_style1_txt = (TextView) findViewById(UiTool.getResId("id", "tv_style1_txt"));
	}
	
	/**
	 * Filled by findChildViewById() and null until init() has run.
	 */
	public View rl_style1_container,tv_style1_img;
	public TextView tv_style1_txt;
	
	
	@Override
	public void setContentData(final FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		tv_caozuo.setText(feedItem.operName);
		rl_style1_container.setVisibility(View.VISIBLE);
		tv_style1_txt.setText(feedItem.focusName);
		// The default picture is set first, so a row whose focusLogo is empty still shows a
		// placeholder. Type codes other than 9, 10 and 11 set no picture here.
		switch(feedItem.feedItemType){
		case 9:
			//关注用户
			tv_style1_img.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
			break;
		case 10:
			//关注球队
			tv_style1_img.setBackgroundResource(UiTool.getResId("drawable", "find_team_logo_default"));
			break;
		case 11:
			//关注吧
			tv_style1_img.setBackgroundResource(UiTool.getResId("drawable", "find_bar_logo_default"));
			break;
		}
		if(StringTool.isNotNull(feedItem.focusLogo)){
			ImageBean data = new ImageBean(feedItem.focusLogo, UiTool.dpToPx(context,100), UiTool.dpToPx(context,100));
			// Only user follows set dealType 1 on the request. Team and bar logos go out with the
			// bean's default.
			if(feedItem.feedItemType==9){
				data.dealType = 1;
			}
			imageLoaderUtils.loadImage(data, tv_style1_img);
		}
		setClickListeners(feedItem);
	}
	
	@Override
	protected void setClickListeners(final FindPersonPageBean.FeedItem feedItem) {
		// Does not call super.setClickListeners(). Each case installs its own whole-row listener,
		// and any other type installs none here.
		switch(feedItem.feedItemType){
		case 9:
			//关注用户: 进入到 该 用户的  个人主页
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// isUserSelf(focusId) picks the home page mode, so a follow of one's own
					// account opens in MY_HOME_PAGE mode.
					intent.putExtra("hometype", UserTool.isUserSelf(feedItem.focusId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
					intent.putExtra("watchId", feedItem.focusId);
					ActivityTool.forwardTarget((BaseUI)context, FindUserHomeUI.class, intent);
				}
			});
			break;
		case 10:
			//关注球队: 进入到 该 球队首页
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("teamId", feedItem.focusId);
					DebugLog.logInfo("fxj", "teamId:"+feedItem.focusId);
					intent.putExtra("teamName", feedItem.focusName);
					intent.putExtra("teamLogo", feedItem.focusLogo);
					intent.putExtra("gameType", feedItem.matchType);
					// Forwarded by a string key instead of a class. The extras carry the team id,
					// name and logo, with matchType sent as gameType.
					ActivityTool.forwardTarget((BaseUI)context, "uikey_match_team_home", intent);
				}
			});
			break;
		case 11:
			//关注吧: 进入到 该 吧 首页
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("clubId", feedItem.focusId);
					ActivityTool.forwardTarget((BaseUI)context, BarHomeUI.class, intent);
				}
			});
			break;
		}
	}
}
