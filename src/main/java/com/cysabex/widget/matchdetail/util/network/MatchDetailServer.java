/*
 * Request methods for match data. Each passes its arguments as name/value pairs to a BaseServer
 * send method, and resultCode comes back unchanged with the response so the caller can tell
 * replies apart. The match id goes out under a different name per request: matchId, matchBetId or
 * betId. Only getMatchEvent uses sendReqWithParser, parsing its reply with a new MatchEventParser;
 * the others use sendReq.
 */
package com.cysabex.widget.matchdetail.util.network;

import android.content.Context;

import com.cysabex.widget.matchdetail.config.UrlConstReference;
import com.cysabex.widget.matchdetail.util.parser.MatchEventParser;

public class MatchDetailServer extends BaseServer{

	public MatchDetailServer(Context context) {
		super(context);
	}
	
	/**
	 * 获取赛事列表数据（请求http）
	 */
	public void getMatchList(int pageNum,int pageSize,String statusType,String match_type,int resultCode){
		// statusType and match_type are passed on as strings, and match_type is sent as gameId.
		sendReq(UrlConstReference.QUERY_MATCH_LIST, resultCode,
				"pn",pageNum,"ps",pageSize,"statusType",statusType,"gameId",match_type);
	}

	/**
	 * 获取足球赛事详情（请求http）
	 */
	public void getMatchIntelFT(long matchId,int resultCode){
		sendReq(UrlConstReference.QUERY_MATCH_BY_ID_FT,resultCode,"matchId",matchId);
	}
	/**
	 * 获取篮球赛事详情（请求http）
	 */
	public void getMatchIntelBK(long matchId,int resultCode){
		sendReq(UrlConstReference.QUERY_MATCH_BY_ID_BK,resultCode,"matchId",matchId);
	}
	/**
	 * 获取赛事事件（请求http）
	 */
	public void getMatchEvent(long matchId,int resultCode){
		sendReqWithParser(UrlConstReference.QUERY_MATCH_EVENT, new MatchEventParser(), resultCode, "matchBetId",matchId);
	}
	/**
	 * 获取赛事数据（请求http）
	 */
	public void getMatchStatisticFT(long matchId,int resultCode){
		sendReq(UrlConstReference.QUERY_MATCH_STATISTICS,resultCode,"betId",matchId);
	}
	/**
	 * 获取赛事实况（请求http）
	 */
	public void getMatchLiveTextFT(int pageNum,int pageSize,long matchId,int type,int resultCode){
		sendReq(UrlConstReference.QUERY_MATCH_LIVE_TEXT_FT,resultCode,"pn",pageNum,"ps",pageSize,"betId",matchId,"textType",type);
	}

}
