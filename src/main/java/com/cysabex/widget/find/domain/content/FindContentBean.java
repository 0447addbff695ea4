/*
 * Models one post or topic in a content list and works out how it is shown. resetStyleType reads
 * msgType together with the vote, the match view or the image list, sets styleType to a G_style
 * value and may raise textShowSize; it hands the image case to setStyleTypeByImgCount.
 * getCornerText and getStatusText each turn flag fields into at most one label.
 */
package com.cysabex.widget.find.domain.content;

import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;

public class FindContentBean extends BaseBean { //发现-外部群组专门封装的类

    public static final String G_status_check_ing = "审核中";
    public static final String G_status_check_fail = "审核未通过";
    public static final String G_corner_jh = "精华";
    public static final String G_corner_hot = "热";
    public static final String G_corner_zd = "置顶";
    /**
     * 只有文字的帖子
     */
    public static final int G_style_tiezi_no_img = 1;
    /**
     * 带有一张图片的帖子
     */
    public static final int G_style_tiezi_one_img = G_style_tiezi_no_img + 1;
    /**
     * 带有多张图片的帖子
     */
    public static final int G_style_tiezi_multi_img = G_style_tiezi_no_img + 2;
    /**
     * 足球观点
     */
    public static final int G_style_guandian_zq = G_style_tiezi_no_img + 3;
    /**
     * 篮球观点
     */
    public static final int G_style_guandian_lq = G_style_tiezi_no_img + 4;
    /**
     * 投票帖子
     */
    public static final int G_style_tiezi_toupiao = G_style_tiezi_no_img + 5;

    public long id;//话题或帖子id
    public String title;//标题
    public String content;//内容
    public String publishTime;//发布时间
    public long memberId;//发布人ID
    public String author;//发布人名称
    public String headUrl;//头像
    public int shareCount;//分享数
    public int replyCount;//回复数
    public int likeCount;//点赞数
    public boolean hasLike;//是否已经点过赞
    public int deleteFlag;//删除标记：0:正常 1:已删除
    public int isFocus;//是否关注
    public int topFlag;//置顶标记
    public int zdCornerFlag = 0;//置顶角标显示标记：0:都不显示 1:都显示
    public int goodFlag;//精华标记
    public int hotFlag;//热门标记
    public int famousFlag;//是否明人
    public int msgType;//帖子类型: 0默认 1 足彩 2竞彩 3 篮彩 4 当日精选 5 启示录
    public int auditStatus;//审核状态: 0审核中 2拒绝
    public ArrayList<FindContentImgBean> thumbnailMediaOptionList;//帖子、话题媒体信息（缩略图列表），最多1张
    public ArrayList<FindContentImgBean> mediaOptionList;//促使化信息列表
    public String source;
    /**
     * 帖子在列表中的类型
     *  1代表用户圈子列表，2代表幕后圈子列表，3代表推荐圈子列表，4 代表活动推荐列表（已废弃，已作为标记），5 代表发帖列表
     */
    public int listType;
    public int position;	//在列表中的位置
    public int styleType;//帖子的样式类型 ，1只有文字的帖子，2 带有一张图片的帖子，3带有多张图片的帖子 ，4 足球观点  5篮球观点, 6投票帖子
    public long clubId;

    /**
     * Defaults to 40. resetStyleType and setStyleTypeByImgCount raise it to 70 * 2 = 140 for
     * text-only posts and for posts with a match view.
     */
    public int textShowSize = 40;//帖子内容显示长度,用于在不同地方
    public TouPiaoDetailBean vote;
    public FindContentViewBean view;
    public Rewards rewards;//观点打赏
    /**
     * ACP圈子-JCOB对会员的号码等级:0-无，1:jcob级别1，2：jcob级别二 3：jcob级别三
     */
    public int jcobLevel;

    /**
     * 置顶>>>精华>>>热门
     */
    public String getCornerText() {
        // Top wins only when zdCornerFlag is also 1. For example, topFlag 1, goodFlag 1 and
        // zdCornerFlag 0 yields G_corner_jh. With no flag set the result stays null.
        String cornertext = null;
        if (zdCornerFlag == 1 && topFlag == 1) {
            cornertext = G_corner_zd;
        } else if (goodFlag == 1) {
            cornertext = G_corner_jh;
        } else if (hotFlag == 1) {
            cornertext = G_corner_hot;
        }
        return cornertext;
    }

    public String getStatusText() {
        // An auditStatus other than 0 or 2, for example 1, returns the empty string, not null.
        String statusText = "";
        if (auditStatus == 0) {
            statusText = G_status_check_ing;
        } else if (auditStatus == 2) {
            statusText = G_status_check_fail;
        }
        return statusText;
    }


    public boolean resetStyleType() {
        // True means styleType was set. False means styleType was left as it was.
        boolean hasSize = false;
        // A vote wins over images: msgType 1 with a non-null vote becomes G_style_tiezi_toupiao (1
        // + 5 = 6) and skips the image count.
        if (msgType == 1 && vote != null) {
            hasSize = true;
            styleType = G_style_tiezi_toupiao;
        } else if (msgType == 1 || msgType == 3) {
            setStyleTypeByImgCount();
            hasSize = true;
        } else if (msgType == 2 && view != null) {
            // Set before matchType is checked, so the value of 140 stays even when the method then
            // returns false.
            textShowSize = 70 * 2;
            if (view.matchType == 1) {//足球赛事
                styleType = G_style_guandian_zq;
                hasSize = true;
            } else if (view.matchType == 2) {//篮球赛事
                styleType = G_style_guandian_lq;
                hasSize = true;
            }
        }
        return hasSize;
    }

    /**
     * 根据帖子携带图片数量设置帖子样式
     */
    public void setStyleTypeByImgCount() {
        // A null list and an empty list both give G_style_tiezi_no_img, but only the empty list
        // raises textShowSize to 140.
        if (mediaOptionList != null) {
            if (mediaOptionList.size() == 0) {
                styleType = G_style_tiezi_no_img;
                textShowSize = 70 * 2;
            } else if (mediaOptionList.size() == 1) {
                styleType = G_style_tiezi_one_img;
            } else if (mediaOptionList.size() > 1) {
                styleType = G_style_tiezi_multi_img;
            }
        } else {
            styleType = G_style_tiezi_no_img;
        }
    }

    /**
     * 打赏用的实体类
     */
    public class Rewards extends BaseBean {
        public int type;          //1：文字 2：图片 3：ACP币
        public int total;         //合计数量
        public String showNote;   //显示文案
    }

}
