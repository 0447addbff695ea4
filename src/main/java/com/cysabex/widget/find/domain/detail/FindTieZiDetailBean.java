/*
 * Models a post detail reply. msgInfo holds the post with its media list, a match view and a vote,
 * next to userStatus, paging data in dataMap and two heat flags. MatchView turns its forecast into
 * share text, and DataMapBean nests page counters with a list of strings.
 */
package com.cysabex.widget.find.domain.detail;

import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.acpbase.common.domain.BaseBean;

import java.util.List;

public class FindTieZiDetailBean extends BaseBean {

    public MsgInfo msgInfo;
    public int userStatus;
    public DataMapBean dataMap;

    public int isHot; // 是否加热  (创建话题的会员进入页面时使用): 0：未加热 1:已加热
    public int hotTopFlag; // 是否加热置顶: 0：否 1:是

    public static class MsgInfo extends BaseBean {

        public long id;              /**帖子Id*/
        public long memberId;        /**作者Id*/
        public String title;         /**标题*/
        public String content;       /**帖子内容*/
        public String publishTime;   /**发布时间*/
        public String author;        /**作者*/
        public String headUrl;       /**作者图片*/
        public int shareCount;       /**分享数*/
        public int replyCount;       /**回复数*/
        public int likeCount;        /**点赞数*/
        public boolean hasLike;      /**点赞标记*/
        public int deleteFlag;       /**删除标记*/
        public int topFlag;          /**置顶标记*/
        public int goodFlag;         /**精华标记*/
        public int hotFlag;          /**热门标记*/
        public int famousFlag;       /**是否名人*/
        public int isFocus;          /**是否关注*/
        public int auditStatus;      /**审核状态*/
        public long clubId;          /**圈子Id*/
        public String source;        /**信源*/
        public int jcobLevel;        /**JCOB级别*/
        public int msgType;          /**消息类型*/
        public String labels;  //玩法服务端下发标签列表(最多下发2个，只有一个显示一个，都显示“-”，都没有不显示)
        public List<FindContentImgBean> mediaOptionList; /**图片对象列表*/
        /**
         * view and vote are separate fields and stay null unless filled.
         */
        public MatchView view; /**观点（赛事信息）*/
        public TouPiaoDetailBean vote;//投票（比赛投票）
    }

    public static class MatchView extends BaseBean {
        /**
         * A long here, unlike the String matchId in FindContentViewBean, so values cannot be
         * copied between the two types without conversion.
         */
        public long matchId;            /**matchId*/
        public int matchType;           /**赛事类型*/
        public String matchLogo;        /**赛事logo*/
        public String leagueName;       /**联赛名字*/
        public String currRound;        /**比赛回合*/
        public String matchDateTime;    /**比赛时间*/
        public long hostTeamId;         /**主队Id*/
        public String hostTeamName;     /**主队名称*/
        public String hostTeamLogo;     /**主队logo*/
        public long awayTeamId;         /**客队Id*/
        public String awayTeamName;     /**客队名称*/
        public String awayTeamLogo;     /**客队logo*/
        public int fcst;                /**观点预测*/

        /**
         * Same mapping as FindContentViewBean.getShareInfo: fcst 3 gives the home team plus the
         * win suffix, 1 the draw text, 0 the away team plus the win suffix, and anything else an
         * empty string. A null team name is concatenated as the text null.
         */
        public String getShareInfo() {
            String shareinfo = "";
            if (fcst == 3) {
                shareinfo = hostTeamName + "胜";
            } else if (fcst == 1) {
                shareinfo = "平局";
            } else if (fcst == 0) {
                shareinfo = awayTeamName + "胜";
            }
            return shareinfo;
        }
    }

    /**
     * DataMapBean and PageBean are static nested and do not extend BaseBean, unlike the other
     * nested types here.
     */
    public static class DataMapBean {
        public int totalCount;
        public PageBean page;

        public static class PageBean {
            public int pageNo;        /**页码*/
            public int pageSize;      /**每页记录数*/
            public int totalPage;     /**总页数*/
            public List<String> list;
        }
    }
}
