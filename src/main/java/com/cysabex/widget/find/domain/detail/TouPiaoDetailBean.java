/*
 * Holds one poll as the server sends it with a post, plus client-only display state, and is
 * Serializable so it can travel in an Intent. Each VoteOptionBean turns the poll's total vote
 * count into a 0 to 100 progress value and a matching percent text through setProgress. When an
 * option has no vote count of its own, setProgress falls back on the server's percentage text.
 */
package com.cysabex.widget.find.domain.detail;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 服务器返回的投票(随帖子下发, 也放在 Intent 里传递)
 */
public class TouPiaoDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 列表中的样式 */
	public static final int ListStyle = 1;
	/** 详情页的样式 */
	public static final int DetailStyle = 2;

	public int id;									//投票id, 投票时作为 voteId
	public int isMultipleVote;						//1 多选
	public String endTime;							//结束时间
	public int totalMember;							//参与人数
	public int totalVoteCount;						//总票数
	public int isEnd;								//1 已结束
	public int isMemberVoted;						//1 当前用户已投票
	public ArrayList<VoteOptionBean> voteOptionList;

	// 以下只在客户端使用
	public int style = ListStyle;
	public boolean isAuthor;						//当前用户是否帖子作者

	public void setIsAuthor(boolean isAuthor) {
		this.isAuthor = isAuthor;
	}

	/*
	 * 投票选项
	 */
	public static class VoteOptionBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public int optionId;			//选项id
		public String description;		//选项内容
		public int voteCount;			//该选项的票数
		public String percentage;		//百分比, 如 "40%"
		// 以下只在客户端使用
		public int progress;			//进度 0~100
		public boolean isSelected;		//是否选中

		/**
		 * 按总票数计算进度(0~100)和百分比文字。总票数为0时都为0;
		 * 服务器只给了百分比没给票数时, 以百分比为准。
		 */
		public void setProgress(int totalVoteCount) {
			// A total of zero or less would divide by zero below, so in that case every option
			// shows 0.
			if (totalVoteCount <= 0) {
				progress = 0;
				percentage = "0%";
				return;
			}
			// With no count of its own, the option uses the server text. "40%" gives progress 40,
			// and a value over 100 is capped. Null, empty, unparsable or negative text falls
			// through and shows 0%.
			if (voteCount <= 0) {
				int fromText = parsePercentage(percentage);
				if (fromText >= 0) {
					progress = Math.min(fromText, 100);
					percentage = progress + "%";
					return;
				}
			}
			int count = Math.max(voteCount, 0);
			// Example: 1 of 3 votes gives 33.3, which rounds to 33 and "33%".
			progress = Math.round(count * 100f / totalVoteCount);
			if (progress > 100) {
				progress = 100;
			}
			percentage = progress + "%";
		}

		private static int parsePercentage(String text) {
			if (text == null) {
				return -1;
			}
			String s = text.trim();
			if (s.endsWith("%")) {
				s = s.substring(0, s.length() - 1).trim();
			}
			if (s.length() == 0) {
				return -1;
			}
			try {
				return Math.round(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

}
