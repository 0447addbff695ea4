package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

/*
 * 吧成员
 */
public class SnsClubMemberResponse extends BaseBean {

	public long memberId;			//会员id
	public String account;			//用户名
	public String headUrl;			//头像
	public String description;		//个人描述
	public int joinDayCount;		//加入天数
	public int followStatus;		//当前用户是否关注了该成员 0 未关注 1 已关注

}
