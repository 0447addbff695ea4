package com.cysabex.widget.find.service.community;

/**
 * 我的社区数据变化回调: 子页面(我的吧、关注、粉丝...)的数据变化后通知社区页刷新头部统计
 */
public interface MyCommunityCallBack {

	/**
	 * 社区数据(加入的吧、关注数、粉丝数等)发生变化
	 */
	void onCommunityDataChange();
}
