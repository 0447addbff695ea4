package com.cysabex.widget.find.service.community;

/**
 * 推荐关注页回调: 推荐的人/球队页面关注状态变化时通知宿主页面
 */
public interface TuiJianAttentionCallBack {

	/**
	 * @param hasAtten true: 至少关注了一个推荐项
	 */
	void changeHasAttenStatus(boolean hasAtten);
}
