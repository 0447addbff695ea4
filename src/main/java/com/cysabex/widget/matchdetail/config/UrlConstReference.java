/*
 * Holds the score server's base address, read from AcpConfig on every call, and the slash-prefixed
 * request paths for the match list, the FT and BK match detail, events, statistics and text live.
 */
package com.cysabex.widget.matchdetail.config;

import com.acpbase.common.config.AcpConfig;

public class UrlConstReference {
	
	/**
	 * Not cached, so a change to AcpConfig.S_serverScoreURL shows up on the next call.
	 */
	public static String getServerUrl() {
		return AcpConfig.S_serverScoreURL;
	}
	
	public UrlConstReference() {
	}
	public static final String QUERY_MATCH_LIST				= "/matchcenter/zcMatchCenter.do";
	public static final String QUERY_MATCH_BY_ID_FT		    = "/matchcenter/getMatchById.do";
	public static final String QUERY_MATCH_BY_ID_BK		    = "/matchcenter/getBKMatchById.do";
	public static final String QUERY_MATCH_EVENT		    = "/info/queryMatchEvent.do";
	public static final String QUERY_MATCH_STATISTICS		= "/matchcenter/liveStat.do";
	public static final String QUERY_MATCH_LIVE_TEXT_FT	    = "/matchcenter/liveText.do";
}
