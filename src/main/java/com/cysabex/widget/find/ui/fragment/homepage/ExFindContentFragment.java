/*
 * Content feed for another user's home page. It keeps one header child, a ContentTopFragment
 * placed in scrollSubLayout, so content rows start at child 1, and a refresh also reloads that
 * header. When no parameters are given, page type 0 with "_state_barhome" is used.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.fragment.bar.ContentTopFragment;
import com.acpbase.common.util.UiTool;

/**
 * 他人主页内容
 */
public class ExFindContentFragment extends BaseFindContentFragment
{
	public ContentTopFragment contentTopFragment;

	public ExFindContentFragment()
	{
		findParamBean = new FindParamBean(0,"_state_barhome");
	}

	public ExFindContentFragment(FindParamBean findParamBean,ContentTopFragment contentTopFragment)
	{
		// A null parameter bean is replaced by the same default the no-argument constructor uses.
		this.findParamBean = findParamBean;
		if(this.findParamBean == null)
		{
			this.findParamBean = new FindParamBean(0,"_state_barhome");
		}
		this.contentTopFragment = contentTopFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.layoutInflater = inflater;
		viewFragmemt = layoutInflater.inflate(UiTool.getResId("layout", "find_content_list_ex"), null);
		viewFragmemt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// init must run before initThis, which uses the scrollView found there.
		init();
		initThis();
		return viewFragmemt;

	}
	
	private void initThis()
	{
		// One header child: content item i is child i + 1, and clearData keeps child 0.
		scrollView.topChildCount = 1;
		if(contentTopFragment != null && fragmentManager != null)
		{
			// The header fragment goes into the same layout as the content rows, and only when a
			// fragment manager exists.
			replaceChildFragment(UiTool.getResId("id", "scrollSubLayout"), contentTopFragment, "ctf", false);
		}
	}
	
	@Override
	public void onRefresh()
	{
		// Unlike the base, this path does not require an agent value; the header is refreshed even
		// when queryData sends nothing.
		if(refreshView != null)
		{
			refreshView.setBottomNextView(true, false);
			findParamBean.pn = 1;
			queryData();
			if(contentTopFragment != null)
			{
				contentTopFragment.refreshData();
			}
			// Set after queryData, which returns early while this flag is set. Without an agent
			// value queryData sends nothing, so no refresh is pending.
			isRefreshTop = FindTool.hasAgentValue();
		}
	}
	
}
