/*
 * Holds the club detail response: the current user's role code and the club's own data.
 */
package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

/*
 * 吧详情(clubInfo.do)返回
 */
public class BarInfo extends BaseBean {

	/**
	 * 当前用户在吧中的角色: 2 吧主(不能退出), 2/3 可编辑简介、查看审核与禁言
	 */
	public int status;
	public SnsClubResponse clubInfo;	//吧信息

}
