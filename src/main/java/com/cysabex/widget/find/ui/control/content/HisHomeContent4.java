/*
 * Renders a feed row for a published post: the source bar, the title, the text and, except for
 * type 3, one preview picture scaled to the screen. init() records the screen size before
 * inflating the layout, and setContentData() uses that size to set the picture box. It picks the
 * first thumbnail when there is one and the first full media item otherwise. Three click targets
 * are set: the source label opens the bar home, the picture opens a full-size viewer, and the row
 * itself opens the post detail.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;

import java.util.ArrayList;

public class HisHomeContent4 extends BaseUserHomeContentView{
	
	public HisHomeContent4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HisHomeContent4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HisHomeContent4(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// The display size in pixels, read once per view and used as the bounds for picture
		// scaling.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		View.inflate(context, UiTool.getResId("layout", "find_his_home_item_type4"), this);
		findBaseViewById(1);
		findChildViewById();
	}
	
	@Override
	protected void findChildViewById() {
		rl_style4_container = findViewById(UiTool.getResId("id", "rl_style4_container"));
		tv_style4_title = (TextView) findViewById(UiTool.getResId("id", "tv_style4_title"));
		tv_style4_content = (TextView) findViewById(UiTool.getResId("id", "tv_style4_content"));
		iv_style4_img = (ImageView) findViewById(
				UiTool.getResId("id", "iv_style4_img")
				);
	}
	
	public View rl_style4_container;
	public TextView tv_style4_title,tv_style4_content;
	
	public ImageView iv_style4_img;
	
	
	// set in init(), which may run from the super constructor, so no initializers here
	private int screenWidth;
	private int screenHeight;

	@Override
	public void setContentData(final FindPersonPageBean.FeedItem feedItem) {
		super.setContentData(feedItem);
		//部分数据重置，防止被复用
		ViewGroup.LayoutParams params = iv_style4_img.getLayoutParams();
		// The view's own LayoutParams object is changed in place. It is reset to wrap-content on
		// each bind so that a size from a previous item does not carry over.
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		
		tv_caozuo.setText("发表于");
		tv_location_bar.setText(feedItem.source);
		rl_style4_container.setVisibility(View.VISIBLE);
		tv_style4_title.setText(feedItem.title);
		// A separate listener on the source label, so tapping it opens the bar while the rest of
		// the row opens the post detail.
		tv_location_bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到 吧主页
				Intent intent = new Intent();
				intent.putExtra("clubId", feedItem.clubId);
				ActivityTool.forwardTarget((BaseUI)context, BarHomeUI.class, intent);
			}
		});
		String content = FindTool.replaceFindEmoji(feedItem.content,"");
		//默认不显示换行
		content = content.replace("\n", "");
		SpannableStringBuilder sb = EmotionUtil.getSpannableString(context, content);
		tv_style4_content.setText(sb);
		
		//类型3不显示图片
		if(feedItem.feedItemType==3){
			iv_style4_img.setVisibility(View.GONE);
			// With no picture the text may run to six lines. The other branch allows two lines
			// beside the picture.
			tv_style4_content.setMaxLines(6);
		}else{
			tv_style4_content.setMaxLines(2);
			iv_style4_img.setVisibility(View.VISIBLE);
			
			FindContentImgBean imgs = null;
			// A non-empty thumbnail list wins. Otherwise the first full media item is used.
			if(feedItem.thumbnailMediaOptionList!=null&&feedItem.thumbnailMediaOptionList.isEmpty()==false){
				imgs = feedItem.thumbnailMediaOptionList.get(0);
			}else{
				imgs = feedItem.mediaOptionList.get(0);
			}
			// Width and height are read only after setWidthAndHeight() has run on the chosen bean.
			imgs.setWidthAndHeight();
			
			
			int originalHeight = imgs.getHeight();
			int originalWidth = imgs.getWidth();
			
			
			// Aspect ratio as width over height, for example 2.0 for 800x400. Dividing a new width
			// by it keeps the shape.
			float radio = originalWidth*1f/originalHeight;
			
			
			int scaleWidth =originalWidth ;
			int	scaleHeight = originalHeight;
			// With a 1080px screen: 1500x1000 becomes 1080x720. A width of 300 (300x200) becomes
			// 432x288. Widths from 432 to 1080 keep their original size.
			if (originalWidth> screenWidth) {
				scaleWidth = screenWidth;
				scaleHeight = (int) (scaleWidth/radio);
			}else if (originalWidth<0.4f*screenWidth) {
				scaleWidth = (int) (0.4f*screenWidth);
				scaleHeight = (int) (scaleWidth/radio);
			}

			boolean maxFlag = false;
			// Height is capped at 400 px. For 1500x1000 on a 1080 px screen the box becomes
			// 1080x400, while the load below still asks for 1080x720.
			if ( scaleHeight>400) {
				maxFlag = true;
			}
			
			
			params.width = scaleWidth;
			params.height = maxFlag?400:scaleHeight;
			iv_style4_img.requestLayout();
			
			// Grey backdrop while loading, and the final look when path is empty: then a recycled
			// row's previous picture is cleared.
			iv_style4_img.setBackgroundColor(Color.parseColor("#f3f3f3"));
			if(StringTool.isNotNull(imgs.path)){
				// The request uses the scaled size, not the capped box height.
				ImageBean data = new ImageBean(imgs.path, scaleWidth,scaleHeight);
				imageLoaderUtils.loadImage(data, iv_style4_img);
			}else{
				iv_style4_img.setImageDrawable(null);
			}
			iv_style4_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> imgPaths = new ArrayList<String>();
					// The viewer gets the first full media path, even when the preview came from
					// the thumbnail list.
					imgPaths.add(feedItem.mediaOptionList.get(0).path);
					showBigImage(0, imgPaths);
				}
			});
		}
		setClickListeners(feedItem);
	}
	
	@Override
	protected void setClickListeners(final FindPersonPageBean.FeedItem feedItem) {
		super.setClickListeners(feedItem);
		// Installed after super.setClickListeners(), so this whole-row listener is the one the
		// view keeps.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入 帖子详情
				Intent intent = new Intent();
				intent.putExtra("clubId", feedItem.clubId);
				intent.putExtra("msgId", feedItem.feedOptionId);
				ActivityTool.forwardTarget((BaseUI)context, FindTieziDetailUI.class, intent);
			}
		});
	}
	
	/**
	 * 显示大图
	 */
	private void showBigImage(int currentIndex,ArrayList<String> imgUrls){
		// Sends the list as img_urls and the start position as currentIndex. Its only caller
		// passes one path at index 0.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("img_urls", imgUrls);
		intent.putExtra("currentIndex", currentIndex);
		ActivityTool.forwardTarget((BaseUI)context, ImageViewDetailUI.class, intent);
	}
}
