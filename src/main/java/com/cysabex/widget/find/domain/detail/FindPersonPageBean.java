package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;

import java.util.List;

/*
 * 个人主页动态(getFeedById.do)返回
 */
public class FindPersonPageBean extends BaseBean {

	/** 我的主页 (hometype 0) */
	public static final int HOME_TYPE_MINE = 0;
	/** 他人的主页 (hometype 1) */
	public static final int HOME_TYPE_OTHER = 1;

	public FeedPage feedPage;

	/*
	 * 动态分页
	 */
	public static class FeedPage extends BaseBean {
		public int pageNo;				/**当前页*/
		public int totalPage;			/**总页数*/
		public int pageSize;			/**页记录数*/
		public List<FeedItem> list;		/**当前页动态*/
	}

	/*
	 * 一条动态
	 */
	public static class FeedItem extends BaseBean {
		public long id;							//帖子id(8 观点) / 评论id(我的主页 1 评论)
		public long memberId;					//操作人, -1 表示没有
		public String author;					//操作人名称
		public String logoUrl;					//操作人头像
		public int famousFlag;					//1 显示V标
		public String timeDesc;					//时间描述
		public String operName;					//操作描述
		/**
		 * 他人主页: 3 文字帖 4 一图帖 5/6/7 两图/三图/多图帖 8 发表观点 9 关注会员 10 关注球队 11 加入吧
		 * 12 回复帖子 13 操作帖子 14 评论资讯; 我的主页: 0 点评 1 评论 2 点赞; -1 不显示
		 */
		public int feedItemType;
		public long feedOptionId;				//目标帖子/资讯id
		public int feedOptionType;				//1 帖子 2 观点 3 资讯
		public String msgSummary;				//摘要
		public int msgSummaryType;				//摘要类型
		public String content;					//内容
		public String title;					//标题
		public String source;					//吧名称
		public long clubId;						//吧id
		public long focusId;					//关注/加入的目标id (9~11)
		public String focusName;				//目标名称
		public String focusLogo;				//目标logo
		public int matchType;					//1 足球 2 篮球
		public int matchOption;					//观点: 3 主胜 1 平 0 客胜
		public String hostTeamName;
		public String hostTeamLogo;
		public String awayTeamName;
		public String awayTeamLogo;
		public String leagueName;
		public String matchTime;
		public List<FindContentImgBean> mediaOptionList;			//原图
		public List<FindContentImgBean> thumbnailMediaOptionList;	//缩略图
		/**
		 * 所在主页 (HOME_TYPE_MINE / HOME_TYPE_OTHER), 由 setType 设置
		 */
		public int homeType = HOME_TYPE_OTHER;

		/**
		 * 标记动态显示在谁的主页, 并校正类型: 不属于该主页的类型改为 -1(不显示);
		 * 他人主页的帖子类型(3~7)按实际图片数重新确定, 缩略图不够时只用原图。
		 */
		public void setType(int hometype) {
			this.homeType = hometype;
			if (feedItemType == -1) {
				return;
			}
			if (hometype == HOME_TYPE_MINE) {
				if (feedItemType < 0 || feedItemType > 2) {
					feedItemType = -1;
				}
				return;
			}
			if (feedItemType < 3 || feedItemType > 14) {
				feedItemType = -1;
				return;
			}
			if (feedItemType >= 3 && feedItemType <= 7) {
				int imgCount = mediaOptionList == null ? 0 : mediaOptionList.size();
				int type;
				if (imgCount == 0) {
					type = 3;
				} else if (imgCount == 1) {
					type = 4;
				} else if (imgCount == 2) {
					type = 5;
				} else if (imgCount == 3) {
					type = 6;
				} else {
					type = 7;
				}
				feedItemType = type;
				// 缩略图若有, 个数要够显示的张数(最多3张), 否则全部用原图
				int need = Math.min(imgCount, 3);
				if (thumbnailMediaOptionList != null && !thumbnailMediaOptionList.isEmpty()
						&& thumbnailMediaOptionList.size() < need) {
					thumbnailMediaOptionList = null;
				}
			}
		}
	}

}
