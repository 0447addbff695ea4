/*
 * Base class for post rows on a personal home page. findBaseViewById binds the shared header views
 * and resets them for a page type, and setContentData fills author, time, level badge and avatar
 * from a FeedItem. Because setContentData uses the fields that findBaseViewById assigns, the find
 * step must run first. getContentView is the factory that picks the concrete subclass. Every
 * constructor casts the Context to BaseUI to get its image loader.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean.FeedItem;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

/**
 * 个人主页，帖子的样式，基类
 *
 */
public abstract class BaseUserHomeContentView extends LinearLayout{
	
	protected Context context;
	protected ImageLoaderUtils imageLoaderUtils;
	
	//以下为控件
	protected View tv_headImg,icon_v;
	protected TextView tv_user_name,tv_time,tv_caozuo,tv_location_bar,tv_guandian;
	protected View tv_replay;
	protected abstract void findChildViewById();
	/**
	 * pageType 0 hides tv_guandian and shows tv_replay; 1 clears and hides tv_guandian and hides
	 * tv_replay; any other value leaves both as the layout set them.
	 */
	protected void findBaseViewById(int pageType){
		this.tv_headImg=findViewById(UiTool.getResId("id", "tv_headImg"));
		this.icon_v=findViewById(UiTool.getResId("id","icon_v"));
		this.tv_user_name=(TextView)findViewById(UiTool.getResId("id", "tv_user_name"));
		this.tv_time=(TextView)findViewById(UiTool.getResId("id", "tv_time"));
		this.tv_caozuo=(TextView)findViewById(UiTool.getResId("id", "tv_caozuo"));
		this.tv_location_bar=(TextView)findViewById(UiTool.getResId("id", "tv_location_bar"));
		this.tv_guandian=(TextView)findViewById(UiTool.getResId("id","tv_guandian"));
		
		// The default avatar is set as a background, not an image source, matching how
		// setContentData resets it.
		this.tv_headImg.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
		this.tv_replay=findViewById(UiTool.getResId("id","tv_replay"));
		this.tv_user_name.setText("");
		this.tv_time.setText("");
		this.tv_caozuo.setText("");
		this.tv_location_bar.setText("");
		if(pageType==0){
			this.tv_guandian.setVisibility(View.GONE);
			this.tv_replay.setVisibility(View.VISIBLE);
		}else if(pageType==1){
			this.tv_guandian.setText("");
			this.tv_guandian.setVisibility(View.GONE);
			this.tv_replay.setVisibility(View.GONE);
		}
	}
	
	
	public BaseUserHomeContentView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	public BaseUserHomeContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public BaseUserHomeContentView(Context context) {
		super(context);
		init(context);
	}
	protected void init(Context context){
		this.context=context;
		// Throws ClassCastException if the view is created with a Context that is not a BaseUI.
		BaseUI baseUI=(BaseUI)context;
		imageLoaderUtils=baseUI.getImageLoaderUtils();
	}
	
	/**
	 * 获取相应样式，因为这里有5种不同的显示形式，所以通过工厂方法产生
	 * @param pageType
	 * @param itemViewType
	 * @return
	 */
	public static BaseUserHomeContentView getContentView(Context context,int pageType,int itemViewType){
		BaseUserHomeContentView contentView=null;
		// pageType 0 always gives MyHomeContent, whatever itemViewType is. For pageType 1,
		// itemViewType 0 to 4 map to HisHomeContent1 to 5 (for example 2 gives HisHomeContent3).
		// Any other combination returns null, which callers must handle.
		if(pageType==0){
			contentView=new MyHomeContent(context);
		}else if(pageType==1){
			switch(itemViewType){
			case 0:
				contentView=new HisHomeContent1(context);
				break;
			case 1:
				contentView=new HisHomeContent2(context);
				break;
			case 2:
				contentView=new HisHomeContent3(context);
				break;
			case 3:
				contentView=new HisHomeContent4(context);
				break;
			case 4:
				contentView=new HisHomeContent5(context);
				break;
			default:
				break;
			}
		}
		return contentView;
	}
	
	/**
	 * 将数据设置到对应的控件上
	 * @param feedItem
	 */
	public void setContentData(FeedItem feedItem){

		// famousFlag 1 shows the badge; any other value hides it.
		this.icon_v.setVisibility(feedItem.famousFlag==1?View.VISIBLE:View.GONE);
		this.tv_user_name.setText(feedItem.author);
		this.tv_time.setText(feedItem.timeDesc);
		// Resetting to the default first keeps a reused row from showing the previous author's
		// avatar, and the default stays when logoUrl is empty.
		this.tv_headImg.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
		if(StringTool.isNotNull(feedItem.logoUrl))
		{
			// Requests a 100dp by 100dp image converted to pixels for the current density; the
			// result loads into tv_headImg, which is a plain View.
			ImageBean imageBean=new ImageBean(feedItem.logoUrl,UiTool.dpToPx(context, 100), UiTool.dpToPx(context, 100));
			imageBean.dealType=1;
			imageLoaderUtils.loadImage(imageBean, tv_headImg);
		}
	}
	
	/**
	 * Empty hook that subclasses may override; nothing in this class calls it.
	 */
	protected void setClickListeners(FeedItem feedItem){		
	}
	
}
