/*
 * Bundles request parameters for a paged list, by default page 1 with 20 items per page. It
 * implements Serializable, and each constructor fills only its own fields.
 */
package com.cysabex.widget.find.domain.content;

import java.io.Serializable;

public class FindParamBean implements Serializable {
    /**
     * A fixed id keeps serialized instances readable after the class is recompiled, as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 6680910912004299486L;

    public int pageType = 0;// 标题类型, 0:默认；1：整全管理话题页话题发帖列表
    public int pn = 1;      // 上传的页数
    public int ps = 20;     // 上传每页数据
    public String title;
    public long memberId;
    public String content; //追回内容,存放序列化的createtime
    public long clubId;

    public String receiveAction; // 监听器
    public int rule; //过滤帖子的状态
    public int focusType; //关注类型 1 关注，2 取消关注

    /**
     * Fields not passed in keep their defaults, for example pn 1, ps 20 and pageType as given.
     */
    public FindParamBean(int pageType, String receiveAction) {
        this.pageType = pageType;
        this.receiveAction = receiveAction;
    }

    public FindParamBean(int pageType, String title, long memberId) {
        this.pageType = pageType;
        this.title = title;
        this.memberId = memberId;
    }

    public FindParamBean() {
    }

}
