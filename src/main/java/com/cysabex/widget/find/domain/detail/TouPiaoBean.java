package com.cysabex.widget.find.domain.detail;

import java.util.ArrayList;

/*
 * 发帖时编辑的投票(以 JSON 发给服务器)
 */
public class TouPiaoBean {

	public int isMultipleVote;						//1 多选 0 单选
	public int interval = 7;						//投票天数 (1~31)
	public ArrayList<OptionBean> voteOptionList;	//选项

	/*
	 * 投票选项
	 */
	public static class OptionBean {
		public int optionId;			//从1开始的序号
		public String description;		//选项内容
	}

}
