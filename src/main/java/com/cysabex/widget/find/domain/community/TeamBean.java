package com.cysabex.widget.find.domain.community;

import com.acpbase.common.domain.BaseBean;

/*
 * 球队
 */
public class TeamBean extends BaseBean {

	public long teamId;			//球队id
	public String name;			//球队名称
	public String logoUrl;		//球队logo
	public int isFocus;			//当前用户是否关注 1 已关注
	public int matchType;		//1 足球 2 篮球

}
