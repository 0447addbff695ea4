/*
 * Holds one page of club members. The nested page carries the paging counters and a list that
 * starts empty rather than null.
 */
package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 吧成员列表(queryMemberPage.do)返回
 */
public class MemberBean extends BaseBean {

	public MemberPage memberPage;

	/*
	 * 成员分页
	 */
	public static class MemberPage extends BaseBean {
		public int pageNo;			/**当前页*/
		public int totalPage;		/**总页数*/
		public int pageSize;		/**页记录数*/
		public List<SnsClubMemberResponse> list = new ArrayList<SnsClubMemberResponse>();	/**当前页成员*/
	}

}
