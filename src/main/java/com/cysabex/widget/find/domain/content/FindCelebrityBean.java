/*
 * Models a paged celebrity listing. famous holds the page counters and a list of FamousBean
 * entries. Each entry carries a member's profile counts and a list of MsgProfileInfo items, each a
 * message id with a title.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;

/**
 * 发现-名人汇返回内容
 */
public class FindCelebrityBean extends BaseBean {

	public FamousInfo famous;//名人信息返回列表

	public static class FamousBean extends BaseBean {
		public String account;
		public long memberId;
		public String logoUrl;
		public int fansCount;
		public int postGoodCount;
		public int isFocus;
		public ArrayList<MsgProfileInfo> list;
	}

	public static class MsgProfileInfo extends BaseBean {
		public long msgId;
		public String title;
	}

	public static class FamousInfo extends BaseBean {
		public int pageNo;
		public int totalPage;
		public int pageSize;
		public ArrayList<FamousBean> list;
	}
}
