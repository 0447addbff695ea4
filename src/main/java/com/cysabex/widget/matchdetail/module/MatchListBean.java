/*
 * Wraps one page of matches: matchPage gives page number, page count and size, with that page's
 * MatchItem entries in list.
 */
package com.cysabex.widget.matchdetail.module;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

public class MatchListBean extends BaseBean{
	
	public MatchPage matchPage;

    public static class MatchPage extends BaseBean{
        public int pageNo;
        public int totalPage;
        public int pageSize;
        public List<MatchItem> list;
    }
	
}
