/*
 * Renders a feed row for an action on a post or a news item. It shows the item's own text above a
 * one-line summary of the target, marked with a bracketed kind label. Empty text and an empty
 * summary are replaced by a placeholder that is written back into the bean, and newlines are
 * removed from the summary before both go through EmotionUtil for spans. setClickListeners() then
 * routes the row click by feedItemType (12, 13 or 14) to the post detail or the news detail,
 * passing feedOptionId as msgId.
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
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindZiXunDetailUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

public class HisHomeContent3 extends BaseUserHomeContentView{
	
	public HisHomeContent3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HisHomeContent3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HisHomeContent3(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		View.inflate(context, UiTool.getResId("layout", "find_his_home_item_type3"), this);
		findBaseViewById(1);
		findChildViewById();
	}
	
	@Override
	protected void findChildViewById() {
		rl_style3_container = findViewById(UiTool.getResId("id", "rl_style3_container"));
		tv_style3_content = (TextView) findViewById(UiTool.getResId("id", "tv_style3_content"));
		tv_link_type = (TextView) findViewById(UiTool.getResId("id", "tv_link_type"));
		tv_link_content = (TextView) findViewById(UiTool.getResId("id", "tv_link_content"));
	}
	
	public View rl_style3_container;
	public TextView tv_style3_content,tv_link_type,tv_link_content;
	

	@Override
	public void setContentData(FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		tv_caozuo.setText(feedItem.operName);
		rl_style3_container.setVisibility(View.VISIBLE);
		// Writes the placeholder into feedItem itself, so a later bind of the same bean sees the
		// placeholder rather than empty content.
		if(StringTool.isNull(feedItem.content)){
			feedItem.content = "[表情]";
		}
		SpannableStringBuilder sb = EmotionUtil.getSpannableString(context, feedItem.content);
		tv_style3_content.setText(sb);
		
		if(StringTool.isNull(feedItem.msgSummary)){
			feedItem.msgSummary = "[表情]";
		}
		//默认不显示换行
		feedItem.msgSummary = feedItem.msgSummary.replace("\n", "");
		SpannableStringBuilder sb2 = EmotionUtil.getSpannableString(context, feedItem.msgSummary);
		tv_link_content.setText(sb2);
		//信息摘要类型（1帖子摘要，2观点摘要，3资讯摘要）
		if(feedItem.msgSummaryType==1){
			tv_link_type.setText("[帖子]");
		}else if(feedItem.msgSummaryType==2){
			tv_link_type.setText("[观点]");
		}else if(feedItem.msgSummaryType==3){
			tv_link_type.setText("[资讯]");
		}
		setClickListeners(feedItem);
	}
	
	@Override
	protected void setClickListeners(final FindPersonPageBean.FeedItem feedItem) {
		super.setClickListeners(feedItem);
		// Types other than 12, 13 and 14 add no row listener beyond what the base class installs.
		switch(feedItem.feedItemType){
		case 12:
			//feedOptionId: 评论所在帖子的ID  clubId 帖子所在的吧的ID 
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入到评论所在的  帖子详情页
					Intent intent = new Intent();
					// Only type 12 also passes clubId. Type 13 sends msgId alone.
					intent.putExtra("clubId", feedItem.clubId);
					intent.putExtra("msgId", feedItem.feedOptionId);
					ActivityTool.forwardTarget((BaseUI)context, FindTieziDetailUI.class, intent);
				}
			});
			break;
		case 13:
			//feedOptionId: 帖子 ID
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("msgId", feedItem.feedOptionId);
					ActivityTool.forwardTarget((BaseUI)context, FindTieziDetailUI.class, intent);
				}
			});
			break;
		case 14:
			//进入资讯详情
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("msgId", feedItem.feedOptionId);
					// Uses the same msgId extra as the post cases, but the news detail screen
					// receives it.
					ActivityTool.forwardTarget((BaseUI)context, FindZiXunDetailUI.class, intent);
				}
			});
			break;
		}
	}
}
