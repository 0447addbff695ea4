/*
 * Shows recommended teams as a grid of cells, each with a logo, a name and a checkbox, and lets
 * the user follow or unfollow each team. getData fetches hot teams and stores the non-empty
 * football and basketball lists as groups in datas, then notifyDataLoadCompletet hands them on to
 * the base class. setItemView builds one cell for a given group index and position. A tap on a
 * cell or on its checkbox goes to focus, which sends the follow request and, on success, updates
 * both the team's isFocus and the checkbox.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.community.TeamBean;
import com.cysabex.widget.find.domain.content.FindHotBean;
import com.cysabex.widget.find.tool.FindQueryHotTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.homepage.TuiJianAttentionUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;

import java.util.ArrayList;

public class FindTuijianTeamFragment extends BaseFindAttentionFragment<TeamBean> {
	
	private LinearLayout.LayoutParams params;

	public FindTuijianTeamFragment(TuiJianAttentionUI baseUI) {
		super(baseUI);
	}
	
	@Override
	protected int setPerRowSize() {
		// Three cells per row; setItemView also divides the screen width by this value to size
		// each cell.
		return 3;
	}

	@Override
	protected int setPerPageLines() {
		return 4;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View setItemView(View reUseView, int position, int type, LinearLayout parent) {
		int itemWidth=0;
		// The layout params are made once and shared by every cell: on a 1080-pixel-wide screen
		// each cell gets 1080 / 3 = 360 pixels and wraps its content vertically.
		if (params==null) {
			itemWidth = baseUI.getResources().getDisplayMetrics().widthPixels/setPerRowSize();
			params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		ViewHolder holder = null;
		// Views inflated here keep their holder as a tag, so a reused view must come from this
		// method or the cast below fails.
		if (reUseView==null) {
			holder = new ViewHolder();
			reUseView = View.inflate(baseUI.getApplicationContext(),UiTool.getResId("layout", "find_tuijian_team_item"), null);
			holder.iv_team_icon = (ImageView) reUseView.findViewById(UiTool.getResId("id", "iv_team_icon"));
			holder.tv_team_name = (TextView) reUseView.findViewById(UiTool.getResId("id", "tv_team_name"));
			holder.cb_sel = (CheckBox) reUseView.findViewById(UiTool.getResId("id", "cb_select"));
			reUseView.setTag(holder);
		}else {
			holder = (ViewHolder) reUseView.getTag();
		}
		
		final TeamBean teamBean = datas.get(type).get(position);
		final int matchType = teamBean.matchType;
		holder.cb_sel.setChecked(teamBean.isFocus==1);
		// The default logo is set before loading so a reused cell does not show the previous
		// team's logo while the new one loads.
		holder.iv_team_icon.setImageDrawable(FindTool.S_defaultTeamBitmap);
		ImageBean data = new ImageBean(teamBean.logoUrl, UiTool.dpToPx(baseUI, 100), UiTool.dpToPx(baseUI, 100),0,2);
		baseUI.getImageLoaderUtils().loadImage(data, holder.iv_team_icon);
		holder.tv_team_name.setText(teamBean.name);
		
		parent.addView(reUseView,params);
		
		final View vi = reUseView;
		reUseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				focus(holder,teamBean,matchType);
			}
		});
		// A tap on the checkbox is forwarded to the cell's own click, so both paths end in one
		// call to focus.
		holder.cb_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vi.performClick();
			}
		});
		
		return reUseView;
	}
	
	/**
	 * 关注
	 * @param holder
	 */
	protected void focus(final ViewHolder holder,final TeamBean teamBean,int matchType){
		
		if (mFindSnsMemberTool==null) {
			mFindSnsMemberTool = new FindSnsMemberTool();
		}
		// Type 1 asks to follow a team not yet followed, and 0 asks to unfollow a followed one.
		final int type = teamBean.isFocus==1?0:1;
		mFindSnsMemberTool.memberFocus(baseUI, baseUI.getNetConnect(), 1, teamBean.teamId, type, matchType, new FindSnsMemberTool.MemberFocusCallBack() {
			
			@Override
			public void memberFocusSuccess(String respMsg) {
				// isFocus changes only after the server confirms, so it reflects the last
				// confirmed state rather than the tap.
				teamBean.isFocus = (type==1?1:0);
				holder.cb_sel.setChecked(teamBean.isFocus==1);
				UiTool.DisplayToast(baseUI, respMsg);
				if (callback!=null) {
					callback.changeHasAttenStatus(true);
				}
			}
			
			@Override
			public void memberFocusFail(String respMsg) {
				// A tap on the checkbox has already toggled it; it goes back to the team's state.
				holder.cb_sel.setChecked(teamBean.isFocus==1);
				if (StringTool.isNull(respMsg)) {
					respMsg="操作失败";
				}
				UiTool.DisplayToast(baseUI, respMsg);
			}
		});
	}
	
	private static class ViewHolder{
		ImageView iv_team_icon;//球队图标
		TextView tv_team_name;//球队名字
		CheckBox cb_sel;//复选框
	}

	@Override
	protected void getData() {
		
		FindQueryHotTool.queryHotData(baseUI, baseUI.getNetConnect(), 2, new FindQueryHotTool.QueryHotCallback() {
			
			@Override
			public void queryHotSuccess(FindHotBean bean) {
				// Groups are rebuilt on each success: football first, then basketball, each only
				// if non-empty. Group 0 is therefore basketball when the football list is empty,
				// and datas stays empty when both lists are.
				datas = new ArrayList<>();
				datas.clear();
				if (bean.footballList!=null&&!bean.footballList.isEmpty()) {
					datas.add(bean.footballList);
				}
				if (bean.basketBallList!=null&&!bean.basketBallList.isEmpty()) {
					datas.add(bean.basketBallList);
				}
				notifyDataLoadCompletet();
			}
			
			@Override
			public void queryHotFail(String msg) {
				// An empty failure message is replaced by a default text, and datas is left as it
				// was.
				if (StringTool.isNull(msg)) msg = "获取数据失败,请稍后再试";
				UiTool.DisplayToast(baseUI, msg);
			}
		});
	}
}
