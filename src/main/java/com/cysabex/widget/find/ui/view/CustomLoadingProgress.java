/*
 * Loading indicator that plays a frame animation next to a line of text and runs the animation
 * only while the view is visible. The animation starts in init, stops when setVisibility hides the
 * view or when it leaves the window, and starts again when set visible.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

/**
 * 自定义进度条
 */
public class CustomLoadingProgress extends RelativeLayout {
	
	private ImageView iv_loading_img;
	private TextView tv_loading_txt;
	private View rootView;
	private AnimationDrawable loading_anim_drawable;
	
	public CustomLoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomLoadingProgress(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public CustomLoadingProgress(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		rootView = View.inflate(context, UiTool.getResId("layout", "find_custom_progress_style"), this);
		iv_loading_img = (ImageView) rootView.findViewById(UiTool.getResId("id","iv_loading_img"));
		tv_loading_txt = (TextView) rootView.findViewById(UiTool.getResId("id","tv_loading_txt"));
		iv_loading_img.setBackgroundResource(UiTool.getResId("drawable", "find_custom_loading_progress_anim"));
		// The drawable resource must be a frame animation list, or this cast throws.
		loading_anim_drawable = (AnimationDrawable) iv_loading_img.getBackground();
		loading_anim_drawable.start();	
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Both INVISIBLE and GONE stop the animation so it does not keep running while unseen.
		if (visibility == View.VISIBLE) {
			loading_anim_drawable.start();
		}else {
			loading_anim_drawable.stop();
		}
	}
	
	/**
	 * 显示文字
	 * @param txt
	 */
	public void setLoadingTxt(String txt){
		tv_loading_txt.setText(txt);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the frames when the view leaves the window; setting it visible again restarts
		// them.
		loading_anim_drawable.stop();
	}

}
