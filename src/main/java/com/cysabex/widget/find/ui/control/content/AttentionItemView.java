/*
 * Builds one row of a people list from the find_person_item layout plus a one-pixel divider, and
 * fills it from either of two member bean types. Callers create the view, then call setBean with a
 * FindFansBean or an SnsMember to show name, description, level badge and follow state. They can
 * then attach follow-button handling through setAttenButtnOnClickListener. The child views are
 * public fields, so callers may also change them directly.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindQueryFansBean.FindFansBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean.SnsMember;
import com.cysabex.widget.find.tool.FindTool;
import com.acpbase.common.util.UiTool;

public class AttentionItemView extends RelativeLayout{

	public ImageView headImg;
	public TextView tv_name;
	public TextView tv_introduction;
	public TextView tv_atten_btn;
	/**
	 * Looked up from the layout and may be null if the layout has no icon_v, which is why setBean
	 * checks it before use.
	 */
	private View iconV;
	private View line;
	
	private AttenBtnClickListener attenBtnListener;
	
	public AttentionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public AttentionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AttentionItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Passing this as the root attaches the layout's children straight to this RelativeLayout,
		// so rootView is this view itself.
		View rootView=View.inflate(context, UiTool.getResId("layout", "find_person_item"), this);
		headImg=(ImageView)rootView.findViewById(UiTool.getResId("id","tv_headImg"));
		tv_name=(TextView)rootView.findViewById(UiTool.getResId("id","tv_name"));
		tv_introduction=(TextView)rootView.findViewById(UiTool.getResId("id","tv_introduction"));
		tv_atten_btn=(TextView)rootView.findViewById(UiTool.getResId("id", "tv_attention_btn"));
		iconV=rootView.findViewById(UiTool.getResId("id", "icon_v"));
		
		// The divider is a plain view with only a background, 1 pixel tall (not dp), pinned to the
		// bottom and added after the inflated children so it sits on top of them.
		line=new TextView(context);
		line.setBackgroundColor(Color.parseColor("#e0e0e0"));
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(line,lp);
	}
	
	/**
	 * Expects one of the View visibility constants (VISIBLE, INVISIBLE, GONE) and passes it
	 * through unchanged.
	 */
	public void setDividerVisiable(int visiable){
		line.setVisibility(visiable);
	}
	
	/**
	 * Any type is accepted, but only FindFansBean and SnsMember are handled; null or any other
	 * type returns before touching a view, so the row keeps whatever it showed before.
	 */
	public <T> void setBean(T userBean){
		if(userBean==null){
			return;
		}
		FindFansBean fansBean=null;
		SnsMember snsMemer=null;
		if(userBean instanceof FindFansBean)
		{
			fansBean=(FindFansBean)userBean;
		}else if(userBean instanceof SnsMember){
			snsMemer=(SnsMember)userBean;
		}
		if(snsMemer==null&&fansBean==null){
			return;
		}
		if(iconV!=null){
			if(fansBean!=null){
				// jcobLevel 1 shows find_icon_v1, 2 shows find_icon_v2, and any other value hides
				// the badge.
				if(fansBean.jcobLevel==1||fansBean.jcobLevel==2){
					iconV.setVisibility(View.VISIBLE);
					iconV.setBackgroundResource(fansBean.jcobLevel==1?UiTool.getResId("drawable","find_icon_v1"):UiTool.getResId("drawable","find_icon_v2"));
				}else{
					iconV.setVisibility(View.GONE);
				}
			}else if(snsMemer!=null){
				if(snsMemer.jcobLevel==1||snsMemer.jcobLevel==2){
					iconV.setVisibility(View.VISIBLE);
					iconV.setBackgroundResource(snsMemer.jcobLevel==1?UiTool.getResId("drawable","find_icon_v1"):UiTool.getResId("drawable","find_icon_v2"));
				}else{
					iconV.setVisibility(View.GONE);
				}
			}
		}
		// Always resets to the shared default drawable; no avatar URL is loaded here.
		headImg.setImageDrawable(FindTool.S_defaultIconBitmap);
		// By this point exactly one of the two beans is non-null, so the snsMemer branch is
		// reached only for SnsMember input.
		tv_name.setText(fansBean!=null?fansBean.account:snsMemer.account);
		tv_introduction.setText(fansBean!=null?fansBean.getDescription():snsMemer.description);
		// Selected only when isFocus equals 1; any other value shows the unselected state.
		tv_atten_btn.setSelected(fansBean!=null?(fansBean.isFocus==1):(snsMemer.isFocus==1));
	}
	
	public interface AttenBtnClickListener{
		public void onClick(View view);
	}
	
	/**
	 * 关注按钮的点击监听器
	 * @param attLisetner
	 */
	public void setAttenButtnOnClickListener(AttenBtnClickListener attLisetner){
		attenBtnListener=attLisetner;
		// The wrapper reads attenBtnListener at click time, and a later call replaces both the
		// stored listener and the wrapper.
		tv_atten_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				attenBtnListener.onClick(view);
			}
		});
		
	}
	
}
