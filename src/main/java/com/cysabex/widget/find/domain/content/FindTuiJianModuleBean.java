/*
 * Holds the home-page recommendation module and decides how to show it. getModuleStyle prefers the
 * recommended post, then the recommended users, and otherwise shows nothing.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;

import java.util.ArrayList;

/*
 * 发现首页推荐模块(serviceDemand.do)
 */
public class FindTuiJianModuleBean extends BaseBean {

	/** 不显示模块 */
	public static final int STYLE_NONE = -1;
	/** 显示推荐帖子(msg) */
	public static final int STYLE_MSG = 0;
	/** 显示推荐用户(fansList) */
	public static final int STYLE_FANS = 1;

	public ServiceDamnd serviceDamnd;

	/**
	 * 模块样式: 有可显示的帖子时为 0, 否则有推荐用户时为 1, 都没有为 -1
	 */
	public int getModuleStyle() {
		if (serviceDamnd == null) {
			return STYLE_NONE;
		}
		// resetStyleType is called only for a non-null post. A false result falls through to
		// fansList, and an empty fansList also counts as nothing to show.
		if (serviceDamnd.msg != null && serviceDamnd.msg.resetStyleType()) {
			return STYLE_MSG;
		}
		if (serviceDamnd.fansList != null && !serviceDamnd.fansList.isEmpty()) {
			return STYLE_FANS;
		}
		return STYLE_NONE;
	}

	/*
	 * 推荐内容
	 */
	public static class ServiceDamnd extends BaseBean {
		public FindContentBean msg;										//推荐帖子
		public ArrayList<FindQueryFansBean.FindFansBean> fansList;		//推荐用户
	}

}
