/*
 * Holds the follow recommendations: recommended members plus football and basketball teams, both
 * team lists typed as TeamBean. None of the lists has an initializer, so an absent list is null.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;
import com.cysabex.widget.find.domain.community.TeamBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;

import java.util.ArrayList;

/*
 * 推荐关注(queryHot.do): 推荐的人, 足球队和篮球队
 */
public class FindHotBean extends BaseBean {

	public ArrayList<FindSnsMemberBean.SnsMember> followList;	//推荐的人 (focusType 1)
	public ArrayList<TeamBean> footballList;					//足球队 (focusType 2)
	public ArrayList<TeamBean> basketBallList;					//篮球队 (focusType 2)

}
