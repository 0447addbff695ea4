/*
 * Shows the user's follow count, a row of up to six small icon slots plus a "more" marker, and an
 * add button. initIconViews rebuilds the slots and returns the empty TextViews so the caller can
 * fill them. A one-time layout listener spreads the slots evenly across the container once the
 * container has a measured width.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 推荐频道 新·关注
 */
public class AttentionLinearLayout extends LinearLayout {
	
	private Context mContext;
	private TextView tv_count;//关注数量
	private LinearLayout icon_container;//用于动态添加头像
	private View attenBtn;//添加按钮
	private ArrayList<View> icons;//头像
	/**
	 * Number of icons shown before the "more" marker; together with the marker the row holds seven
	 * slots, which the spacing below divides by.
	 */
	private final int MAX_DISPLAY=6;
	/**
	 * One params object is shared by every icon, so changing its leftMargin moves all of them at
	 * once.
	 */
	private LayoutParams params;
	
	public AttentionLinearLayout(Context context) {
		super(context);
		init(context);
	}
	
	public AttentionLinearLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}


	private void init(Context context){
		mContext = context.getApplicationContext();
		View view = inflate(mContext, UiTool.getResId("layout", "find_atten_container_layout"), this);
		tv_count = (TextView) view.findViewById(UiTool.getResId("id", "tv_attenCount"));
		icon_container = (LinearLayout) view.findViewById(UiTool.getResId("id", "ll_icon_container"));
		attenBtn = view.findViewById(UiTool.getResId("id", "tv_addBtn"));
		params = new LayoutParams(UiTool.dpToPx(mContext, 25), UiTool.dpToPx(mContext, 25));
		params.leftMargin = UiTool.dpToPx(mContext, 5);
		params.gravity = Gravity.CENTER_VERTICAL;
		icons = new ArrayList<View>();
		icon_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				int width = icon_container.getMeasuredWidth();
				
				// Before the first measure the width is zero, so the listener stays registered
				// until a real width arrives.
				if (width==0) return;
				
				icon_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// The width minus 10dp is split into seven slots, and each icon's left margin
				// fills its slot beyond the 25dp icon. At density 2, a 720-pixel container gives
				// (720 - 20) / 7 = 100, so the margin is 100 - 50 = 50 pixels.
				int perIocnWidth = (width-UiTool.dpToPx(mContext, 10))/7;
				
				params.leftMargin=perIocnWidth-UiTool.dpToPx(mContext, 25);
				icon_container.requestLayout();
			}
		});
		
		
		
	}
	
	/**
	 * 设置已关注多少数量
	 * @param count
	 */
	public void setAttenCount(int count){
		
		tv_count.setText("已关注("+count+"):");
	
	}
	
	/**
	 * 动态添加已关注的头像
	 * @param count
	 */
	public ArrayList<View> initIconViews(int count){
		icons.clear();
		icon_container.removeAllViews();
		// A count above six gives six icons plus a "more" view that is not in the returned list; a
		// count of zero or less leaves the row empty.
		if (count>MAX_DISPLAY) {
			for (int i=0;i<MAX_DISPLAY;i++) {
				TextView icon = new TextView(mContext);
				icon_container.addView(icon,params);
				icons.add(icon);
			}
			TextView more_icon = new TextView(mContext);
			more_icon.setGravity(Gravity.CENTER);
			more_icon.setBackgroundResource(UiTool.getResId("drawable", "find_home_more"));
			icon_container.addView(more_icon,params);
		}else if(count>0){
			for (int i=0;i<count;i++) {
				TextView icon = new TextView(mContext);
				icon_container.addView(icon,params);
				icons.add(icon);
			}
		}
		return icons;
	}
	
	public void setAddBtnClick(OnClickListener clickListener){
		attenBtn.setOnClickListener(clickListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		icons.clear();
	}

}
