package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

/*
 * 状态查询: 点赞(laudMsg.do)返回 laudCount, 帖子页用户身份(queryUserStatusByMsg.do)返回 userStatus
 */
public class FindQueryStatusBean extends BaseBean {

	public int laudCount;		//点赞后的总数
	/**
	 * 当前用户在帖子所在吧的身份: 0 游客 1 普通 2 吧管理员 3 超级管理员
	 */
	public int userStatus;

	/*
	 * 会员状态(querySnsMemberStatus.do)
	 */
	public static class MemberStatusBean extends BaseBean {
		public int memberStatus;		//1 被封禁
		public int forbidAtClub;		//1 所有吧禁言
		public List<Long> clubIds;		//被禁言的吧
		public int forbidAtZX;			//1 资讯禁言
		public int forbidAtView;		//1 观点禁言
	}

}
