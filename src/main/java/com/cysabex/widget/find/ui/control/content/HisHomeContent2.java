/*
 * Renders a feed row for a published match opinion: the picked outcome, a league and match-time
 * line, both team logos and the opinion text. setContentData() maps matchOption to a label and
 * pairs each non-empty logo with its own image slot. It strips emoji markup and newlines from the
 * text before turning it into a spannable, and sets the row click last, which opens the post
 * detail keyed by the item's id.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;

import java.util.ArrayList;

public class HisHomeContent2 extends BaseUserHomeContentView{
	
	public HisHomeContent2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HisHomeContent2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HisHomeContent2(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		View.inflate(context, UiTool.getResId("layout", "find_his_home_item_type2"), this);
		findBaseViewById(1);
		findChildViewById();
	}
	
	@Override
	protected void findChildViewById() {
		rl_style2_container = findViewById(UiTool.getResId("id", "rl_style2_container"));
		tv_style2_img1 = findViewById(UiTool.getResId("id", "tv_style2_img1"));
		tv_style2_title = (TextView) findViewById(UiTool.getResId("id", "tv_style2_title"));
		tv_style2_img2 = findViewById(UiTool.getResId("id", "tv_style2_img2"));
		tv_style2_content = (TextView) findViewById(UiTool.getResId("id", "tv_style2_content"));
	}
	
	public View rl_style2_container,tv_style2_img1,tv_style2_img2;
	public TextView tv_style2_title;
	public TextView tv_style2_content;
	
	@Override
	public void setContentData(FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		tv_caozuo.setText("发表了观点:");
		tv_guandian.setVisibility(View.VISIBLE);
		String guandian = "";
		// matchOption 3 names the home team, 1 gives a draw and 0 names the away team. Any other
		// value leaves the label empty.
		if(feedItem.matchOption==3){
			guandian = feedItem.hostTeamName+"  胜";
		}else if(feedItem.matchOption==1){
			guandian = "平局";
		}else if(feedItem.matchOption==0){
			guandian = feedItem.awayTeamName+"  胜";
		}
		tv_guandian.setText(guandian);
		// imgs and imgViews are filled in step, so index i of one matches index i of the other.
		// With no home logo, the away logo sits at index 0 but still goes to tv_style2_img2.
		ArrayList<String> imgs = new ArrayList<String>();
		ArrayList<View> imgViews = new ArrayList<View>();
		if(StringTool.isNotNull(feedItem.hostTeamLogo)){
			imgs.add(feedItem.hostTeamLogo);
			imgViews.add(tv_style2_img1);
		}
		if(StringTool.isNotNull(feedItem.awayTeamLogo)){
			imgs.add(feedItem.awayTeamLogo);
			imgViews.add(tv_style2_img2);
		}
		
		rl_style2_container.setVisibility(View.VISIBLE);
		tv_caozuo.setText("发表了观点:");
		String leagueName = feedItem.leagueName;
		String matchTime = feedItem.matchTime;
		tv_style2_title.setText(leagueName+"  "+matchTime);
		
		// replaceFindEmoji with an empty replacement runs before the newline strip, and
		// EmotionUtil builds spans from whatever text is left.
		String content = FindTool.replaceFindEmoji(feedItem.content,"");
		//赛事观点 默认不显示换行
		content = content.replace("\n", "");
		SpannableStringBuilder sb = EmotionUtil.getSpannableString(context, content);
		tv_style2_content.setText(sb);
		// Both slots start from the default background, so a slot with an empty logo drops a
		// recycled row's picture. Only slots with a logo get a load.
		tv_style2_img1.setBackgroundResource(UiTool.getResId("drawable", "find_team_logo_default"));
		tv_style2_img2.setBackgroundResource(UiTool.getResId("drawable", "find_team_logo_default"));
		for(int i=0;i<imgs.size();i++){
			View view = imgViews.get(i);
			view.setBackgroundResource(UiTool.getResId("drawable", "find_team_logo_default"));
			ImageBean data = new ImageBean(imgs.get(i), UiTool.dpToPx(context,100), UiTool.dpToPx(context,100));
			imageLoaderUtils.loadImage(data, view);
		}
		setClickListeners(feedItem);
	}
	
	@Override
	protected void setClickListeners(final FindPersonPageBean.FeedItem feedItem) {
		// The base listeners go in first. The whole-row listener set next replaces any earlier one
		// on this view, because a view holds a single click listener.
		super.setClickListeners(feedItem);
		//发表赛事观点 点击进入到帖子详情
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Keyed by feedItem.id, whereas the post rows in HisHomeContent3 and
				// HisHomeContent4 pass feedOptionId.
				intent.putExtra("msgId", feedItem.id);
				ActivityTool.forwardTarget((BaseUI)context, FindTieziDetailUI.class, intent);
			}
		});
	}
}
