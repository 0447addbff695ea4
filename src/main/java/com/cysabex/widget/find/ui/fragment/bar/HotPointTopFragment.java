/*
 * Builds the top header of a content page: an auto-scrolling image strip, an area for one activity
 * module and a notice board. onCreateView inflates the layout and finds the views. It then calls
 * refreshData, which asks the image strip for its content and requests expand data under key "40",
 * with this fragment as the callback. The results arrive through onHdModuleDataLoaded and
 * onExpandDataLoaded, and each fills its own area.
 */
package com.cysabex.widget.find.ui.fragment.bar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.content.HuodongModuleBean;
import com.cysabex.widget.find.tool.FindContentDataTool;
import com.cysabex.widget.find.ui.control.autoscrollimg.FindScrollImageView;
import com.cysabex.widget.find.ui.control.hotpoint.HuodongModuleView;
import com.cysabex.widget.find.ui.fragment.homepage.FindContentFragment;
import com.cysabex.widget.find.ui.view.NoticeBoardLayout;
import com.acpbase.common.domain.ExpandDataBean;
import com.acpbase.common.util.ExpandTextTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

public class HotPointTopFragment extends ContentTopFragment implements
		FindContentDataTool.HdModuleDataCallback, ExpandTextTool.ExpandCallBack {
	private View viewFragment;
	/**
	 * The module view is added with these params, so it fills the module area in both directions.
	 */
	private LinearLayout.LayoutParams params;
	private FindScrollImageView findScrollImageView;
	public ImageLoaderUtils imageLoaderUtils;
	public FindContentFragment findContentFragment;
	private LinearLayout layoutHdmodule;
	private HuodongModuleView huodongModuleView;
	private LinearLayout layoutGg;
	private NoticeBoardLayout noticeBoard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(
				UiTool.getResId("layout", "find_hotpoint_top"), null);
		initViews();
		// The root was inflated without a parent, so its XML params are replaced here with full
		// width and content height.
		viewFragment.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return viewFragment;
	}

	private void initViews() {
		imageLoaderUtils = baseUI.getImageLoaderUtils();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		findScrollImageView = (FindScrollImageView) viewFragment
				.findViewById(UiTool.getResId("id", "findScrollImageView"));
		findScrollImageView.initViews(imageLoaderUtils);
		layoutHdmodule = (LinearLayout) viewFragment.findViewById(UiTool
				.getResId("id", "layout_hdmodule"));
		layoutGg = (LinearLayout) viewFragment.findViewById(UiTool.getResId(
				"id", "layout_gg"));
		noticeBoard = (NoticeBoardLayout) viewFragment.findViewById(UiTool
				.getResId("id", "noticeBoard"));
		refreshData();
	}

	@Override
	public void onHdModuleDataLoaded(HuodongModuleBean bean) {
		// Only the first entry of modules is read. It is drawn only when its style is 3 and it has
		// at least one desk cell; otherwise the area keeps what it showed before.
		HuodongModuleBean.Module module = bean.modules.valueAt(0);
		if (module.modulStyle == 3 && module.deskCells.size() > 0) {
			if (layoutHdmodule != null) {
				// Old views are cleared first, so repeated loads replace the module instead of
				// stacking copies.
				layoutHdmodule.removeAllViews();
			}
			huodongModuleView = new HuodongModuleView(baseUI, imageLoaderUtils);
			huodongModuleView.initViewsAndContent(module);
			layoutHdmodule.addView(huodongModuleView, params);
		}
	}

	@Override
	public void onExpandDataLoaded(ExpandDataBean bean) {
		if (bean != null) {
			// The notice area is shown only when data arrives; a null bean leaves its visibility
			// unchanged.
			layoutGg.setVisibility(View.VISIBLE);
			noticeBoard.setContent(baseUI, bean.expandList);
		}
	}

	@Override
	public void refreshData() {
		// Does nothing until initViews has found the image strip, so a call before the view exists
		// makes no request.
		if (findScrollImageView != null) {
			findScrollImageView.getContent();
			ExpandTextTool.getExpandData(baseUI, "40", this);
		}
	}
}
