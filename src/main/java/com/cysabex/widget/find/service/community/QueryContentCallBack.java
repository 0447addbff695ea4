package com.cysabex.widget.find.service.community;

import com.cysabex.widget.find.domain.content.FindConListBean;

/**
 * 内容列表加载回调: 内容列表每次拿到数据后交给头部(top fragment)使用, 例如吧主页的置顶贴
 */
public interface QueryContentCallBack {

	/**
	 * 内容列表数据已加载
	 *
	 * @param contentListBean 本次请求返回的列表数据
	 */
	void onContentDataLoad(FindConListBean contentListBean);
}
