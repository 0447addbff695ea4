/*
 * Holds a reward summary reply: dataMap carries a total record count and a page with its counters
 * and a list of strings.
 */
package com.cysabex.widget.find.domain.detail;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

public class TieZiQueryRewartSumBean extends BaseBean {

    public DataMapBean dataMap;

    public static class DataMapBean {
        public PageBean page;
        public int totalCount;        /**记录总数*/

        public static class PageBean {
            public int pageNo;        /**页码*/
            public int pageSize;      /**每页记录数*/
            public int totalPage;      /**总页数*/
            public List<String> list;
        }
    }
}
