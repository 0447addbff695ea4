/*
 * Builds the post card with one image. initViews matches the image-free card but also binds the
 * image view and the GIF badge. setContent adds the image click handler before binding text and
 * images. setAllImgSrc picks a thumbnail, or the first full-size image if there is none, and sizes
 * the image view once from its dimensions. It then toggles the GIF badge and loads the picture.
 */
package com.cysabex.widget.find.ui.control.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.image.ImageDealTool;

import java.util.ArrayList;

/**
 * 带有一张图片的帖子内容容器
 * 
 */
public class Tiezi1ContentView extends BaseContentView {

	/*带图的内容容器子视图组件---------------------------------*/
	/**
	 * 带图帖子缩略图
	 */
	protected ImageView ivImg1;
	
	/**
	 * Shown only when the chosen image path ends with ".gif".
	 */
	private View iconGif;
	
	/**
	 * 是否设置过图片了
	 */
	protected boolean isSetImg = false;
	
	/**
	 * isSetImg makes the size be computed only on the first setAllImgSrc call; later calls keep
	 * that view size even for a different image.
	 */
	public Tiezi1ContentView(Context context, int pageType) {
		super(context, pageType);
	}

	/*初始化组件-----------------*/
	@Override
	protected void initViews() {
		if(pageType == 1){ //热点-帖子
			layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi1_hot"),null,false);
		}else{
			layoutRoot = inflater.inflate(UiTool.getResId("layout", "find_homepage_item_tiezi1"),null,false);
			
			//加载帖子和资讯公共分类视图组件
			layoutTieziTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutTieziTop"));
			layoutZixunTop = layoutRoot.findViewById(UiTool.getResId("id", "layoutZixunTop"));
		}
		layoutTitleContainer = layoutRoot.findViewById(UiTool.getResId("id", "layoutTitleContianer"));
		
		//初始化当前布局中子视图组件对象
		ivImg1 = (ImageView)layoutRoot.findViewById(UiTool.getResId("id", "ivImg1"));
		iconGif = layoutRoot.findViewById(UiTool.getResId("id", "icon_gif1"));
		
		//初始化基础视图和帖子子视图组件对象
		super.initBaseViews();
		super.initTieziViews();
		
		this.addView(layoutRoot, layoutParams);
	}

	@Override
	public void setContent(FindContentBean findContentParam) {
		if(findContentParam != null){
			findContent = findContentParam; 	//设置当前内容数据源
			setViewsByMsgType(); 	//设置各类消息的显示样式
			
			// The click handler is attached only when mediaOptionList has entries, and it always
			// shows the first full-size image.
			setImgClick();  //设置图片点击事件
			setViewValues();		//设置显示的文本内容
			setAllImgSrc();			//如果有缩略图，则设置其图片
			
			addDashangContent(findContentParam); //赞赏
		}
	}
	
	/**
	 * 设置图片的路径
	 */
	@Override
	protected void setAllImgSrc() {
		super.setAllImgSrc();
		FindContentImgBean imgBean = null;
		// Uses the first thumbnail when present, otherwise the first full-size item; with neither,
		// only the base image handling runs.
		if(findContent.thumbnailMediaOptionList != null && findContent.thumbnailMediaOptionList.size() > 0){
			imgBean = findContent.thumbnailMediaOptionList.get(0);
		}else if(findContent.mediaOptionList != null && findContent.mediaOptionList.size() > 0){
			imgBean = findContent.mediaOptionList.get(0);
		}
		if(imgBean != null){
			//设置图片的宽高
			int imgMaxW = 0, imgMaxH = 0;
			// Images at least the big width use the big width/height bounds; smaller ones use the
			// small width for both bounds, a square.
			if(imgBean.width >= FindTool.S_img_width_big){
				imgMaxW = FindTool.S_img_width_big;
				imgMaxH = FindTool.S_img_height_big;
			}else{
				imgMaxW = FindTool.S_img_width_small;
				imgMaxH = FindTool.S_img_width_small;
			}
			if(!isSetImg){
				//设置图片显示大小，防止高度过高，导致显示不全
				int imgW = 0, imgH = 0;
				float fRatio = 0;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outWidth = imgBean.width;
				options.outHeight = imgBean.height;
				// The sample size from the declared dimensions, raised to at least 1, divides both
				// sides, e.g. 1200x900 with ratio 2 becomes 600x450.
				int ratio = ImageDealTool.calculateInSampleSize(options, imgMaxW, imgMaxH);
				if(ratio < 1){
					ratio = 1;
				}
				imgW = imgBean.width / ratio;
				imgH = imgBean.height / ratio;
				// If the scaled image is still too tall, it is centered without scaling and each
				// side is clamped to its bound.
				if(imgH > imgMaxH){ //如果高度超过最大高度，就用居中
					ivImg1.setScaleType(ImageView.ScaleType.CENTER);
					if(imgW > imgMaxW){ //长度也超过了
						imgW = imgMaxW;
					}
					if(imgH > imgMaxH){ //高度也超过了
						imgH = imgMaxH;
					}
				}else{ //高度没超过
					// Otherwise the width is clamped and the height recomputed with the same
					// factor to keep the aspect, e.g. 800x400 with a 600 bound gives factor 1.333
					// and 600x300.
					if(imgW > imgMaxW){
						imgW = imgMaxW;
					}
					//按宽度重新计算缩略的倍数
					fRatio = (imgBean.width/(float) imgW);
					if(fRatio != 0){
						imgH = (int)(imgBean.height/fRatio); //重新计算高度
					}else{
						if(imgH > imgMaxH){
							//高度过高时设置为最大高度数值
							imgH = imgMaxH;
						}
					}
				}
				// Fixes the view to the computed size, so later loads keep this box.
				UiTool.setViewWidth(ivImg1, imgW, imgH);
				isSetImg = true;
			}
			
			if(StringTool.isNotNull(imgBean.path) && imgBean.path.endsWith(".gif")){
				iconGif.setVisibility(View.VISIBLE);
			}else{
				iconGif.setVisibility(View.GONE);
			}
			// Loads the path within the bounds, showing the default bitmap until it arrives.
			setImgViewSrc(ivImg1, imgMaxW, imgMaxH, imgBean.path, FindTool.S_defaultImgBitmap);
		}
	}
	
	/**
	 * 设置图片点击事件
	 */
	public void setImgClick(){
		if(findContent.mediaOptionList != null && findContent.mediaOptionList.size() > 0){
			ivImg1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					ArrayList<String> imgUrls = new ArrayList<String>();
					FindContentImgBean imgBean = findContent.mediaOptionList.get(0);
					imgUrls.add(imgBean.path);
					intent.putExtra("img_urls", imgUrls);
					intent.putExtra("currentIndex", 0);
					ActivityTool.forwardTarget((Activity)context, ImageViewDetailUI.class, intent); 
				}
			});
		}
	} 
}
