/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in the launching Intent,
 * starting at a given index. onCreate reads the extras, then builds one view per URL up front: a
 * plain ImageView for ".gif" URLs and a zoomable GestureImageView for the rest. The pager adapter
 * wraps that view in a freshly inflated frame for each page, stores the frame's progress view in
 * the image's tag and starts the load. The image hides that progress view once a non-null drawable
 * is set. A page listener keeps an "index/total" label in step, and the save button downloads the
 * current page's URL to local storage.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.find.ui.view.GestureImageView;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.image.ImageUtil;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.SaveImageTask;

import java.util.ArrayList;

/**
 * 大图展示界面帖子中的图片
 */
public class ImageViewDetailUI extends BaseUI {

	private TextView mIndexAndCount;
	private ViewPager mViewPager;
	private View mBack;
	private View mSave;

	/**
	 * Both values come from the Intent extras: currentIndex defaults to 0, and img_urls must be
	 * present because onCreate calls size() on it without a null check.
	 */
	private ArrayList<String> img_urls;
	private int currentIndex;
	/**
	 * Holds one view per URL at the same index as img_urls, created once so the pager reuses it
	 * each time it rebuilds a page.
	 */
	private ArrayList<ImageView> gesViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_tiezi_image_view_detail"));
		// Must run before the loop below, which sizes and fills gesViews from img_urls.
		getIntents();
		mViewPager = (ViewPager) findViewById(UiTool.getResId("id", "vp_img_container"));
		mBack = findViewById(UiTool.getResId("id", "rl_back"));
		mSave = findViewById(UiTool.getResId("id", "tv_save"));
		mIndexAndCount = (TextView) findViewById(UiTool.getResId("id", "tv_img_index_and_count"));
		setClickListener();
		gesViews = new ArrayList<ImageView>(img_urls.size());
		for (int i = 0; i < img_urls.size(); i++) {
			final String imgUrl = img_urls.get(i);
			// gif 用普通 ImageView，其它用可缩放的 GestureImageView；图片加载后隐藏进度条
			if (imgUrl.endsWith(".gif")) {
				gesViews.add(new ImageView(context) {
						@Override
						public void setImageDrawable(Drawable drawable) {
							// A null drawable leaves the progress view showing; the tag is the
							// page's progress view, set in instantiateItem.
							if (drawable != null) {
								((View)getTag()).setVisibility(View.GONE);
							} 
							super.setImageDrawable(drawable);
						}
				});
			} else {
				gesViews.add(new GestureImageView(context) {
					@Override
					public void setImageDrawable(Drawable drawable) {
						if (drawable != null) {
							((View)getTag()).setVisibility(View.GONE);
						} 
						super.setImageDrawable(drawable);
					}
				});
			}
		}
		mPageAdapter = new PagerAdapter() {
			ImageView view;
			@Override
			public Object instantiateItem(ViewGroup arg0, int currentposition) {
				String url = img_urls.get(currentposition);
				// The field is overwritten on every call, so it only refers to the most recently
				// built page.
				view = gesViews.get(currentposition);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageBean data = new ImageBean(url,context.getResources()
						.getDisplayMetrics().widthPixels,context.getResources()
						.getDisplayMetrics().heightPixels,0);
				if (url.endsWith(".gif")) {
					imageLoaderUtils.loadGif(ImageViewDetailUI.this, data , view);
				}else {
					imageLoaderUtils.loadImage(ImageViewDetailUI.this, data , view);
				}
				// Each call inflates a new frame with its own progress view. The frame, not the
				// image view, is returned as the page key, which isViewFromObject matches by
				// identity.
				FrameLayout fl = (FrameLayout) LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_image_detail_container"), arg0 ,false);
				View pb = fl.findViewById(UiTool.getResId("id", "pb"));
				view.setTag(pb);
				// MATCH_PARENT for both width and height, so the image fills its page frame.
				fl.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				arg0.addView(fl);
				return fl;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return img_urls.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (object instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) object;
					// Emptying the frame detaches the reused image view, so a later
					// instantiateItem for this position can add it to a new frame; a view that
					// still has a parent cannot be added again.
					vg.removeAllViews();
				}
				container.removeView((View) object);
			}
		};

		// 通过现有的viewpager载入视图
		mViewPager.setAdapter(mPageAdapter);
		// The page listener is attached only after this call, so the label is set by hand; e.g.
		// currentIndex 2 with 5 URLs shows "3/5".
		mViewPager.setCurrentItem(currentIndex);
		mIndexAndCount.setText((currentIndex + 1) + "/" + img_urls.size());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mIndexAndCount.setText((arg0 + 1) + "/" + img_urls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		

	}
	private PagerAdapter mPageAdapter;

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 获得传递参数
	private void getIntents() {
		Intent intent = getIntent();
		img_urls = intent.getStringArrayListExtra("img_urls");
		currentIndex = intent.getIntExtra("currentIndex", 0);
	}

	private void setClickListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 给查看大图页面的保存按钮添加监听
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取到当前viewpager的索引下标
				int position = mViewPager.getCurrentItem();
				// getCurrentItem returns the index of the page on screen, which maps directly into
				// img_urls because pages follow list order.
				String url = img_urls.get(position);
				SaveImageTask saveImageTask = new SaveImageTask(getApplicationContext());
				String fileName = ImageUtil.getFileName(url);//获取文件名
				// The destination is the "userimage" storage directory with the URL's file name
				// appended by plain string concatenation; the task receives the source URL and
				// this path.
				String dest = ImageUtil.getStorageDirectory("userimage")+fileName;//保存路径
				saveImageTask.execute(url, dest);
			}
		});

	}
}
