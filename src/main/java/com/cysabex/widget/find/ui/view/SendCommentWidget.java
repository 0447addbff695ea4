/*
 * Wraps an inflated bar that holds a comment input, a like area with icon and count, and a
 * comment-count area. Taps on those three areas are forwarded to one CustomClick listener supplied
 * by the caller. The like icon's selected state and the two counts are set from outside through
 * the setters. The listeners look up mCustomClick only when a tap happens, so setCustomClick can
 * be called at any point after construction.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

public class SendCommentWidget extends RelativeLayout {
	private Context mContext;
	private View view,ll_detail_like,tv_detail_like_icon,tv_comment_editor,
																	ll_detail_comment,tv_add,tv_emotion;
	private int mLayoutWidth,mLayoutHeight;
	//点赞数、评论数
	private TextView tv_like_count,tv_comment_count;
	//点击事件接口
	private CustomClick mCustomClick;
	public SendCommentWidget(Context context) {
		super(context);
		init(context,null);
	}
	public SendCommentWidget(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context,attrs);
	}
	public SendCommentWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context,AttributeSet attrs) {
		mContext=context;
		// These defaults apply only when the inflated view brings no layout params of its own.
		mLayoutWidth=android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		mLayoutHeight=android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// Inflating with a null parent leaves the root without layout params, so the null fallback
		// below is what sizes it.
		view = View.inflate(context, UiTool.getResId("layout", "find_tiezi_send_comment"), null);
		//评论输入框
		tv_comment_editor=view.findViewById(UiTool.getResId("id", "tv_comment_editor"));
		//点赞视图
		ll_detail_like=view.findViewById(UiTool.getResId("id", "ll_detail_like"));
		tv_detail_like_icon=view.findViewById(UiTool.getResId("id", "tv_detail_like_icon"));
		tv_like_count=(TextView) view.findViewById(UiTool.getResId("id", "tv_like_count"));
		//评论数
		ll_detail_comment=view.findViewById(UiTool.getResId("id", "ll_detail_comment"));
		tv_comment_count=(TextView) view.findViewById(UiTool.getResId("id", "tv_comment_count"));
		// Listeners are attached before any CustomClick exists; they read the field at tap time.
		setClickListener();
		//设置宽高
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		//添加视图
		if(params==null){
			params=new LayoutParams(mLayoutWidth, mLayoutHeight);
		}
		addView(view,params);
	}
	
	/**
	 * 设置评论数
	 */
	public void setCommentCounts(int commentcounts){
		// Appending "" turns the int into text. Passing an int straight to setText would be
		// treated as a string resource id.
		tv_comment_count.setText(commentcounts+"");
		tv_comment_count.invalidate();
	}
	
	/**
	 * 设置点赞数
	 */
	public void setLikeCount(int likecount){
		tv_like_count.setText(likecount+"");
		tv_like_count.invalidate();
	}
	
	/**
	 * 设置点赞图标
	 */
	public void setLikeIcon(boolean isLiked){
		// Liked state is carried by the view's selected flag; how it looks depends on the icon's
		// resources.
		tv_detail_like_icon.setSelected(isLiked);
	}
	
	/**
	 * 设置点击监听
	 */
	private void setClickListener(){
		//输入框
		tv_comment_editor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that arrive before setCustomClick is called are ignored.
				if(mCustomClick!=null){
					mCustomClick.commentEditorClicked();
				}
			}
		});
			
		//评论
		ll_detail_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCustomClick!=null){
					mCustomClick.commentCountClicked();
				}
			}
		});
		
		//点赞
		ll_detail_like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCustomClick!=null){
					mCustomClick.commentLikeClicked();
				}
			}
		});
	}
	
	/**
	 * 设置接口
	 */
	public void setCustomClick(CustomClick mCustomClick){
		// Replaces any earlier listener. Passing null turns all three callbacks off.
		this.mCustomClick=mCustomClick;
	}
	
	/**
	 * Callbacks for the input box, the comment-count area and the like area, in that order.
	 */
	public interface CustomClick{
		//点击评论输入框
		public void commentEditorClicked();
		//点击评论数
		public void commentCountClicked();
		//点击点赞
		public void commentLikeClicked();
	}
	
	/**
	 * px与dp转化
	 * @param dip
	 */
	private int dip2px(int dip){
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 15dp gives
		// 22.5 + 0.5 = 23px; at density 2, 30dp gives 60.5, which truncates to 60px.
		int ret = (int) (dip * scale + 0.5f);
		return ret;
	}
}
