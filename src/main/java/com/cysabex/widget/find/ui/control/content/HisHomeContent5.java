/*
 * Renders a history feed item for another user's home page: a title, single-line content, and two
 * or three image thumbnails with an optional "more" marker. init inflates the layout and binds the
 * base and child views. setContentData then fills the text, collects display URLs (thumbnails
 * first, full media as fallback) and full-size URLs, shows image views according to feedItemType,
 * and loads the thumbnails. It also routes taps to the bar home, the image viewer or the post
 * detail screen.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;

import java.util.ArrayList;

/**
 * 地点-图文多图历史纪录样式类
 * [图片]
 * 消息标题
 * 消息内容
 */
public class HisHomeContent5 extends BaseUserHomeContentView {

	/**
	 * The third image and the "more" marker are shown only for feedItemType 6 or 7; the marker
	 * only for 7.
	 */
	public ImageView iv_style5_img_1,iv_style5_img_2,iv_style5_img_3,iv_style5_img_more; 
	public TextView tv_style5_title,tv_style5_content;
	public View rl_style5_container;

	public HisHomeContent5(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HisHomeContent5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HisHomeContent5(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		// The layout is attached to this view, so both lookups below must run after inflation or
		// they would find nothing.
		inflate(context, UiTool.getResId("layout", "find_his_home_item_type5"),this);
		super.findBaseViewById(1);
		findChildViewById();
	}
	
	@Override
	protected void findChildViewById() {
		rl_style5_container = findViewById(UiTool.getResId("id", "rl_style5_container"));
		tv_style5_title = (TextView) findViewById(UiTool.getResId("id", "tv_style5_title"));
		tv_style5_content = (TextView) findViewById(UiTool.getResId("id", "tv_style5_content"));
		iv_style5_img_1 = (ImageView) findViewById(UiTool.getResId("id", "iv_style5_img_1"));
		iv_style5_img_2 = (ImageView) findViewById(UiTool.getResId("id", "iv_style5_img_2"));
		iv_style5_img_3 = (ImageView) findViewById(UiTool.getResId("id", "iv_style5_img_3"));
		iv_style5_img_more = (ImageView) findViewById(UiTool.getResId("id", "iv_style5_img_more"));
	}
	
	@Override
	public void setContentData(final FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		// Replaces whatever action label super.setContentData wrote with a fixed label, and shows
		// the item's source in the location field.
		tv_caozuo.setText("发表于");
		tv_location_bar.setText(feedItem.source);
		
		tv_style5_title.setText(feedItem.title);
		// Content goes through FindTool.replaceFindEmoji with an empty replacement and has its
		// newlines removed, so it renders on one line before EmotionUtil turns it into spans.
		String content = FindTool.replaceFindEmoji(feedItem.content, "").replace("\n", "");
		SpannableStringBuilder contentSpannable = EmotionUtil.getSpannableString(context, content);
		tv_style5_content.setText(contentSpannable);
		
		//设置点击事件
		tv_location_bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("clubId", feedItem.clubId);
				ActivityTool.forwardTarget(((BaseUI)context), BarHomeUI.class, intent);
			}
		});
		
		// img_url_list holds what the thumbnails display, img_urls_big what the viewer pages
		// through; the first two or three indexes of both refer to the same images.
		final ArrayList<String> img_url_list = new ArrayList<String>();
		final ArrayList<String> img_urls_big = new ArrayList<String>();
		ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
		// Every type reads indexes 0 and 1 directly, so the chosen list needs at least two entries
		// (three for types 6 and 7); thumbnails are used when present, otherwise full-size paths.
		if(feedItem.thumbnailMediaOptionList != null && !feedItem.thumbnailMediaOptionList.isEmpty()){
			img_url_list.add(feedItem.thumbnailMediaOptionList.get(0).path);
			img_url_list.add(feedItem.thumbnailMediaOptionList.get(1).path);
		}else{
			img_url_list.add(feedItem.mediaOptionList.get(0).path);
			img_url_list.add(feedItem.mediaOptionList.get(1).path);
		}
		img_urls_big.add(feedItem.mediaOptionList.get(0).path);
		img_urls_big.add(feedItem.mediaOptionList.get(1).path);
		
		rl_style5_container.setVisibility(View.VISIBLE);
		iv_style5_img_1.setVisibility(View.VISIBLE);
		iv_style5_img_2.setVisibility(View.VISIBLE);
		iv_list.add(iv_style5_img_1);
		iv_list.add(iv_style5_img_2);
		// Type 5 shows two images; type 6 shows three; type 7 shows three plus the marker. Type 7
		// also passes every full-size path to the viewer, e.g. 5 media items give 3 thumbnails but
		// 5 viewer pages.
		if(feedItem.feedItemType == 5){
			iv_style5_img_3.setVisibility(View.GONE);
			iv_style5_img_more.setVisibility(View.GONE);
		}else if(feedItem.feedItemType == 6){
			if(feedItem.thumbnailMediaOptionList != null && !feedItem.thumbnailMediaOptionList.isEmpty()){
				img_url_list.add(feedItem.thumbnailMediaOptionList.get(2).path);
			}else{
				img_url_list.add(feedItem.mediaOptionList.get(2).path);
			}
			img_urls_big.add(feedItem.mediaOptionList.get(2).path);
			iv_style5_img_3.setVisibility(View.VISIBLE);
			iv_style5_img_more.setVisibility(View.GONE);
			iv_list.add(iv_style5_img_3);
		}else if(feedItem.feedItemType == 7){
			if(feedItem.thumbnailMediaOptionList != null && !feedItem.thumbnailMediaOptionList.isEmpty()){
				img_url_list.add(feedItem.thumbnailMediaOptionList.get(2).path);
			}else{
				img_url_list.add(feedItem.mediaOptionList.get(2).path);
			}
			for(int i = 2; i < feedItem.mediaOptionList.size(); i++){
				img_urls_big.add(feedItem.mediaOptionList.get(i).path);
			}
			iv_style5_img_3.setVisibility(View.VISIBLE);
			iv_style5_img_more.setVisibility(View.VISIBLE);
			iv_list.add(iv_style5_img_3);
		}
		
		//加载图片
		for (int i = 0; i < img_url_list.size(); i++) {
			iv_list.get(i).setBackgroundColor(Color.parseColor("#f3f3f3"));
			ImageBean imageBean = new ImageBean(img_url_list.get(i),UiTool.dpToPx(context, 79),UiTool.dpToPx(context, 79));
			imageLoaderUtils.loadImage(imageBean, iv_list.get(i));
		}
		
		//点击查看大图
		iv_style5_img_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage(0, img_urls_big);
			}
		});
		iv_style5_img_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage(1, img_urls_big);
			}
		});
		iv_style5_img_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage(2, img_urls_big);
			}
		});
		
		// Runs after the images so the whole-item click is in place once binding ends.
		setClickListeners(feedItem);
	}
	
	/**
	 * 为对应的控件设置点击事件
	 */
	@Override
	protected void setClickListeners(final FindPersonPageBean.FeedItem feedItem) {
		// Base listeners are set first; the whole item then opens the post detail using clubId and
		// feedOptionId.
		super.setClickListeners(feedItem);
		//点击整个条目进入帖子详情
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("clubId", feedItem.clubId);
				intent.putExtra("msgId", feedItem.feedOptionId);
				ActivityTool.forwardTarget(((BaseUI)context), FindTieziDetailUI.class, intent);
			}
		});
	}
	
	/**
	 * 显示大图
	 */
	private void showBigImage(int position, ArrayList<String> img_urls){
		// The viewer gets the full URL list plus the starting index, so the user can swipe to the
		// other images.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("img_urls", img_urls);
		intent.putExtra("currentIndex", position);
		ActivityTool.forwardTarget(((BaseUI)context), ImageViewDetailUI.class, intent);
	}

}
