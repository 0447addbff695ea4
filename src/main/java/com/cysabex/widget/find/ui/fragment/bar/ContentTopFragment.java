package com.cysabex.widget.find.ui.fragment.bar;

import com.acpbase.common.ui.BaseFragment;

/**
 * 内容列表的头部fragment(吧主页头部、发现首页头部、热点头部)
 * 列表下拉刷新时由内容列表调用refreshData重新加载头部数据
 */
public abstract class ContentTopFragment extends BaseFragment {

	/**
	 * 重新加载头部数据
	 */
	public abstract void refreshData();
}
