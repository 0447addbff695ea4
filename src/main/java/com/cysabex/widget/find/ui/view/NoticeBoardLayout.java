/*
 * Renders a list of items as at most two rows of two text cells each. Each row is inflated from a
 * layout and added at 39dp high, with a 2px grey divider between rows. Each cell's text comes from
 * the item's "contents" entry. Its click action is chosen by the "type" entry and aimed with the
 * "url" entry, which for some types holds a bet or user id instead of a link. Every call to
 * setContent with a non-empty list rebuilds the board from scratch.
 */
package com.cysabex.widget.find.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.acpbase.common.domain.ExpandDataBean;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 发现页 广告板
 */
public class NoticeBoardLayout extends LinearLayout {
	private Context mContext;
	/**广告版位最多两行*/
	private final int MAX_LINES = 2;
	public NoticeBoardLayout(Context mContext) {
		super(mContext);
		init(mContext);
	}
	public NoticeBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/** 布局初始化 */
	private void init(Context mContext) {
		this.mContext=mContext;
		setOrientation(LinearLayout.VERTICAL);
	}
	/**
	 * 设置内容
	 * @param activity
	 * @param list
	 */
	public void setContent(final Activity activity,final ArrayList<ExpandDataBean.Expand> list){
		// A null or empty list leaves the board exactly as it was.
		if(list!=null&&!list.isEmpty()){
			//移除所有试图，重新加载试图
			removeAllViews();
			int size = list.size();
			//根据广告内容多少设置行数
			int lines = Math.min(size/2,MAX_LINES);
			//设置行数
			for (int i = 0; i < lines; i++) {
				//加载布局
				View view = View.inflate(mContext, UiTool.getResId("layout", "find_noticeboard_layout"), null);
				TextView tvInfo1 = (TextView) view.findViewById(UiTool.getResId("id", "tvInfo1"));
				TextView tvInfo2 = (TextView) view.findViewById(UiTool.getResId("id", "tvInfo2"));
				//每行两条数据
				for (int j = 0; j < 2; j++) {
					//当前数据对应的文本框
					final TextView tvInfo=j==0?tvInfo1:tvInfo2;
					// The left cell of row i takes item 2i and the right cell takes item 2i+1, so
					// row 1 shows items 2 and 3.
					final ExpandDataBean.Expand expand = list.get(i*2+j);
					//类型
					final String type = expand.extendMap.get("type");
					//内容
					final String content = expand.extendMap.get("contents");
					//链接
					final String url = expand.extendMap.get("url");
					
					// Empty content keeps whatever text the inflated layout already holds.
					if(StringTool.isNotNull(content)){
						tvInfo.setText(content);
					}
					//按类型设置点击跳转：1、2、4、6 内容详情，5 热门话题，7 用户主页，8、9 我的赛事
					boolean exp1,exp2;
					// Types 1 and 2 both open the content detail for url, passing 3 for type 1 and
					// 1 for type 2. Without a url, no listener is set.
					exp1=("1".equals(type)||"2".equals(type));
					if(exp1){
						if(StringTool.isNotNull(url)){
							tvInfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if("1".equals(type)){
										FindTool.toContentDetailUI(3, activity, url);
									}else{
										FindTool.toContentDetailUI(1, activity,url);
									}
								}
							});
						}
						// Each type is handled by exactly one branch. Types outside 1, 2 and 4 to
						// 9 get text but no click action.
						continue;
					}
					exp2=("8".equals(type)||"9".equals(type));
					if(exp2){
						//设置我的赛事，菲菲竞猜或推荐赛事type=1 我的赛事 ；type=2 ：推荐赛事
						tvInfo.setTag("8".equals(type)?1:2);
						tvInfo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								try {
									// Here url holds the bet id. The listener is set even when url
									// is empty, so a null or non-numeric value throws on click and
									// lands in the toast below.
									long betId = Long.parseLong(url);
									int matchType = (Integer) v.getTag();
									intent.putExtra("betId", betId);
									intent.putExtra("matchType", matchType);
									ActivityTool.forwardTarget(activity, "uikey_match_my_match", intent);
								} catch (Exception e) {
									UiTool.DisplayToast(mContext, "赛事ID有误,请稍后再试");
								}
							}
						});
						continue;
					}
					exp1=("4".equals(type)||"5".equals(type));
					if(exp1){
						if(StringTool.isNotNull(url)){
							tvInfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if("4".equals(type)){
										FindTool.toContentDetailUI(1, activity, url);
									}else{
										// Type 5 treats url as the topic value of a FindParamBean
										// built with 10 and 0, then opens the community screen
										// with it.
										FindParamBean findParamBean = new FindParamBean(10, url, 0l);
										findParamBean.receiveAction="_state_hotlable";
										//跳转到热门话题
										ActivityTool.forwardTarget(activity, CommunityCommonUI.class, "findParamBean", findParamBean);
									}
								}
							});
						}
						continue;
					}
					exp1=("6".equals(type)||"7".equals(type));
					if(exp1){
						if(StringTool.isNotNull(url)){
							tvInfo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if("6".equals(type)){
										FindTool.toContentDetailUI(1, activity, url);
									}else{
										try {
											// Here url holds the user id; a non-numeric value
											// shows a toast, as a bad bet id does.
											long userId = Long.valueOf(url);
											FindTool.toFindUserHomeUI(activity, userId);
										} catch (Exception e) {
											UiTool.DisplayToast(mContext, "用户ID有误,请稍后再试");
										}
									}
								}
							});
						}
						continue;
					}
				}
				// The row spans the full width at 39dp high.
				addView(view, LayoutParams.MATCH_PARENT, UiTool.dpToPx(mContext, 39));
				//设置分割线
				if(i!=lines-1){
					TextView tv=new TextView(mContext);
					tv.setBackgroundColor(Color.parseColor("#eaeaea"));
					// The height of 2 is in raw pixels, not dp.
					addView(tv, LayoutParams.MATCH_PARENT, 2);
				}
			}
		}
	}
	
}
