/*
 * Renders an activity item on the user's own home page for a review, comment or like. resetStyle
 * empties the texts, hides the reply button and hides the linked-content box; it runs at binding
 * and again on every setContentData, so nothing from an earlier item remains. setContentData fills
 * the action name, content and summary. feedItemType decides whether the linked box and reply
 * button appear, and msgSummaryType decides the box label and the screen it opens.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindZiXunDetailUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

/**
 * 我的主页动态视图：点赞、点评、评论等消息
 *
 */
public class MyHomeContent extends BaseUserHomeContentView {
	
	public View rl_link_content_container;
	public TextView tv_content, tv_link_type, tv_link_content;

	public MyHomeContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHomeContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHomeContent(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		inflate(context, UiTool.getResId("layout", "find_my_home_item1"),this);
		// The base lookup must come before findChildViewById, because resetStyle there touches the
		// base views tv_replay and tv_location_bar.
		super.findBaseViewById(0);
		findChildViewById();
	}

	@Override
	protected void findChildViewById() {
		tv_content = (TextView) findViewById(UiTool.getResId("id", "tv_content"));

		//链接的评论内容父容器
		rl_link_content_container = findViewById(UiTool.getResId("id", "rl_link_content_container"));
		tv_link_type = (TextView) findViewById(UiTool.getResId("id", "tv_link_type"));
		tv_link_content = (TextView) findViewById(UiTool.getResId("id", "tv_link_content"));
		// Puts the new views in the empty, hidden starting state.
		resetStyle();
	}
	
	/**
	 * Clears text and visibility only; click listeners and the location text color are left as the
	 * last setContentData set them.
	 */
	private void resetStyle(){
		tv_replay.setVisibility(View.GONE);
		
		tv_location_bar.setText("");
		tv_content.setText("");
		
		tv_link_type.setText("");
		tv_link_content.setText("");

		rl_link_content_container.setVisibility(View.GONE);
	}
	
	@Override
	public void setContentData(final FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		resetStyle();
		
		tv_caozuo.setText(feedItem.operName);
		
		// An empty content is replaced by the "[表情]" placeholder. This is written back into the
		// bean, so later reads of feedItem.content see the placeholder.
		if(StringTool.isNull(feedItem.content)){
			feedItem.content = "[表情]";
		}
		SpannableStringBuilder contentSpannable = EmotionUtil.getSpannableString(context, feedItem.content);
		tv_content.setText(contentSpannable); //设置头部内容
		
		// The summary also has its newlines stripped in the bean itself; when it is empty,
		// tv_link_content keeps the blank text from resetStyle.
		if(StringTool.isNotNull(feedItem.msgSummary)){
			//去掉换行
			feedItem.msgSummary = feedItem.msgSummary.replace("\n", "");
			SpannableStringBuilder msgSummarySpannable = EmotionUtil.getSpannableString(context, feedItem.msgSummary);
			tv_link_content.setText(msgSummarySpannable);
		}
		
		// Opens a user home page only when memberId is not -1 and is not the current user.
		// hometype depends on whether focusId is the current user.
		tv_user_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(feedItem.memberId != -1 && !UserTool.isUserSelf(feedItem.memberId)){
					Intent intent = new Intent();
					intent.putExtra("hometype", UserTool.isUserSelf(feedItem.focusId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
					intent.putExtra("watchId", feedItem.memberId);
					ActivityTool.forwardTarget(((BaseUI)context), FindUserHomeUI.class, intent);
				}
			}
		});
		
		// Forwards to the name click, so the avatar follows the same rules.
		tv_headImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_user_name.performClick();
			}
		});
		
		// Likes skip this block. Summary type 1 opens a post with its club, 2 opens a view without
		// a club, and 4 routes by feedOptionType. Any other type leaves the label blank and
		// attaches no new box listener.
		if(feedItem.feedItemType != 2){ //非点赞
			setOperObjData(feedItem);
			if(feedItem.msgSummaryType == 1){
				tv_link_type.setText("[帖子]");
				rl_link_content_container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("clubId", feedItem.clubId);
						intent.putExtra("msgId", feedItem.feedOptionId);
						ActivityTool.forwardTarget(((BaseUI)context), FindTieziDetailUI.class, intent);
					}
				});
			}else if(feedItem.msgSummaryType == 2){
				tv_link_type.setText("[观点]");
				rl_link_content_container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("msgId", feedItem.feedOptionId);
						ActivityTool.forwardTarget(((BaseUI)context), FindTieziDetailUI.class, intent);
					}
				});
			}else if(feedItem.msgSummaryType == 4){
				tv_link_type.setText("[评论]");
				rl_link_content_container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// Option type 1 opens the post detail with clubId, 2 opens it without, 3
						// opens the news detail; other values do nothing.
						switch (feedItem.feedOptionType) { // 点赞类型 1帖子、2观点、3资讯
						case 1:
							intent.putExtra("clubId", feedItem.clubId);
							intent.putExtra("msgId", feedItem.feedOptionId);
							ActivityTool.forwardTarget(((BaseUI)context), FindTieziDetailUI.class, intent);
							break;
						case 2:
							intent.putExtra("msgId", feedItem.feedOptionId);
							ActivityTool.forwardTarget(((BaseUI)context), FindTieziDetailUI.class, intent);
							break;
						case 3:
							intent.putExtra("msgId", feedItem.feedOptionId);
							ActivityTool.forwardTarget(((BaseUI)context), FindZiXunDetailUI.class, intent);
							break;
						default:
							break;
						}
					}
				});
			}
		}
		
		// Type 0 shows the linked box, type 1 shows it plus the reply button, and type 2 clears
		// the action label and keeps the box hidden. Other types keep the hidden state from
		// resetStyle.
		if(feedItem.feedItemType == 0){
			//点评，前面内容是点评的人的评论内容；后面则是帖子的描述 
			rl_link_content_container.setVisibility(View.VISIBLE);
		}else if(feedItem.feedItemType == 1){
			//评论，前面内容是评论的人的评论内容；后面则是帖子的描述 
			rl_link_content_container.setVisibility(View.VISIBLE);
			
			tv_replay.setVisibility(View.VISIBLE);
			tv_replay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//如果还未完成认证，则进入认证界面
					if(!UserTool.isAuthen()){
						FindTool.toAuthenUI((BaseUI)context);
					}else{
						Intent intent = new Intent();
						// The reply editor opens in comment mode with msgId set to feedItem.id
						// rather than feedOptionId. Option type 1 also passes clubId, and type 3
						// adds content_type 1.
						switch (feedItem.feedOptionType) { 
						case 1: //点赞对象类型:1帖子，2:观点
							intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI); //评论
							intent.putExtra("pinlun_type", 1); //评论类型
							intent.putExtra("clubId", feedItem.clubId);
							intent.putExtra("msgId", feedItem.id);
							ActivityTool.forwardTarget(((BaseUI)context), FindFaTieUI.class, intent);
							break;
						case 2:
							intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI); //评论
							intent.putExtra("pinlun_type", 1); //评论类型
							intent.putExtra("msgId", feedItem.id);
							ActivityTool.forwardTarget(((BaseUI)context), FindFaTieUI.class, intent);
							break;
						case 3:
							intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI); //评论
							intent.putExtra("pinlun_type", 1); //评论类型
							intent.putExtra("msgId", feedItem.id);
							intent.putExtra("content_type", 1);
							ActivityTool.forwardTarget(((BaseUI)context), FindFaTieUI.class, intent);
							break;
						default:
							break;
						}
					}
				}
			});
			
		}else if(feedItem.feedItemType == 2){
			//点赞
			tv_caozuo.setText("");
			rl_link_content_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置操作对象数据
	 */
	private void setOperObjData(final FindPersonPageBean.FeedItem feedItem) {
		// Runs only when operName is non-empty: summary type 1 shows one label, 2 another, each
		// with its own text color; any other type blanks the text.
		if(!StringTool.isNull(feedItem.operName)){
			if(feedItem.msgSummaryType == 1){
				tv_location_bar.setText("我的帖子");
				tv_location_bar.setTextColor(Color.parseColor("#2eb670"));
			}else if(feedItem.msgSummaryType == 2){
				tv_location_bar.setText("我的观点");
				tv_location_bar.setTextColor(Color.parseColor("#ff2d55"));
			}else{
				tv_location_bar.setText("");
			}
		}
	}
}
