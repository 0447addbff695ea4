/*
 * Routes each request by its path to a handler and wraps the result for the client. Paths under
 * /sns/msg/detail/ and the /info/sns pages get HTML, the match-event query gets XML, every other
 * known path gets JSON, and an unknown path gives null. Each JSON answer carries an "ro" object
 * whose respCode is "0000" on success. Handlers find the caller through r.viewer in StubState's
 * member map; a watchId of 0 or none means the caller. Handlers read and change the shared
 * StubState directly, and lists are split into pages from the pn and ps parameters.
 */
package com.cysabex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cysabex.stub.FindStubServer.Part;
import com.cysabex.stub.FindStubServer.Req;
import com.cysabex.stub.FindStubServer.Resp;
import com.cysabex.stub.StubState.Club;
import com.cysabex.stub.StubState.ClubMember;
import com.cysabex.stub.StubState.Img;
import com.cysabex.stub.StubState.Match;
import com.cysabex.stub.StubState.Member;
import com.cysabex.stub.StubState.Msg;
import com.cysabex.stub.StubState.Option;
import com.cysabex.stub.StubState.Reward;
import com.cysabex.stub.StubState.Team;
import com.cysabex.stub.StubState.Vote;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The endpoints of the stand-in server (see FindStubServer): each reads the request, changes or
 * reads StubState and answers. Called under the state lock.
 */
final class StubApi {

	private static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final String OK = "0000";

	private final StubState s;
	private final SecureRandom random = new SecureRandom();

	StubApi(StubState s) {
		this.s = s;
	}

	Resp handle(Req r, long now) {
		String p = r.path;
		if (p.startsWith("/sns/msg/detail/")) {
			return postPage(r, p.substring("/sns/msg/detail/".length()), now);
		}
		switch (p) {
		// ---- sign-in service
		case "/api/app/login":
			return json(login(r));
		case "/api/uc/app/modify/verifyPhone/sendMessage":
			return json(sendCode(r, false));
		case "/api/uc/app/expertApply/sendVerifyCode":
			return json(sendCode(r, true));
		case "/api/uc/app/modify/userInfoComplete":
			return json(userInfoComplete(r));
		// ---- clubs
		case "/sns/club/clubIndex.do":
			return json(clubIndex(r, now));
		case "/sns/club/clubInfo.do":
			return json(clubInfo(r, now));
		case "/sns/club/clubJh.do":
			return json(clubJh(r, now));
		case "/sns/club/queryMemberPage.do":
			return json(memberPage(r, now));
		case "/sns/club/allClub.do":
			return json(allClub(r, now));
		case "/sns/club/allSnsclub.do":
			return json(allSnsclub(r, now));
		case "/sns/member/queryClubByMember.do":
			return json(clubByMember(r, now));
		case "/sns/member/queryInterestClub.do":
			return json(interestClub(r, now));
		case "/sns/member/clubOrderBy.do":
			return json(clubOrderBy(r));
		case "/sns/core/joinClub.do":
			return json(joinClub(r, now));
		case "/sns/core/clubOut.do":
			return json(clubOut(r));
		case "/sns/core/modifyClubInfo.do":
			return json(modifyClubInfo(r));
		case "/sns/core/checkUserClub.do":
			return json(checkUserClub(r, now));
		case "/sns/core/queryUserClub.do":
			return json(queryUserClub(r, now));
		// ---- posts
		case "/sns/core/savePost.do":
			return json(savePost(r, now));
		case "/sns/msg/queryThemeInfo.do":
			return json(queryThemeInfo(r, now));
		case "/sns/msg/addClickCount.do":
			return json(addClickCount(r));
		case "/sns/msg/queryMsgStatus.do":
			return json(queryMsgStatus(r));
		case "/sns/msg/queryUserStatusByMsg.do":
			return json(queryUserStatusByMsg(r));
		case "/sns/club/querySnsClubMsg.do":
			return json(clubMsgs(r, now));
		case "/sns/club/queryClubMsgInfo.do":
			return json(clubMsgInfo(r, now));
		case "/sns/member/queryMsgByMemberId.do":
			return json(msgsByMember(r, now));
		case "/sns/member/getViewPoint.do":
			return json(viewPoints(r, now));
		case "/sns/topic/queryTopicMsg.do":
			return json(topicMsgs(r, now));
		case "/sns/topic/queryTopics.do":
			return json(topics());
		case "/sns/core/cutPosts.do":
			return json(cutPosts(r));
		case "/sns/core/laudMsg.do":
			return json(laudMsg(r, now));
		case "/sns/core/topFlag.do":
			return json(setFlag(r, "top"));
		case "/sns/core/upGoodFlag.do":
			return json(setFlag(r, "good"));
		// ---- replies
		case "/sns/core/pushReply.do":
			return json(pushReply(r, now));
		case "/sns/msg/queryReplyPage.do":
			return json(replyPage(r));
		// ---- hot / home
		case "/sns/msg/queryFavorite.do":
			return json(favorite(r, now));
		case "/sns/hot/hotIndex.do":
			return json(hotIndex(r, now));
		case "/sns/hot/hotLables.do":
			return json(hotLables(r, now));
		case "/sns/msg/queryHot.do":
			return json(queryHot(r));
		case "/sns/msg/serviceDemand.do":
			return json(serviceDemand(r, now));
		case "/support/clientHomePage.do":
			return json(clientHomePage());
		case "/sns/core/replyToHot.do":
			return json(replyToHot(r));
		case "/sns/core/cutHotMsg.do":
			return json(cutHotMsg(r));
		// ---- members
		case "/sns/member/querySnsMember.do":
			return json(querySnsMember(r));
		case "/sns/member/memberFocus.do":
			return json(memberFocus(r, now));
		case "/sns/member/queryFansList.do":
			return json(fansList(r, true));
		case "/sns/member/queryFocusMemberList.do":
			return json(fansList(r, false));
		case "/sns/member/queryInterestMemberList.do":
			return json(interestMembers(r));
		case "/sns/member/getFeedById.do":
			return json(feed(r, now));
		case "/sns/member/saveDescription.do":
			return json(saveDescription(r));
		case "/sns/msg/querySnsMemberStatus.do":
			return json(memberStatus(r));
		case "/sns/member/queryFamous.do":
			return json(famous(r));
		case "/matchcenter/focusTeam.do":
			return json(focusTeams(r));
		// ---- rewards
		case "/sns/msg/postReward.do":
			return json(postReward(r, now));
		case "/sns/msg/rewards.do":
			return json(rewards(r));
		case "/sns/msg/queryPostReward.do":
			return json(rewardSum(r));
		case "/sns/member/queryJcobWallet.do":
			return json(wallet(r));
		// ---- votes
		case "/sns/core/vote.do":
			return json(vote(r, now));
		// ---- match center
		case "/matchcenter/zcMatchCenter.do":
			return json(matchList(r));
		case "/matchcenter/getMatchById.do":
		case "/matchcenter/getBKMatchById.do":
			return json(matchById(r, now));
		case "/matchcenter/liveStat.do":
			return json(liveStat(r, now));
		case "/matchcenter/liveText.do":
			return json(liveText(r, now));
		case "/info/queryMatchEvent.do":
			return Resp.of("text/xml;charset=UTF-8", matchEvents(r, now));
		// ---- web pages
		case "/info/snsMsgDetail.do":
			return postPage(r, r.str("id", ""), now);
		case "/info/sns/toForbid.do":
			return forbidPage(r);
		case "/info/sns/toAudit.do":
			return auditPage(r);
		case "/info/sns/toMgr.do":
			return mgrPage(r);
		case "/info/sns/doMgr.do":
			return doMgr(r, now);
		case "/info/sns/doUnforbid.do":
			return doUnforbid(r);
		case "/info/sns/doAudit.do":
			return doAudit(r);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ helpers

	private static Resp json(JSONObject o) {
		return Resp.of(JSON_TYPE, JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
	}

	private static JSONObject ro(String code, String msg) {
		JSONObject o = StubState.obj();
		JSONObject ro = StubState.obj();
		ro.put("respCode", code);
		ro.put("respMesg", msg);
		o.put("ro", ro);
		return o;
	}

	private static JSONObject ok(String msg) {
		return ro(OK, msg);
	}

	private static JSONObject needLogin() {
		return ro("1111", "请先登录");
	}

	private static JSONObject noRight() {
		return ro("0005", "您没有权限进行此操作");
	}

	private Member viewer(Req r) {
		return r.viewer == null ? null : s.members.get(r.viewer);
	}

	/** watchId 0 or absent = the caller; null when that is a guest or the id is unknown. */
	private Member watched(Req r) {
		long id = r.lng("watchId", 0);
		if (id == 0) {
			return viewer(r);
		}
		return s.members.get(id);
	}

	private static <T> JSONObject page(List<T> all, Req r, int defPs, Function<T, Object> f) {
		int pn = Math.max(1, r.num("pn", 1));
		int ps = r.num("ps", defPs);
		if (ps <= 0) {
			ps = defPs;
		}
		int total = all.size();
		int totalPage = (total + ps - 1) / ps;
		JSONArray list = new JSONArray();
		for (int i = (pn - 1) * ps; i < Math.min(total, pn * ps); i++) {
			list.add(f.apply(all.get(i)));
		}
		JSONObject o = StubState.obj();
		o.put("pageNo", pn);
		o.put("totalPage", totalPage);
		o.put("pageSize", ps);
		o.put("totalCount", total);
		o.put("list", list);
		return o;
	}

	/** A PostList answer (FindConListBean). */
	private JSONObject postList(List<Msg> posts, Req r, long now, int type, List<Msg> pinned) {
		JSONObject o = ok("");
		o.put("type", type);
		o.put("totalCount", posts.size());
		JSONObject data = page(posts, r, 20, m -> s.postJson(m, r.viewer, now));
		JSONArray dl = new JSONArray();
		if (pinned != null && data.getIntValue("pageNo") == 1) {
			for (Msg m : pinned) {
				dl.add(s.postJson(m, r.viewer, now));
			}
		}
		data.put("dataList", dl);
		o.put("snsMsgData", data);
		return o;
	}

	private static boolean flag(String v, boolean def) {
		if (v == null || v.isEmpty()) {
			return def;
		}
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	private static List<Long> ids(String text) {
		List<Long> out = new ArrayList<>();
		if (text != null) {
			Matcher m = Pattern.compile("\\d+").matcher(text);
			while (m.find()) {
				out.add(Long.parseLong(m.group()));
			}
		}
		return out;
	}

	private Msg post(Req r) {
		Msg m = s.msgs.get(r.lng("msgId", -1));
		return m != null && !m.isReply() ? m : null;
	}

	private long clubOfMsg(Msg m) {
		if (m.isReply()) {
			Msg root = s.msgs.get(m.rootId);
			return root == null ? 0 : root.clubId;
		}
		return m.clubId;
	}

	String issueToken(String account) {
		for (Member m : s.members.values()) {
			if (m.account.equals(account)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				s.tokens.put(token, m.id);
				return token;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ sign-in service

	private JSONObject account(boolean success, String errorMsg) {
		JSONObject o = StubState.obj();
		o.put("success", success);
		o.put("errorMsg", errorMsg);
		return o;
	}

	private JSONObject login(Req r) {
		String account = r.str("account", "").trim();
		String password = r.str("password", "").trim();
		for (Member m : s.members.values()) {
			if (m.account.equals(account) && m.password.equals(password)) {
				JSONObject o = account(true, "");
				o.put("token", issueToken(account));
				o.put("headUrl", s.url(m.logoUrl));
				o.put("memberId", m.id);
				o.put("account", m.account);
				return o;
			}
		}
		return account(false, "账号或密码错误");
	}

	private JSONObject sendCode(Req r, boolean hasPhone) {
		String phone = r.str("phone", "").trim();
		if (!phone.matches("1\\d{10}")) {
			return account(false, "请输入正确的手机号");
		}
		Member v = viewer(r);
		if (!hasPhone) {
			for (Member m : s.members.values()) {
				if (phone.equals(m.phone) && (v == null || m.id != v.id)) {
					return account(false, "该手机号已被其他账号绑定");
				}
			}
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
		s.codes.put(phone, code);
		System.out.println("[find-stub] verification code for " + phone + ": " + code);
		return account(true, "");
	}

	private JSONObject userInfoComplete(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return account(false, "请先登录");
		}
		String name = r.str("realName", "").trim();
		String idCard = r.str("idCard", "").trim();
		String phone = r.str("phone", "").trim();
		String code = r.str("verifyCode", "").trim();
		if (name.isEmpty() || name.length() > 20) {
			return account(false, "请输入正确的姓名");
		}
		if (idCard.length() != 15 && idCard.length() != 18) {
			return account(false, "请输入正确的身份证号");
		}
		if (!phone.matches("1\\d{10}")) {
			return account(false, "请输入正确的手机号");
		}
		String sent = s.codes.get(phone);
		if (sent == null || !sent.equals(code)) {
			return account(false, "验证码错误");
		}
		s.codes.remove(phone);
		v.realName = name;
		v.certNo = idCard;
		v.phone = phone;
		JSONObject o = account(true, "");
		o.put("realName", name);
		o.put("certNo", idCard);
		o.put("phone", phone);
		return o;
	}

	// ------------------------------------------------------------------ clubs

	private Club club(Req r) {
		return s.clubs.get(r.lng("clubId", -1));
	}

	private JSONArray clubsJson(List<Long> ids, Long viewer, long now) {
		JSONArray a = new JSONArray();
		for (Long id : ids) {
			Club c = s.clubs.get(id);
			if (c != null) {
				a.add(s.clubJson(c, viewer, now));
			}
		}
		return a;
	}

	private List<Long> notJoined(Long viewer) {
		List<Long> out = new ArrayList<>();
		for (Club c : s.clubs.values()) {
			if (viewer == null || !c.members.containsKey(viewer)) {
				out.add(c.id);
			}
		}
		out.sort(Comparator.comparingInt((Long id) -> -s.clubs.get(id).members.size()));
		return out;
	}

	private JSONObject clubIndex(Req r, long now) {
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		JSONObject o = ok("");
		o.put("club", s.clubJson(c, r.viewer, now));
		return o;
	}

	private JSONObject clubInfo(Req r, long now) {
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		JSONObject o = ok("");
		o.put("status", s.roleIn(r.viewer, c.id));
		o.put("clubInfo", s.clubJson(c, r.viewer, now));
		return o;
	}

	private JSONObject clubJh(Req r, long now) {
		JSONObject o = ok("");
		o.put("joinClub", r.viewer == null ? new JSONArray() : clubsJson(s.clubsOf(r.viewer), r.viewer, now));
		o.put("taste", clubsJson(notJoined(r.viewer), r.viewer, now));
		return o;
	}

	private JSONObject memberPage(Req r, long now) {
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		List<ClubMember> list = new ArrayList<>(c.members.values());
		list.sort((a, b) -> {
			int ra = a.role == 2 ? 0 : a.role == 3 ? 1 : 2;
			int rb = b.role == 2 ? 0 : b.role == 3 ? 1 : 2;
			return ra != rb ? ra - rb : Long.compare(a.joinedAt, b.joinedAt);
		});
		JSONObject o = ok("");
		o.put("memberPage", page(list, r, 20, cm -> {
			Member m = s.members.get(cm.memberId);
			JSONObject j = StubState.obj();
			j.put("memberId", cm.memberId);
			j.put("account", m == null ? "" : m.account);
			j.put("headUrl", m == null ? "" : s.url(m.logoUrl));
			j.put("description", m == null ? "" : m.description);
			j.put("joinDayCount", s.joinDayCount(cm, now));
			j.put("role", cm.role);
			j.put("followStatus", s.follows(r.viewer, cm.memberId) ? 1 : 0);
			return j;
		}));
		return o;
	}

	private JSONObject allClub(Req r, long now) {
		JSONObject o = ok("");
		o.put("snsClub", clubsJson(new ArrayList<>(s.clubs.keySet()), r.viewer, now));
		return o;
	}

	private JSONObject allSnsclub(Req r, long now) {
		List<Long> hot = new ArrayList<>();
		List<Long> other = new ArrayList<>();
		for (Club c : s.clubs.values()) {
			(c.corner == 1 ? hot : other).add(c.id);
		}
		hot.sort(Comparator.comparingInt((Long id) -> -s.clubPostCount(s.clubs.get(id), now - 6 * 60 * StubState.MINUTE))
				.thenComparingInt(id -> -s.clubPostCount(s.clubs.get(id), 0)));
		JSONObject o = ok("");
		o.put("hotClubs", clubsJson(hot, r.viewer, now));
		o.put("otherClubs", clubsJson(other, r.viewer, now));
		return o;
	}

	private JSONObject clubByMember(Req r, long now) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		JSONObject o = ok("");
		o.put("snsClub", clubsJson(s.clubsOf(m.id), r.viewer, now));
		return o;
	}

	private JSONObject interestClub(Req r, long now) {
		JSONObject o = ok("");
		o.put("snsClub", clubsJson(notJoined(r.viewer), r.viewer, now));
		return o;
	}

	private JSONObject clubOrderBy(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		List<Long> order = new ArrayList<>();
		for (Long id : ids(r.str("clubList"))) {
			Club c = s.clubs.get(id);
			if (c != null && c.members.containsKey(v.id) && !order.contains(id)) {
				order.add(id);
			}
		}
		for (Long id : s.clubsOf(v.id)) {
			if (!order.contains(id)) {
				order.add(id);
			}
		}
		v.clubOrder.clear();
		v.clubOrder.addAll(order);
		return ok("排序成功");
	}

	private void join(Club c, Member v, long now) {
		if (!c.members.containsKey(v.id)) {
			ClubMember cm = new ClubMember();
			cm.memberId = v.id;
			cm.role = 1;
			cm.joinedAt = now;
			c.members.put(v.id, cm);
			v.clubOrder.remove(c.id);
			v.clubOrder.add(c.id);
		}
	}

	private JSONObject joinClub(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		if (c.members.containsKey(v.id)) {
			return ok("您已经加入该吧");
		}
		join(c, v, now);
		return ok("加入成功");
	}

	private JSONObject clubOut(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		ClubMember cm = c.members.get(v.id);
		if (cm == null) {
			return ro("0003", "您还未加入该吧");
		}
		if (cm.role == 2) {
			return ro("0004", "吧主不能退出本吧");
		}
		c.members.remove(v.id);
		v.clubOrder.remove(c.id);
		return ok("退出成功");
	}

	private JSONObject modifyClubInfo(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		int role = s.roleIn(v.id, c.id);
		if (role != 2 && role != 3 && !v.superAdmin) {
			return noRight();
		}
		String intro = r.str("introduction", "").trim();
		if (intro.isEmpty()) {
			return ro("0006", "简介不能为空");
		}
		c.introduction = intro;
		return ok("修改成功");
	}

	private String muteReason(Member v, long clubId, int msgType) {
		if (v.blocked) {
			return "您的账号已被禁止发言";
		}
		Club c = s.clubs.get(clubId);
		if (msgType != 3 && (v.forbidAtClub || (c != null && c.muted.contains(v.id)))) {
			return "您在本吧已被禁言";
		}
		if (msgType == 3 && v.forbidAtZX) {
			return "您已被禁止评论资讯";
		}
		if (msgType == 2 && v.forbidAtView) {
			return "您已被禁止评论观点";
		}
		return null;
	}

	private JSONObject checkUserClub(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		String why = muteReason(v, c.id, 1);
		if (why != null) {
			return ro("0008", why);
		}
		join(c, v, now);
		JSONObject o = ok("");
		o.put("status", true);
		o.put("joinStatus", 1);
		return o;
	}

	private JSONObject queryUserClub(Req r, long now) {
		if (r.viewer == null) {
			return needLogin();
		}
		JSONObject o = ok("");
		o.put("snsClub", clubsJson(s.clubsOf(r.viewer), r.viewer, now));
		return o;
	}

	// ------------------------------------------------------------------ posts

	private Img storeUpload(Part part, String mark) {
		String name = "up" + (s.nextUpload++) + "." + FindStubServer.extensionFor(part.data);
		s.uploads.put(name, part.data);
		int[] size = FindStubServer.imageSize(part.data);
		Img img = new Img();
		img.path = "/img/" + name;
		img.mark = mark;
		img.width = size[0] > 0 ? size[0] : 300;
		img.height = size[1] > 0 ? size[1] : 300;
		return img;
	}

	private JSONObject savePost(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		if (!v.verified()) {
			return ro("9999", "请先完成实名认证");
		}
		Club c = club(r);
		if (c == null) {
			return ro("9999", "请选择要发表的吧");
		}
		String why = muteReason(v, c.id, 1);
		if (why != null) {
			return ro("9999", why);
		}
		String title = r.str("title", "").trim();
		String content = r.str("content", "");
		if (title.isEmpty() || title.length() > 40) {
			return ro("9999", "标题需在1-40字之间");
		}
		if (content.length() > 5000) {
			return ro("9999", "内容不能超过5000字");
		}
		if (r.files.size() > 6) {
			return ro("9999", "最多上传6张图片");
		}
		Vote vote = null;
		String voteText = r.str("vote");
		if (voteText != null && voteText.trim().startsWith("{")) {
			JSONObject vj = JSON.parseObject(voteText.trim());
			JSONArray opts = vj.getJSONArray("voteOptionList");
			if (opts == null || opts.size() < 2 || opts.size() > 15) {
				return ro("9999", "投票选项需在2-15个之间");
			}
			vote = new Vote();
			vote.id = s.nextVoteId++;
			vote.multiple = vj.getIntValue("isMultipleVote") == 1 ? 1 : 0;
			int days = vj.getIntValue("interval");
			vote.endAt = now + Math.max(1, Math.min(31, days <= 0 ? 7 : days)) * StubState.DAY;
			int n = 0;
			for (Object oo : opts) {
				JSONObject oj = (JSONObject) oo;
				String d = oj.getString("description");
				if (d == null || d.trim().isEmpty()) {
					return ro("9999", "投票选项不能为空");
				}
				Option op = new Option();
				op.optionId = ++n;
				op.description = d.trim();
				vote.options.add(op);
			}
		}
		join(c, v, now);
		Msg m = new Msg();
		m.id = s.nextMsgId++;
		m.memberId = v.id;
		m.clubId = c.id;
		m.msgType = 1;
		m.title = title;
		m.content = content;
		m.createdAt = now;
		m.vote = vote;
		String[] marks = r.str("position", "").split(",");
		for (int i = 0; i < r.files.size(); i++) {
			String mark = i < marks.length && !marks[i].trim().isEmpty() ? marks[i].trim() : String.valueOf(content.length());
			m.images.add(storeUpload(r.files.get(i), mark));
		}
		s.msgs.put(m.id, m);
		JSONObject o = ok("发表成功");
		o.put("msgId", m.id);
		return o;
	}

	private JSONObject queryThemeInfo(Req r, long now) {
		Msg m = post(r);
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		int status = s.userStatus(r.viewer, m.clubId);
		boolean own = r.viewer != null && r.viewer == m.memberId;
		if ((m.auditStatus == 0 || m.auditStatus == 2) && !own && status < 2) {
			return ro("0002", "该帖子不存在");
		}
		JSONObject o = ok("");
		o.put("msgInfo", s.postJson(m, r.viewer, now));
		o.put("userStatus", status);
		o.put("isHot", m.isHot);
		o.put("hotTopFlag", m.hotTopFlag);
		// every giver's avatar: the strip itself folds them beyond two rows
		o.put("dataMap", rewardDataMap(m, 1, Math.max(1, m.rewards.size())));
		return o;
	}

	private JSONObject rewardDataMap(Msg m, int pn, int ps) {
		List<Reward> rs = new ArrayList<>(m.rewards);
		rs.sort((a, b) -> Long.compare(b.at, a.at));
		JSONObject page = StubState.obj();
		page.put("pageNo", pn);
		page.put("pageSize", ps);
		page.put("totalPage", (rs.size() + ps - 1) / ps);
		JSONArray list = new JSONArray();
		for (int i = (pn - 1) * ps; i < Math.min(rs.size(), pn * ps); i++) {
			Member a = s.members.get(rs.get(i).memberId);
			list.add(a == null ? "" : s.url(a.logoUrl));
		}
		page.put("list", list);
		JSONObject dm = StubState.obj();
		dm.put("totalCount", rs.size());
		dm.put("page", page);
		return dm;
	}

	private JSONObject addClickCount(Req r) {
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		m.clicks++;
		JSONObject o = ok("");
		o.put("clickCount", m.clicks);
		return o;
	}

	private JSONObject queryMsgStatus(Req r) {
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		JSONObject o = ok("");
		o.put("msgId", m.id);
		o.put("deleteFlag", m.deleteFlag);
		o.put("auditStatus", m.auditStatus);
		o.put("topFlag", m.topFlag);
		o.put("goodFlag", m.goodFlag);
		o.put("isHot", m.isHot);
		o.put("hotTopFlag", m.hotTopFlag);
		o.put("replyCount", s.replyCount(m));
		o.put("likeCount", m.likes.size());
		o.put("hasLike", r.viewer != null && m.likes.containsKey(r.viewer));
		return o;
	}

	private JSONObject queryUserStatusByMsg(Req r) {
		long clubId = r.lng("clubId", 0);
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (clubId == 0 && m != null) {
			clubId = clubOfMsg(m);
		}
		JSONObject o = ok("");
		o.put("userStatus", s.userStatus(r.viewer, clubId));
		if (m != null) {
			o.put("laudCount", m.likes.size());
		}
		return o;
	}

	private JSONObject clubMsgs(Req r, long now) {
		Club c = club(r);
		if (c == null) {
			return ro("0002", "该吧不存在");
		}
		boolean essence = r.num("rule", 0) == 1;
		List<Msg> list = new ArrayList<>();
		List<Msg> pinned = new ArrayList<>();
		for (Msg m : s.publicPosts()) {
			if (m.clubId != c.id) {
				continue;
			}
			if (m.topFlag == 1) {
				pinned.add(m);
			}
			if (!essence || m.goodFlag == 1) {
				list.add(m);
			}
		}
		return postList(list, r, now, 0, pinned);
	}

	private JSONObject clubMsgInfo(Req r, long now) {
		List<Msg> list = new ArrayList<>();
		List<Long> mine = r.viewer == null ? null : s.clubsOf(r.viewer);
		for (Msg m : s.publicPosts()) {
			if (mine == null || mine.contains(m.clubId)) {
				list.add(m);
			}
		}
		return postList(list, r, now, 0, null);
	}

	private JSONObject msgsByMember(Req r, long now) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		boolean own = r.viewer != null && r.viewer == m.id && r.num("auditStatus", 0) != 1;
		List<Msg> list = new ArrayList<>();
		for (Msg p : s.msgs.values()) {
			if (p.isReply() || p.memberId != m.id || p.deleteFlag != 0) {
				continue;
			}
			if (own || s.visible(p)) {
				list.add(p);
			}
		}
		StubState.sortNewest(list);
		return postList(list, r, now, 0, null);
	}

	private JSONObject viewPoints(Req r, long now) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		List<Msg> list = new ArrayList<>();
		for (Msg p : s.publicPosts()) {
			if (p.memberId == m.id && p.msgType == 2) {
				list.add(p);
			}
		}
		return postList(list, r, now, 0, null);
	}

	private static boolean hasLabel(Msg m, String label) {
		if (m.labels == null || label == null || label.isEmpty()) {
			return false;
		}
		for (String l : m.labels.split(",")) {
			if (l.trim().equals(label.trim())) {
				return true;
			}
		}
		return false;
	}

	private JSONObject topicMsgs(Req r, long now) {
		long topicId = r.lng("topicId", -1);
		String label = null;
		for (Object o : s.topics) {
			JSONObject t = (JSONObject) o;
			if (t.getLongValue("topicId") == topicId) {
				label = t.getString("label");
			}
		}
		List<Msg> list = new ArrayList<>();
		for (Msg m : s.publicPosts()) {
			if (hasLabel(m, label)) {
				list.add(m);
			}
		}
		return postList(list, r, now, 0, null);
	}

	private JSONObject topics() {
		JSONObject o = ok("");
		o.put("topics", s.absolutize(s.topics));
		return o;
	}

	private JSONObject cutPosts(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null || m.deleteFlag != 0) {
			return ro("0002", "内容不存在或已被删除");
		}
		if (m.memberId != v.id && s.userStatus(v.id, clubOfMsg(m)) < 2) {
			return noRight();
		}
		m.deleteFlag = 1;
		return ok("删除成功");
	}

	private JSONObject laudMsg(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null || m.deleteFlag != 0) {
			return ro("0002", "内容不存在或已被删除");
		}
		boolean like = flag(r.str("likeFlag"), !m.likes.containsKey(v.id));
		if (like) {
			m.likes.putIfAbsent(v.id, now);
		} else {
			m.likes.remove(v.id);
		}
		JSONObject o = ok(like ? "点赞成功" : "已取消点赞");
		o.put("laudCount", m.likes.size());
		o.put("hasLike", like);
		return o;
	}

	private JSONObject setFlag(Req r, String which) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = post(r);
		if (m == null || m.deleteFlag != 0) {
			return ro("0002", "该帖子不存在");
		}
		if (s.userStatus(v.id, m.clubId) < 2) {
			return noRight();
		}
		boolean on = r.num("operationType", 0) == 1;
		if (which.equals("top")) {
			m.topFlag = on ? 1 : 0;
			return ok(on ? "置顶成功" : "已取消置顶");
		}
		m.goodFlag = on ? 1 : 0;
		return ok(on ? "加精成功" : "已取消加精");
	}

	// ------------------------------------------------------------------ replies

	private JSONObject pushReply(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg target = s.msgs.get(r.lng("msgId", -1));
		if (target == null) {
			return ro("9999", "帖子不存在");
		}
		if (target.deleteFlag != 0) {
			return ro("9999", "该内容已被删除");
		}
		Msg root = target.isReply() ? s.msgs.get(target.rootId) : target;
		if (root == null || root.deleteFlag != 0) {
			return ro("9999", "该帖子已被删除");
		}
		String content = r.str("content", "");
		if (content.trim().isEmpty() && r.files.isEmpty()) {
			return ro("9999", "回复内容不能为空");
		}
		if (content.length() > 1000) {
			return ro("9999", "回复内容不能超过1000字");
		}
		String why = muteReason(v, root.clubId, root.msgType);
		if (why != null) {
			return ro("9999", why);
		}
		Msg m = new Msg();
		m.id = s.nextMsgId++;
		m.rootId = root.id;
		m.quoteId = target.isReply() ? target.id : 0;
		m.memberId = v.id;
		m.clubId = root.clubId;
		m.msgType = root.msgType;
		m.content = content;
		m.createdAt = now;
		if (!r.files.isEmpty()) {
			m.images.add(storeUpload(r.files.get(0), "0"));
		}
		s.msgs.put(m.id, m);
		JSONObject o = ok("回复成功");
		o.put("msgId", m.id);
		return o;
	}

	private JSONObject replyPage(Req r) {
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m != null && m.isReply()) {
			m = s.msgs.get(m.rootId);
		}
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		List<Msg> all = s.repliesOf(m.id);
		JSONObject rp = page(all, r, 20, x -> s.replyJson(x, r.viewer));
		JSONArray hot = new JSONArray();
		if (rp.getIntValue("pageNo") == 1) {
			for (Msg x : all) {
				if (x.hotReply || x.likes.size() >= 3) {
					hot.add(s.replyJson(x, r.viewer));
				}
			}
		}
		rp.put("dataList", hot);
		JSONObject o = ok("");
		o.put("replyPage", rp);
		return o;
	}

	// ------------------------------------------------------------------ hot / home

	private JSONObject favorite(Req r, long now) {
		Member v = viewer(r);
		List<Msg> all = s.publicPosts();
		if (v == null) {
			return postList(all, r, now, 0, null);
		}
		if (v.followMembers.isEmpty()) {
			// follows nobody yet: recommended content, and the "no follows" box
			return postList(all, r, now, 1, null);
		}
		List<Long> clubs = s.clubsOf(v.id);
		List<Msg> list = new ArrayList<>();
		for (Msg m : all) {
			if (m.memberId == v.id || v.followMembers.containsKey(m.memberId) || clubs.contains(m.clubId)) {
				list.add(m);
			}
		}
		return postList(list, r, now, 0, null);
	}

	private JSONObject hotIndex(Req r, long now) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : s.publicPosts()) {
			if (m.isHot == 1) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparingInt((Msg m) -> -m.hotTopFlag));
		return postList(list, r, now, 0, null);
	}

	private JSONObject hotLables(Req r, long now) {
		String label = r.str("lables", r.str("labels", ""));
		List<Msg> list = new ArrayList<>();
		for (Msg m : s.publicPosts()) {
			if (hasLabel(m, label)) {
				list.add(m);
			}
		}
		return postList(list, r, now, 0, null);
	}

	private JSONObject queryHot(Req r) {
		JSONArray follow = new JSONArray();
		List<Member> ms = new ArrayList<>(s.members.values());
		ms.sort(Comparator.comparingInt((Member m) -> -m.famousFlag).thenComparingInt(m -> -m.jcobLevel));
		for (Member m : ms) {
			if (r.viewer == null || m.id != r.viewer) {
				follow.add(s.snsMember(m, r.viewer));
			}
		}
		JSONArray football = new JSONArray();
		JSONArray basketball = new JSONArray();
		for (Team t : s.teams.values()) {
			(t.matchType == 2 ? basketball : football).add(s.teamJson(t, r.viewer));
		}
		JSONObject o = ok("");
		o.put("focusType", r.num("focusType", 1));
		o.put("followList", follow);
		o.put("footballList", football);
		o.put("basketBallList", basketball);
		return o;
	}

	private JSONObject serviceDemand(Req r, long now) {
		JSONArray fans = new JSONArray();
		for (Member m : s.members.values()) {
			if (r.viewer != null && (m.id == r.viewer || s.follows(r.viewer, m.id))) {
				continue;
			}
			fans.add(s.memberBrief(m, r.viewer));
		}
		JSONObject sd = StubState.obj();
		int style = -1;
		if (!fans.isEmpty()) {
			style = 1;
		} else {
			for (Msg m : s.publicPosts()) {
				if (m.goodFlag == 1 && (r.viewer == null || m.memberId != r.viewer)) {
					sd.put("msg", s.postJson(m, r.viewer, now));
					style = 0;
					break;
				}
			}
		}
		sd.put("fansList", fans);
		sd.put("moduleStyle", style);
		JSONObject o = ok("");
		o.put("moduleStyle", style);
		o.put("serviceDamnd", sd);
		return o;
	}

	private JSONObject clientHomePage() {
		JSONObject o = ok("");
		o.put("template", s.absolutize(s.homeModules));
		return o;
	}

	private JSONObject replyToHot(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = post(r);
		if (m == null || m.deleteFlag != 0) {
			return ro("0002", "该帖子不存在");
		}
		if (s.userStatus(v.id, m.clubId) < 3) {
			return noRight();
		}
		if (r.num("operationType", 0) == 1) {
			m.isHot = 1;
			m.hotTopFlag = 1;
			return ok("热点置顶成功");
		}
		if (m.isHot == 0) {
			m.isHot = 1;
			return ok("已推荐至热点");
		}
		m.hotTopFlag = 0;
		return ok("已取消热点置顶");
	}

	private JSONObject cutHotMsg(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = post(r);
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		if (s.userStatus(v.id, m.clubId) < 3) {
			return noRight();
		}
		m.isHot = 0;
		m.hotTopFlag = 0;
		return ok("已取消推荐至热点");
	}

	// ------------------------------------------------------------------ members

	private JSONObject querySnsMember(Req r) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		if (m.blocked && (r.viewer == null || r.viewer != m.id)) {
			return ro("0007", "该用户暂无法查看");
		}
		JSONObject o = ok("");
		o.put("snsMember", s.snsMember(m, r.viewer));
		o.put("photoPath", s.url(m.logoUrl));
		return o;
	}

	private JSONObject memberFocus(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		long id = r.lng("focusId", -1);
		boolean follow = r.num("type", 1) == 1;
		if (r.num("focusType", 0) == 1) {
			if (!s.teams.containsKey(id)) {
				return ro("0002", "球队不存在");
			}
			if (follow) {
				v.followTeams.putIfAbsent(id, now);
			} else {
				v.followTeams.remove(id);
			}
		} else {
			if (!s.members.containsKey(id)) {
				return ro("0002", "用户不存在");
			}
			if (id == v.id) {
				return ro("0009", "不能关注自己");
			}
			if (follow) {
				v.followMembers.putIfAbsent(id, now);
			} else {
				v.followMembers.remove(id);
			}
		}
		return ok(follow ? "关注成功" : "取消关注成功");
	}

	private JSONObject fansList(Req r, boolean fans) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		List<Long> ids = fans ? s.fansOf(m.id) : new ArrayList<>(m.followMembers.keySet());
		List<Member> list = new ArrayList<>();
		for (Long id : ids) {
			Member x = s.members.get(id);
			if (x != null) {
				list.add(x);
			}
		}
		JSONObject o = ok("");
		o.put("snsMsg", page(list, r, 20, x -> s.memberBrief(x, r.viewer)));
		return o;
	}

	private JSONObject interestMembers(Req r) {
		JSONArray a = new JSONArray();
		for (Member m : s.members.values()) {
			if (r.viewer != null && (m.id == r.viewer || s.follows(r.viewer, m.id))) {
				continue;
			}
			a.add(s.memberBrief(m, r.viewer));
		}
		JSONObject o = ok("");
		o.put("fansList", a);
		return o;
	}

	private JSONObject saveDescription(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		String d = r.str("description", "").trim();
		if (d.length() > 100) {
			return ro("0006", "简介不能超过100字");
		}
		v.description = d;
		return ok("保存成功");
	}

	private JSONObject memberStatus(Req r) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		JSONArray muted = new JSONArray();
		for (Club c : s.clubs.values()) {
			if (c.muted.contains(m.id)) {
				muted.add(c.id);
			}
		}
		JSONObject st = StubState.obj();
		st.put("memberId", m.id);
		st.put("memberStatus", m.blocked ? 1 : 0);
		st.put("forbidAtClub", m.forbidAtClub ? 1 : 0);
		st.put("clubIds", muted);
		st.put("forbidAtZX", m.forbidAtZX ? 1 : 0);
		st.put("forbidAtView", m.forbidAtView ? 1 : 0);
		JSONObject o = ok("");
		o.putAll(st);
		return o;
	}

	private JSONObject famous(Req r) {
		List<Member> list = new ArrayList<>();
		for (Member m : s.members.values()) {
			if (m.famousFlag == 1) {
				list.add(m);
			}
		}
		JSONObject o = ok("");
		o.put("famous", page(list, r, 10, m -> {
			JSONObject j = s.snsMember(m, r.viewer);
			JSONArray posts = new JSONArray();
			for (Msg p : s.publicPosts()) {
				if (p.memberId == m.id && posts.size() < 3) {
					JSONObject pj = StubState.obj();
					pj.put("msgId", p.id);
					pj.put("title", p.title);
					posts.add(pj);
				}
			}
			j.put("list", posts);
			return j;
		}));
		return o;
	}

	private JSONObject focusTeams(Req r) {
		Member m = watched(r);
		if (m == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		int type = r.num("matchType", 0);
		List<Team> list = new ArrayList<>();
		for (Long id : m.followTeams.keySet()) {
			Team t = s.teams.get(id);
			if (t != null && (type == 0 || t.matchType == type)) {
				list.add(t);
			}
		}
		JSONObject o = ok("");
		o.put("teamDataPage", page(list, r, 20, t -> s.teamJson(t, r.viewer)));
		return o;
	}

	// ---- activity feed (getFeedById)

	private static final class Feed {
		final JSONObject item;
		final long at;

		Feed(JSONObject item, long at) {
			this.item = item;
			this.at = at;
		}
	}

	private JSONObject feedBase(int type, Member actor, long at, long now, String oper) {
		JSONObject o = StubState.obj();
		o.put("feedItemType", type);
		o.put("memberId", actor == null ? -1 : actor.id);
		o.put("author", actor == null ? "" : actor.account);
		o.put("logoUrl", actor == null ? "" : s.url(actor.logoUrl));
		o.put("famousFlag", actor == null ? 0 : actor.famousFlag);
		o.put("timeDesc", StubState.timeDesc(at, now));
		o.put("operName", oper);
		return o;
	}

	private void putPost(JSONObject o, Msg p) {
		o.put("feedOptionId", p.id);
		o.put("feedOptionType", p.msgType);
		o.put("title", p.title);
		o.put("source", s.sourceOf(p));
		o.put("clubId", p.clubId);
		o.put("msgSummary", p.title);
		o.put("msgSummaryType", p.msgType);
		o.put("mediaOptionList", s.imgsJson(p.images));
		o.put("thumbnailMediaOptionList", s.imgsJson(p.images));
	}

	private JSONObject feed(Req r, long now) {
		Member w = watched(r);
		if (w == null) {
			return r.lng("watchId", 0) == 0 ? needLogin() : ro("0002", "用户不存在");
		}
		boolean mine = r.lng("watchId", 0) == 0;
		List<Feed> feeds = mine ? feedAboutMe(w, now) : feedOf(w, now);
		feeds.sort((a, b) -> Long.compare(b.at, a.at));
		JSONObject o = ok("");
		o.put("feedPage", page(feeds, r, 20, f -> f.item));
		return o;
	}

	/** What a member did (others-home). */
	private List<Feed> feedOf(Member w, long now) {
		List<Feed> out = new ArrayList<>();
		for (Msg p : s.msgs.values()) {
			if (p.memberId != w.id || !s.visible(p)) {
				continue;
			}
			if (!p.isReply()) {
				int n = p.images.size();
				int type = p.msgType == 2 ? 8 : n == 0 ? 3 : n == 1 ? 4 : n == 2 ? 5 : n == 3 ? 6 : 7;
				JSONObject o = feedBase(type, w, p.createdAt, now, p.msgType == 2 ? "发表了观点" : "发表了帖子");
				o.put("id", p.id);
				o.put("content", p.content);
				putPost(o, p);
				if (p.msgType == 2) {
					JSONObject view = s.viewJson(p);
					if (view != null) {
						o.put("matchOption", p.fcst);
						o.put("hostTeamName", view.get("hostTeamName"));
						o.put("awayTeamName", view.get("awayTeamName"));
						o.put("hostTeamLogo", view.get("hostTeamLogo"));
						o.put("awayTeamLogo", view.get("awayTeamLogo"));
						o.put("leagueName", view.get("leagueName"));
						o.put("matchTime", view.get("matchDateTime"));
						o.put("matchType", view.get("matchType"));
					}
				}
				out.add(new Feed(o, p.createdAt));
			} else {
				Msg root = s.msgs.get(p.rootId);
				if (root == null || root.deleteFlag != 0) {
					continue;
				}
				JSONObject o = feedBase(root.msgType == 3 ? 14 : 12, w, p.createdAt, now, root.msgType == 3 ? "评论了资讯" : "回复了帖子");
				o.put("id", p.id);
				o.put("content", p.content);
				putPost(o, root);
				out.add(new Feed(o, p.createdAt));
			}
		}
		for (Msg p : s.msgs.values()) {
			Long at = p.likes.get(w.id);
			if (at == null || p.isReply() || !s.visible(p)) {
				continue;
			}
			JSONObject o = feedBase(13, w, at, now, p.msgType == 3 ? "赞了资讯" : "赞了帖子");
			o.put("id", p.id);
			o.put("content", p.content);
			putPost(o, p);
			out.add(new Feed(o, at));
		}
		for (java.util.Map.Entry<Long, Long> e : w.followMembers.entrySet()) {
			Member t = s.members.get(e.getKey());
			if (t == null) {
				continue;
			}
			JSONObject o = feedBase(9, w, e.getValue(), now, "关注了");
			o.put("id", t.id);
			o.put("focusId", t.id);
			o.put("focusName", t.account);
			o.put("focusLogo", s.url(t.logoUrl));
			o.put("matchType", 0);
			out.add(new Feed(o, e.getValue()));
		}
		for (java.util.Map.Entry<Long, Long> e : w.followTeams.entrySet()) {
			Team t = s.teams.get(e.getKey());
			if (t == null) {
				continue;
			}
			JSONObject o = feedBase(10, w, e.getValue(), now, "关注了球队");
			o.put("id", t.id);
			o.put("focusId", t.id);
			o.put("focusName", t.name);
			o.put("focusLogo", s.url(t.logoUrl));
			o.put("matchType", t.matchType);
			out.add(new Feed(o, e.getValue()));
		}
		for (Club c : s.clubs.values()) {
			ClubMember cm = c.members.get(w.id);
			if (cm == null) {
				continue;
			}
			JSONObject o = feedBase(11, w, cm.joinedAt, now, "加入了");
			o.put("id", c.id);
			o.put("focusId", c.id);
			o.put("focusName", c.name);
			o.put("focusLogo", s.url(c.logoPath));
			o.put("clubId", c.id);
			out.add(new Feed(o, cm.joinedAt));
		}
		return out;
	}

	/** What others did to my posts and replies (my-home: 0 点评 = reward, 1 评论, 2 点赞). */
	private List<Feed> feedAboutMe(Member me, long now) {
		List<Feed> out = new ArrayList<>();
		for (Msg p : s.msgs.values()) {
			if (p.deleteFlag != 0) {
				continue;
			}
			// replies to my post, or quoting my reply
			if (p.isReply() && p.memberId != me.id) {
				Msg root = s.msgs.get(p.rootId);
				Msg quoted = p.quoteId == 0 ? null : s.msgs.get(p.quoteId);
				boolean onMyPost = root != null && root.memberId == me.id && quoted == null;
				boolean onMyReply = quoted != null && quoted.memberId == me.id;
				if (root != null && (onMyPost || onMyReply)) {
					JSONObject o = feedBase(1, s.members.get(p.memberId), p.createdAt, now, onMyReply ? "回复了你的评论" : "评论了你的帖子");
					o.put("id", p.id);
					o.put("content", p.content);
					putPost(o, root);
					if (onMyReply) {
						o.put("msgSummary", quoted.content);
						o.put("msgSummaryType", 4);
					}
					out.add(new Feed(o, p.createdAt));
				}
			}
			// likes on my content
			if (p.memberId == me.id) {
				Msg root = p.isReply() ? s.msgs.get(p.rootId) : p;
				if (root == null) {
					continue;
				}
				for (java.util.Map.Entry<Long, Long> e : p.likes.entrySet()) {
					if (e.getKey() == me.id) {
						continue;
					}
					JSONObject o = feedBase(2, s.members.get(e.getKey()), e.getValue(), now, p.isReply() ? "赞了你的评论" : "赞了你的帖子");
					o.put("id", p.id);
					o.put("content", "");
					putPost(o, root);
					if (p.isReply()) {
						o.put("msgSummary", p.content);
						o.put("msgSummaryType", 4);
					}
					out.add(new Feed(o, e.getValue()));
				}
				if (!p.isReply()) {
					for (Reward rw : p.rewards) {
						JSONObject o = feedBase(0, s.members.get(rw.memberId), rw.at, now, "打赏了你");
						o.put("id", p.id);
						o.put("content", "打赏了" + rw.amount + "金币");
						putPost(o, p);
						out.add(new Feed(o, rw.at));
					}
				}
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ rewards

	private static String money(long coins) {
		return coins + ".00";
	}

	private JSONObject postReward(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = post(r);
		if (m == null || m.deleteFlag != 0) {
			return ro("0002", "该帖子不存在");
		}
		Member author = s.members.get(m.memberId);
		long amount = r.lng("rewardAmount", 0);
		if (amount < 1 || amount > 200) {
			return ro("0010", "打赏金额需在1-200之间");
		}
		if (author == null || author.id == v.id) {
			return ro("0011", "不能打赏自己");
		}
		if (v.coins < amount) {
			JSONObject o = ro("2222", "余额不足，请先充值");
			o.put("wallet", money(v.coins));
			return o;
		}
		v.coins -= amount;
		author.coins += amount;
		Reward rw = new Reward();
		rw.memberId = v.id;
		rw.amount = (int) amount;
		rw.at = now;
		m.rewards.add(rw);
		JSONObject o = ok("打赏成功");
		o.put("wallet", money(v.coins));
		return o;
	}

	private JSONObject rewards(Req r) {
		Msg m = post(r);
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		List<Reward> rs = new ArrayList<>(m.rewards);
		rs.sort((a, b) -> Long.compare(b.at, a.at));
		JSONObject o = ok("");
		o.put("resp", page(rs, r, 10, rw -> {
			Member a = s.members.get(rw.memberId);
			JSONObject j = StubState.obj();
			j.put("memberId", rw.memberId);
			j.put("account", a == null ? "" : a.account);
			j.put("headUrl", a == null ? "" : s.url(a.logoUrl));
			j.put("followed", s.follows(r.viewer, rw.memberId) ? 1 : 0);
			j.put("jcobLevel", a == null ? 0 : a.jcobLevel);
			j.put("amount", String.valueOf(rw.amount));
			return j;
		}));
		return o;
	}

	private JSONObject rewardSum(Req r) {
		Msg m = post(r);
		if (m == null) {
			return ro("0002", "该帖子不存在");
		}
		JSONObject o = ok("");
		o.put("dataMap", rewardDataMap(m, Math.max(1, r.num("pn", 1)), Math.max(1, r.num("ps", 10))));
		return o;
	}

	private JSONObject wallet(Req r) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		JSONObject o = ok("");
		o.put("wallet", money(v.coins));
		return o;
	}

	// ------------------------------------------------------------------ votes

	private JSONObject vote(Req r, long now) {
		Member v = viewer(r);
		if (v == null) {
			return needLogin();
		}
		Msg m = post(r);
		if (m == null || m.deleteFlag != 0 || m.vote == null || m.vote.id != r.num("voteId", -1)) {
			return ro("0002", "投票不存在");
		}
		Vote vt = m.vote;
		if (now >= vt.endAt) {
			return ro("0012", "投票已结束");
		}
		if (vt.ballots.containsKey(v.id)) {
			return ro("0013", "您已经投过票了");
		}
		LinkedHashSet<Integer> chosen = new LinkedHashSet<>();
		for (Long id : ids(r.str("voteOptionStr"))) {
			chosen.add(id.intValue());
		}
		if (chosen.isEmpty()) {
			return ro("0014", "请选择投票选项");
		}
		for (Integer c : chosen) {
			if (c < 1 || c > vt.options.size()) {
				return ro("0014", "投票选项不存在");
			}
		}
		if (vt.multiple != 1 && chosen.size() > 1) {
			return ro("0015", "单选投票只能选择一项");
		}
		vt.ballots.put(v.id, new ArrayList<>(chosen));
		JSONObject o = ok("投票成功");
		o.put("vote", s.voteJson(vt, v.id, now));
		return o;
	}

	// ------------------------------------------------------------------ match center

	private Match match(Req r, String key, long now) {
		return s.at(s.matches.get(r.lng(key, -1)), now);
	}

	private JSONObject matchList(Req r) {
		List<Match> list = new ArrayList<>(s.matches.values());
		JSONObject o = ok("");
		o.put("matchPage", page(list, r, 20, s::matchItemJson));
		return o;
	}

	private JSONObject matchById(Req r, long now) {
		Match mt = match(r, "matchId", now);
		if (mt == null) {
			mt = match(r, "betId", now);
		}
		if (mt == null) {
			return ro("0002", "比赛不存在");
		}
		JSONObject o = ok("");
		o.put("match", s.matchItemJson(mt));
		return o;
	}

	private JSONObject liveStat(Req r, long now) {
		Match mt = match(r, "betId", now);
		if (mt == null) {
			return ro("0002", "比赛不存在");
		}
		JSONObject o = ok("");
		o.put("match", s.matchItemJson(mt));
		if (mt.hostStat != null && mt.guestStat != null) {
			o.put("hostStat", mt.hostStat);
			o.put("guestStat", mt.guestStat);
		}
		return o;
	}

	private JSONObject liveText(Req r, long now) {
		Match mt = match(r, "betId", now);
		if (mt == null) {
			return ro("0002", "比赛不存在");
		}
		// The newest pn pages at once: the live-text page replaces its list with each answer and
		// stops asking when the list no longer grows.
		JSONObject livePage = page(mt.live, r, 30, x -> x);
		int upTo = Math.min(mt.live.size(), livePage.getIntValue("pageNo") * livePage.getIntValue("pageSize"));
		livePage.put("list", new JSONArray(new ArrayList<>(mt.live.subList(0, upTo))));
		JSONObject o = ok("");
		o.put("livePage", livePage);
		return o;
	}

	private String matchEvents(Req r, long now) {
		long id = r.lng("matchBetId", r.lng("betId", -1));
		Match mt = s.at(s.matches.get(id), now);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<events matchBetId=\"").append(id).append("\" respCode=\"")
				.append(mt == null ? "0002" : OK).append("\">\n");
		if (mt != null) {
			for (Object o : mt.events) {
				JSONObject e = (JSONObject) o;
				sb.append("<value playerName=\"").append(xml(e.getString("playerName")))
						.append("\" timePoint=\"").append(xml(e.getString("timePoint")))
						.append("\" eventType=\"").append(e.getIntValue("eventType"))
						.append("\" eventDesc=\"").append(xml(e.getString("eventDesc")))
						.append("\" isHome=\"").append(e.getIntValue("isHome")).append("\"/>\n");
			}
		}
		sb.append("</events>\n");
		return sb.toString();
	}

	private static String xml(String v) {
		if (v == null) {
			return "";
		}
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ web pages

	private static Resp html(String title, String body) {
		return Resp.of("text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + xml(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	private static String sidParam(Req r) {
		return r.sid == null ? "" : "&sid=" + r.sid;
	}

	/** A link that calls the app's bridge (androidSnsMsg) with one argument, a JavaScript literal. */
	private static String call(String method, String arg, String text) {
		return "<a href=\"javascript:void(0)\" onclick=\"" + xml("call('" + method + "'," + arg + ")") + "\">" + xml(text) + "</a>";
	}

	private static String quoted(String v) {
		return "'" + (v == null ? "" : v.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")) + "'";
	}

	private Resp postPage(Req r, String idText, long now) {
		long id;
		try {
			id = Long.parseLong(idText.trim());
		} catch (Exception e) {
			id = -1;
		}
		Msg m = s.msgs.get(id);
		if (m == null || m.isReply() || m.deleteFlag != 0) {
			return html("已被删除", "<p>该内容不存在或已被删除</p><script>if(window.androidSnsMsg){"
					+ "androidSnsMsg.hideCommentWidget(true);androidSnsMsg.showFloatPW('该内容不存在或已被删除');}</script>");
		}
		Member a = s.members.get(m.memberId);
		boolean like = r.viewer != null && m.likes.containsKey(r.viewer);
		boolean admin = s.userStatus(r.viewer, m.clubId) >= 2;
		StringBuilder b = new StringBuilder();
		b.append("<input type=\"hidden\" id=\"id\" value=\"").append(m.id).append("\"/>");
		b.append("<input type=\"hidden\" id=\"likeCount\" value=\"").append(m.likes.size()).append("\"/>");
		b.append("<input type=\"hidden\" id=\"commentCount\" value=\"").append(s.replyCount(m)).append("\"/>");
		b.append("<input type=\"hidden\" id=\"isLike\" value=\"").append(like).append("\"/>");
		b.append("<h2>").append(xml(m.title)).append("</h2>");
		b.append("<p class=\"meta\">").append(call("inPersonalPage", String.valueOf(m.memberId), a == null ? "" : a.account))
				.append(" ").append(StubState.fmt(m.createdAt)).append(" ").append(xml(s.sourceOf(m)));
		Club c = s.clubs.get(m.clubId);
		if (c != null) {
			b.append(" ").append(call("inClubPage", String.valueOf(c.id), c.name));
		}
		b.append("</p>");
		JSONArray images = new JSONArray();
		for (Img i : m.images) {
			images.add(s.url(i.path));
		}
		for (int i = 0; i < images.size(); i++) {
			JSONObject big = StubState.obj();
			big.put("index", i);
			big.put("images", images);
			b.append("<p><img src=\"").append(xml(images.getString(i))).append("\" width=\"100%\" onclick=\"")
					.append(xml("call('showBigImg'," + quoted(big.toJSONString()) + ")")).append("\"/></p>");
		}
		b.append("<div class=\"content\">").append(xml(m.content)).append("</div><p>");
		if (m.labels != null) {
			for (String l : m.labels.split(",")) {
				if (!l.trim().isEmpty()) {
					b.append(call("inHotPage", quoted(l.trim()), "#" + l.trim())).append(" ");
				}
			}
		}
		b.append(call("copy", quoted(m.content), "复制")).append("</p>");
		b.append("<h3 id=\"comments\">评论 (").append(s.replyCount(m)).append(")</h3><ul>");
		for (Msg x : s.repliesOf(m.id)) {
			Member ra = s.members.get(x.memberId);
			b.append("<li id=\"c").append(x.id).append("\"><b>").append(call("inPersonalPage", String.valueOf(x.memberId), ra == null ? "" : ra.account))
					.append("</b> ").append(xml(x.content)).append(" ").append(call("invokeReply", String.valueOf(x.id), "回复"))
					.append(" ").append(call("copy", quoted(x.content), "复制"));
			boolean own = r.viewer != null && r.viewer == x.memberId;
			if (own) {
				b.append(" ").append(call("delete", String.valueOf(x.id), "删除"));
			} else if (admin) {
				for (int t : new int[] { 4, 2, 1 }) {
					b.append(" ").append(call("manage", quoted("{\"type\":" + t + ",\"msgId\":" + x.id + "}"), MGR_NAMES[t]));
				}
			} else if (r.viewer != null) {
				b.append(" ").append(call("manage", quoted("{\"type\":3,\"msgId\":" + x.id + "}"), MGR_NAMES[3]));
			}
			b.append("</li>");
		}
		b.append("</ul>");
		b.append("<script>function call(n,a){if(window.androidSnsMsg&&androidSnsMsg[n]){androidSnsMsg[n](a);}}\n"
				+ "var SnsMsg={getHiddenValue:function(n){var e=document.getElementById(n);return e?e.value:'';},"
				+ "changeView:function(){var e=document.getElementById('comments');if(e){e.scrollIntoView();}},"
				+ "refreshComment:function(id){location.reload();}};</script>");
		return html(m.title == null ? "详情" : m.title, b.toString());
	}

	private Resp forbidPage(Req r) {
		Club c = club(r);
		if (c == null) {
			return html("禁言用户", "<p>该吧不存在</p>");
		}
		StringBuilder b = new StringBuilder("<h3>" + xml(c.name) + " 禁言用户</h3><ul>");
		for (Long id : c.muted) {
			Member m = s.members.get(id);
			b.append("<li>").append(xml(m == null ? String.valueOf(id) : m.account))
					.append(" <a href=\"/info/sns/doUnforbid.do?clubId=").append(c.id).append("&memberId=").append(id)
					.append(sidParam(r)).append("\">解除禁言</a></li>");
		}
		if (c.muted.isEmpty()) {
			b.append("<li>暂无禁言用户</li>");
		}
		return html("禁言用户", b.append("</ul>").toString());
	}

	private Resp auditPage(Req r) {
		Club c = club(r);
		if (c == null) {
			return html("审核内容", "<p>该吧不存在</p>");
		}
		StringBuilder b = new StringBuilder("<h3>" + xml(c.name) + " 待审核内容</h3><ul>");
		int n = 0;
		for (Msg m : s.msgs.values()) {
			if (!m.isReply() && m.clubId == c.id && m.deleteFlag == 0 && m.auditStatus == 0) {
				n++;
				b.append("<li>").append(xml(m.title)).append(" <a href=\"/info/sns/doAudit.do?msgId=").append(m.id)
						.append("&status=1").append(sidParam(r)).append("\">通过</a> <a href=\"/info/sns/doAudit.do?msgId=")
						.append(m.id).append("&status=2").append(sidParam(r)).append("\">拒绝</a></li>");
			}
		}
		if (n == 0) {
			b.append("<li>暂无待审核内容</li>");
		}
		return html("审核内容", b.append("</ul>").toString());
	}

	private static final String[] MGR_NAMES = { "", "拉黑", "禁言", "举报", "删除" };

	/** The page after a management action: it tells the app's WebviewUI (androidWebview) that it is done. */
	private static Resp done(String title, String text) {
		return html(title, "<p>" + xml(text) + "</p><script>if(window.androidWebview){androidWebview.finishWithResult(true);}</script>");
	}

	private Resp mgrPage(Req r) {
		int type = r.num("type", 0);
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null || type < 1 || type > 4) {
			return html("管理", "<p>内容不存在</p>");
		}
		String name = MGR_NAMES[type];
		return html(name, "<p>" + name + "：" + xml(m.isReply() ? m.content : m.title) + "</p><p><a href=\"/info/sns/doMgr.do?type="
				+ type + "&msgId=" + m.id + sidParam(r) + "\">确认" + name + "</a></p>");
	}

	private Resp doMgr(Req r, long now) {
		Member v = viewer(r);
		int type = r.num("type", 0);
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (v == null) {
			return html("管理", "<p>请先登录</p>");
		}
		if (m == null || type < 1 || type > 4) {
			return html("管理", "<p>内容不存在</p>");
		}
		long clubId = clubOfMsg(m);
		if (type == 3) {
			m.reportedBy = v.account;
			return done("举报", "举报成功，我们会尽快处理");
		}
		if (!(type == 4 && m.memberId == v.id) && s.userStatus(v.id, clubId) < 2) {
			return html("管理", "<p>您没有权限进行此操作</p>");
		}
		Member author = s.members.get(m.memberId);
		switch (type) {
		case 1:
			if (author != null && author.id != v.id) {
				author.blocked = true;
			}
			return done("拉黑", "已拉黑");
		case 2:
			Club c = s.clubs.get(clubId);
			if (c != null && author != null && author.id != v.id) {
				c.muted.add(author.id);
			}
			return done("禁言", "已禁言");
		default:
			m.deleteFlag = 1;
			return done("删除", "删除成功");
		}
	}

	private Resp doUnforbid(Req r) {
		Club c = club(r);
		if (c == null || s.userStatus(r.viewer, c.id) < 2) {
			return html("禁言用户", "<p>您没有权限进行此操作</p>");
		}
		c.muted.remove(r.lng("memberId", -1));
		return forbidPage(r);
	}

	private Resp doAudit(Req r) {
		Msg m = s.msgs.get(r.lng("msgId", -1));
		if (m == null || s.userStatus(r.viewer, m.clubId) < 2) {
			return html("审核内容", "<p>您没有权限进行此操作</p>");
		}
		m.auditStatus = r.num("status", 1) == 2 ? 2 : 1;
		return done("审核内容", m.auditStatus == 1 ? "已通过" : "已拒绝");
	}
}
