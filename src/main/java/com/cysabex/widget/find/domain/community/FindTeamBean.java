/*
 * Holds one page of followed teams. The list has no initializer and stays null unless it is set.
 */
package com.cysabex.widget.find.domain.community;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;

/*
 * 关注的球队(focusTeam.do)返回
 */
public class FindTeamBean extends BaseBean {

	public TeamDataPage teamDataPage;

	/*
	 * 球队分页
	 */
	public static class TeamDataPage extends BaseBean {
		public int pageNo;					/**当前页*/
		public int totalPage;				/**总页数*/
		public int pageSize;				/**页记录数*/
		public ArrayList<TeamBean> list;	/**当前页球队*/
	}

}
