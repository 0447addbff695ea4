/*
 * Holds a paged list of reward givers. ro carries the response code and message. resp carries the
 * page counters and ListBean entries, each with member, follow flag, level and amount as text.
 */
package com.cysabex.widget.find.domain.detail;

import java.util.List;

public class FindRewardsListBean {

    public RoBean ro;
    public RespBean resp;

    public static class RoBean {
        /**
         * respCode : 0
         * respMesg : successecd
         */

        public String respCode;
        public String respMesg;
    }

    public static class RespBean {

        public int pageNo;
        public int totalPage;
        public int pageSize;
        public List<ListBean> list;

        public static class ListBean {

            public int memberId;
            public String account;
            public String headUrl;
            public int followed;
            public int jcobLevel;
            public String amount;
        }
    }
}
