/*
 * Holds one member's profile. snsMember carries identity, the focus flag and post, club, like and
 * view counters, and photoPath is a separate string beside it.
 */
package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;

public class FindSnsMemberBean extends BaseBean {

    public SnsMember snsMember;

    public String photoPath;

    /**
     * Static nested, so it can be built without an enclosing FindSnsMemberBean. Its int counters
     * default to 0 when not set.
     */
    public static class SnsMember extends BaseBean {
        public long memberId;           /**memberId*/
        public int famousFlag;          /**是否名人*/
        public String account;          /**帐户名*/
        public String logoUrl;          /**头像*/
        public String description;      /**个人说明*/
        public int fansCount;           /**粉丝数*/
        public int isFocus;             /**是否已经关注*/
        public int followTeamCount;     /**关注球队数*/
        public int followMemberCount;   /**关注会员数*/
        public int postCount;           /**贴子数量*/
        public int joinClubCount;       /**参加club数量*/
        public int postLikeCount;       /**收到会帖子赞数量*/
        public int postGoodCount;       /**收到的帖子精华数量*/
        public int viewCount;           /**观点数*/
        public int viewLikeCount;       /**观点赞*/
        public int viewGoodCount;       /**观点精华*/
        public int jcobLevel;           /**jcob等级*/
    }

}
