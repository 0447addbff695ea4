/*
 * Carries the poll as it stands after the vote request returns.
 */
package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;

/*
 * 投票(vote.do)返回
 */
public class VoteBackBean extends BaseBean {

	public TouPiaoDetailBean vote;	//投票后的最新投票信息

}
