/*
 * Builds request URLs for a club-and-post social service: club pages, posts, replies, members,
 * follows, votes and reward queries. Most methods join AcpConfig.S_serverScoreURL with one of the
 * path constants, put the call's arguments into a HashMap, and return whatever
 * HttpParamTool.getResultUrl makes of the two. Two methods return the base URL and the parameter
 * map unjoined, for callers that send those fields apart from the URL string. Management page
 * links are made from AcpConfig.S_urlAicai by plain string concatenation. The login and
 * verification URLs use AcpConfig.S_fppBean.apiHost through HttpParamTool.getTTYQResultUrl, which
 * takes no parameter map. The class keeps no per-call state; its fields are path strings.
 */
package com.cysabex.widget.find.tool;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.http.HttpParamTool;

import java.util.HashMap;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public class FindUrlTool {

	/**
	 * Each path starts with '/' and is appended straight after a host prefix. A prefix that
	 * already ends in '/' would therefore yield '//' in the built URL.
	 */
	public final static String Find_barHome = "/sns/club/clubIndex.do";// 吧主页
	public final static String Find_barInfo = "/sns/club/clubInfo.do";// 吧信息
	/**
	 * getBarUi reads this constant. getHomeInfo reads Find_barHome instead.
	 */
	public final static String Find_barui = "/sns/club/clubJh.do";// 吧详情
	/**
	 * Holds the same path as Find_barHome, but getHomeInfo reads Find_barHome. Editing only one of
	 * the two constants leaves the other unchanged.
	 */
	public final static String Find_barjh = "/sns/club/clubIndex.do";// 吧详情
	public final static String Find_member = "/sns/club/queryMemberPage.do";// 成员列表
	/**
	 * Read by getMemberFocusURL, which sends focusType, focusId, type and matchType to this path.
	 */
	public final static String Find_memberFocus = "/sns/member/memberFocus.do";// 关注/解关注/取消关注
	public final static String Find_queryInterestMemberList = "/sns/member/queryInterestMemberList.do";// 查询感兴趣的人列表
	public final static String G_saveDescriptionUrl = "/sns/member/saveDescription.do";// 添加用户心情
	public final static String G_myContentUrl = "/sns/member/queryMsgByMemberId.do";// 我的主贴内容列表
	public final static String G_myViewUrl = "/sns/member/getViewPoint.do";// 我的观点信息
	public final static String G_homeContentUrl = "/sns/msg/queryFavorite.do";// 推荐好友内容列表
	public final static String G_focusTeamUrl = "/matchcenter/focusTeam.do";// 进入球赛推荐页面接口
	public final static String G_hdModuleUrl = "/support/clientHomePage.do";// 首页相关应用
	public final static String G_hotContentUrl = "/sns/hot/hotIndex.do";// 所有爆吧贴的内容列表
	public final static String G_hotLablesUrl = "/sns/hot/hotLables.do";// 热门标签
	public final static String G_barContentUrl = "/sns/club/querySnsClubMsg.do";// 某个标签所关联的贴吧内容列表
	public final static String G_barhomeContentUrl = "/sns/club/queryClubMsgInfo.do";// 某个标签所关联的吧主页内容列表
	/************************************************** 帖子详情 *************************************************/
	/**
	 * 静音处理页
	 */
	public final static String Find_slientPage = AcpConfig.S_urlAicai
			+ "/info/sns/toForbid.do?vt=5&clubId=";

	/**
	 * 审核页
	 */
	public final static String Find_checkPage = AcpConfig.S_urlAicai
			+ "/info/sns/toAudit.do?vt=5&clubId=";
	
	/**
	 * 聚合页
	 */
	public final static String Find_appregate_page=AcpConfig.S_urlAicai
	+ "/info/sns/toMgr.do";

	/**
	 * 增加点击数
	 */
	public final static String Find_addClickCount = "/sns/msg/addClickCount.do";// 增加点击数接口
	/**
	 * 查询热门
	 */
	public final static String Find_queryHot = "/sns/msg/queryHot.do";

	/**
	 * 加精/取消加精
	 */
	public final static String Find_replyToHot = "/sns/core/replyToHot.do";

	/**
	 * 删除热门
	 */
	public final static String Find_cutHotMsg = "/sns/core/cutHotMsg.do";

	/**
	 * 投票
	 */
	public final static String Find_vote = "/sns/core/vote.do";

	/**
	 * 根据用户id查询关注用户信息
	 */
	public final static String Find_querySnsMember = "/sns/member/querySnsMember.do";
	/**
	 * 查询名人
	 */
	public final static String Find_queryFamous = "/sns/member/queryFamous.do";

	/**
	 * 查询话题信息
	 */
	public final static String Find_queryThemeInfo = "/sns/msg/queryThemeInfo.do";

	/**
	 * 查询帖子状态
	 */
	public final static String Find_queryMsgStatus = "/sns/msg/queryMsgStatus.do";

	/**
	 * 查询用户信息
	 */
	public final static String Find_queryUserStatus = "/sns/msg/queryUserStatusByMsg.do";

	/**
	 * Read by getQuerySnsMemberStatusURL, which sends only watchId, although the path sits beside
	 * the message queries.
	 */
	public final static String Find_querySnsMemberStatus = "/sns/msg/querySnsMemberStatus.do";
	/**
	 * 分页查询回复
	 */
	public final static String Find_queryReplayPage = "/sns/msg/queryReplyPage.do";

	/**
	 * 切贴接口
	 */
	public final static String Find_cutPosts = "/sns/core/cutPosts.do";

	/**
	 * 置顶接口
	 */
	public final static String Find_topFlag = "/sns/core/topFlag.do";
	/**
	 * 加精接口
	 */
	public final static String Find_upGoodFlag = "/sns/core/upGoodFlag.do";

	/**
	 * 名人推荐接口
	 */
	public final static String Find_serviceDemand = "/sns/msg/serviceDemand.do";

	/**
	 * 关注贴吧\人\比赛的帖子
	 */
	public final static String Find_getFeedById = "/sns/member/getFeedById.do";

	/**
	 * 查询用户所拥有的俱乐部
	 */
	public final static String Find_queryUserClub = "/sns/core/queryUserClub.do";

	/**
	 * 点赞
	 */
	public final static String Find_laudMsg = "/sns/core/laudMsg.do";

	/**
	 * 获取增加点击数的接口url
	 * 
	 * @return
	 */
	public static String getAddClickCount(long msgId) {
		// S_serverScoreURL is read on every call, so a host change in AcpConfig reaches the next
		// URL built here. The S_urlAicai page constants, by contrast, are fixed once when this
		// class is initialized.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_addClickCount;

		// HashMap keeps no insertion order, so the order of the put calls below says nothing about
		// how the map iterates. This holds for every parameter map in this class.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		// The URL is returned exactly as HttpParamTool builds it. Nothing in this method checks or
		// escapes msgId.
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取查询热门帖子列表的接口url
	 * 
	 * @return
	 */
	public static String getQueryHotURL(int focusType) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryHot;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("focusType", focusType);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取加精接口url
	 * 
	 * @return
	 */
	public static String getReplayToHot(long msgId, int operationType) {
		// Any int passes through as operationType. Only 1 and 2 carry a meaning in the comment
		// below; other values reach the server unchecked.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_replyToHot;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);// 帖子id
		params.put("operationType", operationType);// 1:加精 2:取消加精
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取热门帖子替换接口url
	 * 
	 * @return
	 */
	public static String getCutHotMsgURL(long msgId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_cutHotMsg;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);// 帖子id
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取投票结果接口url
	 * 
	 * @return
	 */
	public static String getVoteURL(long msgId, int voteId, String voteOptionStr) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_vote;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		// voteId is an int while msgId is a long. voteOptionStr is stored as given, including
		// null, because HashMap accepts null values.
		params.put("voteId", voteId);// singlet(投票),memo(备注)
		params.put("voteOptionStr", voteOptionStr);// singlet(投票),memo(备注)
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取关注贴贴吧热帖的名人列表
	 * 
	 * @return
	 */
	public static String getQueryFamousURL(int pn, int ps) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryFamous;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pn);
		params.put("ps", ps);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取发现首页名人推荐的url
	 * 
	 * @return
	 */
	public static String getFindHomeRecommendURL() {
		// Both parameters are fixed, so every call yields the same URL for a given
		// S_serverScoreURL.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_serviceDemand;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("customType", 42);// 获取名人推荐
		params.put("operationType", 1);// 获取名人推荐
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * These constants sit between methods. Their position does not matter, because the methods
	 * read static final String constants that are fixed before any call runs.
	 */
	public final static String Find_editIntroduction = "/sns/core/modifyClubInfo.do";// 修改贴吧信息

	/**
	 * Used only by getPushReplyURLAndParamMap, which hands the path back unjoined rather than
	 * passing it through HttpParamTool.
	 */
	public final static String Find_pushReply = "/sns/core/pushReply.do";// 发表回复

	public final static String Find_savePost = "/sns/core/savePost.do";
	/**
	 * 切帖
	 * 
	 * @return
	 */
	public static String getCutPostsURL(String foulType, long msgId) {
		// foulType is a free String with no check here; whatever the caller passes, including
		// null, goes into the map.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_cutPosts;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("foulType", foulType);
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 置顶
	 * 
	 * @return
	 */
	public static String getTopFlagURL(int operationType, long msgId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_topFlag;

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the same 1/2 operationType convention as getUpGoodFlag and getReplayToHot, but each
		// of the three sends it to a different path.
		params.put("operationType", operationType);// 1置顶 2取消
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 加精
	 * 
	 * @return
	 */
	public static String getUpGoodFlag(int operationType, long msgId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_upGoodFlag;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("operationType", operationType);// 1加精 2取消
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 分页查询回复url
	 * 
	 * @return
	 */
	public static String getQueryReplayPageURL(int pn, int ps, long msgId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryReplayPage;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pn);
		params.put("ps", ps);
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 查询帖子状态
	 * 
	 * @return
	 */
	public static String getQueryMsgStatusURL(long msgId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryMsgStatus;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 根据吧id和帖子id查询用户状态
	 * 
	 * @return
	 */
	public static String getQueryUserStatusByMsgURL(long clubId, long msgId) {
		// Takes clubId first and msgId second, while getQueryThemeInfoURL takes them in the
		// reverse order. Both parameters are long, so swapped arguments still compile and produce
		// a URL with the two values crossed.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryUserStatus;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("msgId", msgId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 查询话题信息
	 * 
	 * @return
	 */
	public static String getQueryThemeInfoURL(long msgId, long clubId) {
		// Parameter order is msgId then clubId, the opposite of getQueryUserStatusByMsgURL.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryThemeInfo;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("clubId", clubId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 根据用户id查询关注用户信息
	 * 
	 * @return
	 */
	public static String getQuerySnsMemberURL(long watchId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_querySnsMember;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 分页查询粉丝信息列表
	 */
	public final static String Find_queryFansList = "/sns/member/queryFansList.do";

	/**
	 * 分页查询粉丝信息列表的接口url
	 * 
	 * @param pn
	 * @param ps
	 * @param watchId
	 * @return
	 */
	public static String getQueryFansListURL(int pn, int ps, long watchId) {
		// Puts the same three keys as getQueryFocusMemberListURL; only the path differs.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryFansList;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		params.put("pn", pn);
		params.put("ps", ps);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 分页查询关注信息列表接口
	 */
	public final static String Find_queryFocusMemberList = "/sns/member/queryFocusMemberList.do";

	/**
	 * 将所有关注的人排序查询
	 * 
	 * @return
	 */
	public static String getQueryFocusMemberListURL(int pn, int ps, long watchId) {
		// Same keys and values as getQueryFansListURL, but aimed at Find_queryFocusMemberList.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryFocusMemberList;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		params.put("pn", pn);
		params.put("ps", ps);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 关注/解关注/取消关注url
	 * 
	 * @return
	 */
	public static String getMemberFocusURL(int focusType, long focusId,
			int type, int matchType) {
		// All four values are sent as given. The codes noted in the comments below are not
		// enforced, so an out-of-range int goes straight to the server.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_memberFocus;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("focusType", focusType);// 1:关注 2:取消关注
		params.put("focusId", focusId);
		params.put("type", type);// type 8:关注了我的人 0:所有关注的人
		params.put("matchType", matchType);// 查询判断是否显示关注了我的(点击关注了我的matchType为为1，其余都为0)
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 关注贴吧\人\比赛的帖子url
	 * 
	 * @return
	 */
	public static String getGetFeedByIdURL(int pn, int ps, long watchId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_getFeedById;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		params.put("pn", pn);
		params.put("ps", ps);
		// showFlag is fixed at 0, so this method cannot request the other showFlag values named in
		// the comment beside it.
		params.put("showFlag", 0);// 贴吧时为0;人时为1;比赛时为2
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取查询用户所拥有俱乐部信息的接口
	 * 
	 * @return
	 */
	public static String getQueryUserClubURL() {
		// No parameters are put. The URL therefore carries only the base plus whatever
		// getResultUrl adds by itself.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryUserClub;

		HashMap<String, Object> params = new HashMap<String, Object>();
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取点赞信息的接口
	 * 
	 * @return
	 */
	public static String getLaudMsgURL(long msgId, boolean likeFlag) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_laudMsg;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		// likeFlag is stored as a boxed Boolean. How it appears in the URL is decided by
		// HttpParamTool.
		params.put("likeFlag", likeFlag);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 排序自己所加入俱乐部的url
	 */
	public final static String Find_mybarOrder = "/sns/member/clubOrderBy.do";

	public final static String Find_interestBar = "/sns/member/queryInterestClub.do";// 感兴趣的吧创建推荐列表

	public final static String Bar_exit = "/sns/core/clubOut.do";// 退吧接口

	public final static String BarJoinUrl = "/sns/core/joinClub.do";// 加入吧接口

	public final static String Find_topicMsgs_url = "/sns/topic/queryTopicMsg.do";// 查询话题详情

	public final static String Find_topics_url = "/sns/topic/queryTopics.do";// 查询话题列表

	/**
	 * Read by getCheckUserClubURL, which sends only clubId.
	 */
	public final static String Find_checkUserClub = "/sns/core/checkUserClub.do";// 查询用户是否有权限发表参加竞猜的主楼

	// 竞猜
	static String QueryRewardSum = "/sns/msg/queryPostReward.do";
	/**
	 * QueryRewardSum, postReward and queryJcobWallet are static but not final. Any class in this
	 * package can reassign them, which changes the URLs that getRewardSumUrl, finishDashang and
	 * queryJcobWallet build.
	 */
	static String postReward = "/sns/msg/postReward.do";

	/**
	 * 查询钱包信息
	 */
	static String queryJcobWallet = "/sns/member/queryJcobWallet.do";

	/**
	 * 获取验证信息接口（未绑定手机号的）
	 */
	private final static String virifyMessageHasNotPhoneUrl = "/api/uc/app/modify/verifyPhone/sendMessage";

	/**
	 * 获取验证信息接口（绑定手机号的）
	 */
	private final static String virifyMessageHasPhoneUrl = "/api/uc/app/expertApply/sendVerifyCode";

	/**
	 * 线上登录接口
	 */
	private final static String ttyqLogUrl = "/api/app/login";

	/**
	 * 身份验证信息提交
	 */
	private final static String commitVerifyInfoUrl = "/api/uc/app/modify/userInfoComplete";

	/**
	 * 我的打赏列表
	 */
	private final static String rewardsListURL = "/sns/msg/rewards.do";

	/**
	 * 获取发表回复的接口url和参数
	 * 
	 * @param msgId
	 * @param content
	 * @param type
	 * @return
	 */
	public static HashMap<String, Object> getPushReplyURLAndParamMap(long msgId, String content,
			int type) {
		// The result has exactly two entries: "baseUrl", holding a String, and "params", holding
		// the parameter HashMap. Callers must read these keys and cast, because the values are
		// typed Object. content stays in params and is never joined into a URL here.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String baseUrl = AcpConfig.S_serverScoreURL + Find_pushReply;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("content", content);
		params.put("type", type);
		map.put("baseUrl", baseUrl);
		map.put("params", params);
		return map;
	}

	/**
	 * 发表
	 * 
	 * @return
	 */
	public static HashMap<String, Object> getFaTieURLAndParamMap(long clubId,
			String title, String content, String position, int type,
			String vote) {
		// Same "baseUrl"/"params" shape as getPushReplyURLAndParamMap, with six fields in params.
		// Null title, content, position or vote values are kept in the map as null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String baseUrl = AcpConfig.S_serverScoreURL + Find_savePost;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("title", title);
		params.put("content", content);
		params.put("position", position);
		params.put("type", type);
		params.put("vote", vote);
		map.put("baseUrl", baseUrl);
		map.put("params", params);
		return map;
	}

	/**
	 * 验证权限
	 * 
	 * @param clubId
	 * @return
	 */
	public static String getCheckUserClubURL(long clubId) {
		// Sends only clubId. The permission decision is made by the server's reply, not by this
		// code.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_checkUserClub;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取吧信息的url
	 * 
	 * @param barId
	 * @return
	 */
	public static String getBarInfo(long barId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_barInfo;

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The argument is named barId, but it is sent under the key "clubId", as in the other club
		// calls.
		params.put("clubId", barId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 加入吧的url
	 * 
	 * @return
	 */
	public static String getJoinUrl(long clubId) {
		// The map is built before the base URL here, unlike the other methods. This order has no
		// effect, since neither step reads the other.
		HashMap<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("clubId", clubId);

		String baseUrl = AcpConfig.S_serverScoreURL + BarJoinUrl;
		return HttpParamTool.getResultUrl(baseUrl, urlMap);
	}

	/**
	 * 退吧的Url
	 * 
	 * @param clubId
	 * @return
	 */
	public static String getExitBarUrl(long clubId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Bar_exit;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 取得吧子的主页
	 * 
	 * @return
	 */
	public static String getHomeInfo(long clubId, int pn, int ps) {
		// Reads Find_barHome, which has the same path as Find_barjh. The club id and the two
		// paging values all travel as parameters.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_barHome;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("pn", pn);
		params.put("ps", ps);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 取得吧子详情
	 * 
	 * @return
	 */
	public static String getBarUi(int pn, int ps) {
		// Sends no clubId, only the two paging values, to Find_barui.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_barui;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pn);
		params.put("ps", ps);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 成员列表
	 * 
	 * @return
	 */
	public static String getMember(int pn, int ps, long clubId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_member;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pn", pn);
		params.put("ps", ps);
		params.put("clubId", clubId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 将我的吧排序
	 * 
	 * @return
	 */
	public static String orderMyBar(String clubList) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_mybarOrder;

		HashMap<String, Object> params = new HashMap<String, Object>();
		// clubList is a single String passed unchanged. Its layout is decided by the caller, not
		// here.
		params.put("clubList", clubList);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 感兴趣的吧创建推荐
	 * 
	 * @return
	 */
	public static String interestBar(long watchId) {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_interestBar;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 获取推荐的吧
	 * 
	 * @return
	 */
	public static String getAllBar() {
		// Find_AllBar is declared below this method. A static field referenced inside a method
		// body is legal in any declaration order.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_AllBar;

		HashMap<String, Object> params = new HashMap<String, Object>();
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	public final static String Find_AllBar = "/sns/club/allClub.do";// 获取推荐的吧


	/**
	 * 获取所有的吧
	 */
	public final static String Find_All_Bar = "/sns/club/allSnsclub.do";// 获取所有吧
	
	/**
	 * Find_All_Bar differs from Find_AllBar only by an underscore, yet it names a different path.
	 * getAllBars and getAllBar are easy to confuse for the same reason.
	 */
	public static String getAllBars() {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_All_Bar;
		HashMap<String, Object> params = new HashMap<String, Object>();
		return HttpParamTool.getResultUrl(baseUrl, params);
	}
	
	public static String getMyBarUrl(long watchId) {
		// getMyBarUrl and getOtherBarUrl both use Find_MyBar and put only watchId. For the same
		// watchId they return identical URLs.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_MyBar;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	public final static String Find_MyBar = "/sns/member/queryClubByMember.do";// 我贴过的吧


	/**
	 * 查询他人所拥有的吧
	 * 
	 * @return
	 */
	public static String getOtherBarUrl(long watchId) {
		// Identical in path and parameters to getMyBarUrl. Whether the result concerns another
		// user depends only on the watchId passed.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_MyBar;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * Puts no parameters, so any selection must come from what getResultUrl adds itself.
	 */
	public static String getQueryInterestMemberList() {
		String baseUrl = AcpConfig.S_serverScoreURL + Find_queryInterestMemberList;

		HashMap<String, Object> params = new HashMap<String, Object>();
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	public static String getQuerySnsMemberStatusURL(long watchId) {
		// Sends watchId to Find_querySnsMemberStatus.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_querySnsMemberStatus;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("watchId", watchId);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	/**
	 * 修改吧详情的URL
	 * 
	 * @param clubId
	 * @param introduction
	 * @return
	 */
	public static String getBarIntroduction(long clubId, String introduction) {
		// introduction is free text stored unchanged. Any encoding for the URL is left to
		// HttpParamTool.
		String baseUrl = AcpConfig.S_serverScoreURL + Find_editIntroduction;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("clubId", clubId);
		params.put("introduction", introduction);
		return HttpParamTool.getResultUrl(baseUrl, params);
	}

	


	/**
	 * 获取静音页的url
	 * 
	 * @return
	 */
	public static String getSlientPage(long clubId) {
		// Find_slientPage already ends in "clubId=", so the id is appended directly. For example,
		// clubId 15 gives S_urlAicai + "/info/sns/toForbid.do?vt=5&clubId=15".
		String baseUrl = Find_slientPage + clubId;
		return baseUrl;
	}

	/**
	 * 获取审核页的url
	 * 
	 * @return
	 */
	public static String getCheckPage(long clubId) {
		// Works like getSlientPage on Find_checkPage. For example, clubId 7 yields a URL ending in
		// "toAudit.do?vt=5&clubId=7".
		String baseUrl = Find_checkPage + clubId;
		return baseUrl;
	}
	/**
	 * 获取聚合页的url
	 * @return
	 */
	public static String getAppgegatePageURL(int aggregateType,long msgId){
		// Find_appregate_page has no '?', so the whole query string is written here. For example,
		// aggregateType 2 and msgId 100 yield "...toMgr.do?vt=5&type=2&msgId=100". Only numbers
		// are inserted, and HttpParamTool is not involved.
		String baseUrl= Find_appregate_page+"?vt=5&type="+aggregateType+"&msgId="+msgId;
		return baseUrl;
	}



	public static String getLoginUrl() {
		// Uses S_fppBean.apiHost instead of S_serverScoreURL, so these account endpoints can live
		// on a different host. getTTYQResultUrl receives the full URL with no parameter map.
		String ttyqBaseUrl = AcpConfig.S_fppBean.apiHost + ttyqLogUrl;
		return HttpParamTool.getTTYQResultUrl(ttyqBaseUrl);
	}

	public static String SendVerifyMessageHasPhoneUrl() {
		// The has-phone and has-not-phone methods differ only in the private path they read.
		// Swapping the two constants silently swaps the behaviour.
		String url = AcpConfig.S_fppBean.apiHost + virifyMessageHasPhoneUrl;
		return HttpParamTool.getTTYQResultUrl(url);
	}

	public static String SendVerifyMessageHasNotPhoneUrl() {
		String url = AcpConfig.S_fppBean.apiHost + virifyMessageHasNotPhoneUrl;
		return HttpParamTool.getTTYQResultUrl(url);
	}

	public static String commitVerifyInfoUrl() {
		// The method and the private field share the name commitVerifyInfoUrl. Java keeps fields
		// and methods apart, so this expression reads the String field, not the method.
		String url = AcpConfig.S_fppBean.apiHost + commitVerifyInfoUrl;
		return HttpParamTool.getTTYQResultUrl(url);
	}


	/*********************** 竞猜 ****************************/
	/**
	 * 竞猜总结果
	 * 
	 * @return
	 */
	public static String getRewardSumUrl(long msgId) {
		// Only msgId varies between calls. pn is always 1 and ps always 10, so this URL never asks
		// for any other values of those two.
		HashMap<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("msgId", msgId);
		urlMap.put("pn", 1);
		urlMap.put("ps", 10);
		String baseUrl = AcpConfig.S_serverScoreURL + QueryRewardSum;
		return HttpParamTool.getResultUrl(baseUrl, urlMap);
	}

	/**
	 * 完成竞猜或赏
	 * 
	 * @param msgId
	 * @param receiveId
	 * @param rewardAmount
	 * @param msgType
	 *            :1竞彩，2实彩
	 * @return
	 */
	public static String finishDashang(long msgId, long receiveId,
			long rewardAmount, int msgType) {
		// rewardAmount is a long, and all four values go to postReward unchecked. The javadoc
		// gives the meaning of msgType 1 and 2.
		HashMap<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("msgId", msgId);
		urlMap.put("receiveId", receiveId);
		urlMap.put("rewardAmount", rewardAmount);
		urlMap.put("msgType", msgType);
		String baseUrl = AcpConfig.S_serverScoreURL + postReward;
		return HttpParamTool.getResultUrl(baseUrl, urlMap);
	}

	/**
	 * 查询钱包信息
	 * 
	 * @return
	 */
	public static String queryJcobWallet() {
		// An empty map is passed, so the wallet query carries no parameters of its own. The
		// reference to queryJcobWallet here resolves to the package-private String field, not to
		// this method.
		HashMap<String, Object> urlMap = new HashMap<String, Object>();
		String baseUrl = AcpConfig.S_serverScoreURL + queryJcobWallet;
		return HttpParamTool.getResultUrl(baseUrl, urlMap);
	}

	/**
	 * 获取悬赏列表
	 * 
	 * @return
	 */
	public static String getRewardsUrl(long msgId, int pn) {
		// ps is fixed at 10 while pn comes from the caller.
		HashMap<String, Object> urlMap = new HashMap<String, Object>();
		urlMap.put("msgId", msgId);
		urlMap.put("ps", 10);
		urlMap.put("pn", pn);
		String url = AcpConfig.S_serverScoreURL + rewardsListURL;
		return HttpParamTool.getResultUrl(url, urlMap);
	}
}
