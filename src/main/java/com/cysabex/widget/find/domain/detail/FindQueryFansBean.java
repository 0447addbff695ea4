/*
 * Models a paged list of members who liked a post. snsMsg carries the page counters and a list,
 * and fansList is a second list of the same FindFansBean type.
 */
package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;

import java.util.ArrayList;

/*
 * 赞列表json的实体类
 */
public class FindQueryFansBean extends BaseBean {
    public SnsMsg snsMsg;

    public ArrayList<FindFansBean> fansList;

    public static class SnsMsg extends BaseBean {
        public int pageNo;                      /**page no*/

        public int totalPage;                   /**总页数*/
        public int pageSize;                    /**页记录数*/
        public ArrayList<FindFansBean> list;    /**当前页*/
    }

    /*
     * 赞列表
     */
    public static class FindFansBean extends BaseBean {
        public String title;            /**个人签名*/
        public String description;      /**个人描述*/
        public long memberId;           /**memberId*/
        public String account;          /**用户名*/
        public String logoUrl;          /**头像*/
        public int famousFlag;          /**名人标记*/
        public int jcobLevel;           /**JCOB级别*/
        public int isFocus;           /**是否关注*/

        /**
         * Returns title when StringTool.isNotNull accepts it, otherwise description, which may
         * itself be null.
         */
        public String getDescription() {
            String content = "";
            if (StringTool.isNotNull(title)) {
                content = title;
            } else {
                content = description;
            }
            return content;
        }
    }
}
