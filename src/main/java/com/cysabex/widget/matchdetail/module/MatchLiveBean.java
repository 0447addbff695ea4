/*
 * Wraps one page of live text, where each LivePageItem is a phrase with its time, types, text and
 * ids.
 */
package com.cysabex.widget.matchdetail.module;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

public class MatchLiveBean extends BaseBean{
	
	public LivePage livePage;

    public static class LivePage extends BaseBean{
        public int pageNo;
        public int totalPage;
        public int pageSize;
        public List<LivePageItem> list;
    }


    public static class LivePageItem extends BaseBean{
        public int phraseTime;
        public int eventType;
        public int phraseType;
        public int phrasesId;
        public String phraseText;
        public int eventId;
        
        @Override
        public boolean equals(Object o)
        {
        	// Equality needs a positive phrasesId on this item that matches the other's, so an
        	// item whose phrasesId is 0 or negative equals nothing, not even itself.
        	LivePageItem other = (LivePageItem)o;
        	return (phrasesId > 0) && (phrasesId == other.phrasesId);
        }
    }
	
}
