/*
 * Models a paged reply list for a post. replyPage holds the page counters and two lists of
 * ReplayItemBean, list and dataList. Each reply carries its author, counters, media list and a
 * nested SecondRepalyItemBean in msg, which has its own media list and a showFlag for the delete
 * control.
 */
package com.cysabex.widget.find.domain.detail;

import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * replyPage is the only top-level field. The other types are static nested, so they can be built
 * without an enclosing instance.
 */
public class FindReplayBean extends BaseBean {

    public ReplyPage replyPage;

    /*
     * 回复列表
     */
    public static class ReplyPage extends BaseBean {
        public int pageNo;                      /**page no*/

        public int totalPage;                   /**总页数*/
        public int pageSize;                    /**页记录数*/
        public ArrayList<ReplayItemBean> list;    /**当前页*/
        public ArrayList<ReplayItemBean> dataList;    /**当前页*/

    }

    /*
     * 帖子item
     */
    public static class ReplayItemBean extends BaseBean {
        public long id;                         /**帖子id*/
        public long memberId;                   /**memberId*/
        public String author;                   /**作者名称*/
        public String title;                    /**标题*/
        public String publishTime;              /**发布时间*/
        public String content;                  /**帖子内容*/
        public String headUrl;                  /**头像地址*/
        public String authorStatus;             /**用户认证状态*/
        public int shareCount;                  /**分享数*/
        public int likeCount;                   /**点赞数*/
        public boolean hasLike;                 /**是否已点赞*/
        public int viewFlag;
        public List<FindContentImgBean> mediaOptionList;//促使化信息列表
        /**
         * Holds one SecondRepalyItemBean, not a list.
         */
        public SecondRepalyItemBean msg;                 /**帖子内容*/

        public int jcobLevel;//是否名嘴

        public int famousFlag;//是否明人
    }

    /*
     * 二级回复列表
     */
    public static class SecondRepalyItemBean extends BaseBean {
        public long id;                    /**帖子id*/
        public long memberId;              /**memberId*/
        public String author;            /**作者名称*/
        public String publishTime;       /**发布时间*/
        public String content;           /**回复内容*/
        public int showFlag;             /**显示删除标记*/  //0:不显示 1:显示
        public List<FindContentImgBean> mediaOptionList;//促使化信息列表
    }

}
