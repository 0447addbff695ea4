/*
 * Shows a horizontally paging ad banner with a row of indicator dots beneath it. initViews must
 * run first: it inflates the layout, fills the shared bitmapVector with one placeholder page and
 * attaches an ImagePagerAdapter. getContent then fetches the ad list, loads each ad's image
 * asynchronously and hands it to addGgObj. addGgObj replaces the placeholder, rebuilds the
 * adapter, adds a dot and starts auto-scrolling once there are two or more pages.
 * PageChangeListener maps the pager's position back to an ad index so changeViewPageZhishi can
 * highlight the matching dot.
 */
package com.cysabex.widget.find.ui.control.autoscrollimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.AdImgListBean;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.image.DownloadImage;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

import java.util.Vector;

public class FindScrollImageView extends LinearLayout{

    public View mView;
	public LinearLayout viewZsq;
	public  AutoScrollViewPager viewPageImg;
	/**
	 * Shared with every ImagePagerAdapter built here, so clearing or adding to it changes what the
	 * current adapter shows.
	 */
	public Vector<AdImgListBean.AdImgBean> bitmapVector;
	public Context context;
	/**
	 * Banner height in pixels, set in initViews and reused as the target height for each
	 * downloaded image.
	 */
	private int imgHeight=0;
	private ImageLoaderUtils imageLoaderUtils;
	
    private CommonPopwindow cpw;
    /**
     * True while bitmapVector holds only the placeholder page; the first real ad clears it.
     */
    private boolean isLocalBimmap=true;
    private boolean isShowLoading=false;
	
	public FindScrollImageView(Context context) {
		 super(context);
		 this.context=context;
	}
	
	public FindScrollImageView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  this.context=context;
	     
	}
	
	/**
	 * Must be called once before getContent or addGgObj, because they use the pager, the dot row
	 * and the image loader set here.
	 */
	public void initViews(ImageLoaderUtils ilUtils){
		imageLoaderUtils=ilUtils;
		mView=LayoutInflater.from(context).inflate(UiTool.getResId("layout","find_hotpoint_scrollimage"), null);
		viewPageImg = (AutoScrollViewPager) mView.findViewById(UiTool.getResId("id","viewPageImg"));
		viewZsq = (LinearLayout) mView.findViewById(UiTool.getResId("id","viewZsq"));
		//静态图片
		initViewPageImgData();
		viewPageImg.setAdapter(new ImagePagerAdapter(context,bitmapVector));
		viewPageImg.setOnPageChangeListener(new PageChangeListener());// 事件监听
		viewPageImg.setInterval(5000);//自动轮播间隔时间
		viewPageImg.setCurrentItem(0);
		// Height is a fixed fraction of the screen width, so a 1000-pixel-wide screen gives 311
		// pixels.
		double rate=0.3111111111111111;
		imgHeight=(int) (AcpConfig.S_scrWidth*rate);
		UiTool.setViewHeight(viewPageImg, imgHeight);
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

    /**
     * Resets the list to a single placeholder page whose bitmap is the default image, or null if
     * none is set, and removes all dots, so the placeholder has no dot.
     */
    public void initViewPageImgData(){
    	isLocalBimmap=true;
    	AdImgListBean.AdImgBean ggObj=new AdImgListBean().new AdImgBean();
    	if(FindTool.S_defaultImgBitmap!=null){
    		ggObj.bitmap=FindTool.S_defaultImgBitmap.getBitmap();
    	}
    	if(this.bitmapVector!=null){
    		this.bitmapVector.clear();
    	}else{
    		this.bitmapVector=new Vector<AdImgListBean.AdImgBean>();
    	}
    	this.bitmapVector.add(ggObj);
    	viewZsq.removeAllViews(); 
    }

	protected void updateClickListener() {
		if(viewPageImg!=null&&viewPageImg.getAdapter()!=null){
			viewPageImg.getAdapter().notifyDataSetChanged();
		}
	}
	
	public void getContent(){
		if(isShowLoading){
			cpw=CommonPopwindow.showLoadingPopWindow(context);
			isShowLoading=false;
		}
		DownloadImage.getAdImagesList(context,"1071",null,new DownloadImage.DownloadImageCallback(){
			@Override
			public void onGetGgList(AdImgListBean listBean, String place) {
				if(cpw!=null){
					cpw.dismiss();
					cpw=null;
				}
				// An empty ad list hides the whole banner and leaves any existing pages in place; a
				// later list with ads shows it again.
				int size=listBean.getGgBeanList().size();
				if(size==0) {
					setVisibility(View.GONE);
					return;
				}
				setVisibility(View.VISIBLE);
				// Drops the old pages and dots before the new images arrive, and notifies the
				// adapter so the pager stops showing removed entries.
				if(viewPageImg!=null&&viewPageImg.getAdapter()!=null){
					bitmapVector.clear();
					viewPageImg.getAdapter().notifyDataSetChanged();  
					viewZsq.removeAllViews();
				}				
				// Each image loads asynchronously and is added by addGgObj when it finishes, so
				// pages may appear in completion order rather than list order; a load that yields
				// a null bitmap gets no page or dot.
				for (int i = 0; i < size; i++) {
					final AdImgListBean.AdImgBean ggBean = listBean.getGgBeanList().get(i);
					ImageBean iBean=new ImageBean(ggBean.pigUrl,AcpConfig.S_scrWidth,imgHeight,0,0);
					ImageBean.OnLoadBitmapCallBack callBack=new ImageBean.OnLoadBitmapCallBack() {
						@Override
						public void loadComplete(Bitmap bitmap) {
							if(viewPageImg==null||bitmap==null){
								return ;
							}
							DebugLog.logInfo(" 热点图 完成 :"+ggBean.pigUrl);
							ggBean.bitmap=bitmap;
							addGgObj(ggBean);
						}
					};
					imageLoaderUtils.loadImageWithCallBack(iBean, callBack);
				}
			}
		});

	}
	
	/**
	 * 向滚动控件中添加广告轮播内容
	 */
	public synchronized void addGgObj(AdImgListBean.AdImgBean ggObj){
		try {
			TextView tvZhishi = new TextView(context);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(UiTool.dpToPx(7), UiTool.dpToPx(7));//底部小图标
			lp.setMargins(UiTool.dpToPx(6), 0,0,  0);//小图标间隔
			tvZhishi.setLayoutParams(lp);
			// The first real ad replaces the placeholder page instead of joining it.
			if(isLocalBimmap){
				isLocalBimmap=false;
				bitmapVector.clear();
			}			
			// An ad whose pigUrl is already present returns before its dot is added, keeping one
			// dot per page; a null pigUrl never counts as a duplicate.
			for(AdImgListBean.AdImgBean adBean:bitmapVector){
				if(ggObj.pigUrl!=null&&ggObj.pigUrl.equals(adBean.pigUrl)){
					return ;
				}
			}
			bitmapVector.add(ggObj);
			// A fresh adapter is set each time so the looping flag matches the new size: one page
			// does not wrap, while two or more make getCount return Integer.MAX_VALUE.
			ImagePagerAdapter adapter = new ImagePagerAdapter(context,bitmapVector);
			if (bitmapVector.size() > 1) {
				adapter.setInfiniteLoop(true);
			}
			
			viewPageImg.setAdapter(adapter);
			if(!viewPageImg.isAutoScroll() && bitmapVector.size() > 1){
				viewPageImg.startAutoScroll();
			}
			viewZsq.addView(tvZhishi);//底部小图标
			
			// Jumping back to page 0 after each addition keeps the highlighted dot in step with
			// the shown page.
			viewPageImg.setCurrentItem(0);
			changeViewPageZhishi(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * 改变ViewPager小圆点
	 */ 

	public void changeViewPageZhishi(int position){
		// Gives dot `position` the frame1 background and every other dot frame2; an index with no
		// child view is skipped by the null check.
		final int size=bitmapVector.size();
		TextView tvZhishi=null;
		for (int i = 0; i < size; i++) {
			tvZhishi = (TextView) viewZsq.getChildAt(i);
			if (tvZhishi != null) {
				if(position== i){  
					UiTool.changeBG(tvZhishi, UiTool.getResId("drawable","find_hotpoint_scrollimage_frame1"), context);
				}else{  
					UiTool.changeBG(tvZhishi, UiTool.getResId("drawable","find_hotpoint_scrollimage_frame2"), context);
				}  
			}
		} 
	}



	class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
			   // While looping, the pager reports positions far beyond the page count, so the
			   // modulo maps them back: with 3 pages, position 7 selects dot 1.
			   position = position%bitmapVector.size();
			   changeViewPageZhishi(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageScrollStateChanged(int arg0) {
			
		}
	}



	
}
