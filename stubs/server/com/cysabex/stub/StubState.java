/*
 * Holds members, teams, clubs, posts, replies and matches in insertion-ordered maps filled by load
 * from a JSON root, with each seeded time set relative to the given now. The query methods and the
 * JSON view builders then read these maps, and the builders also take an optional viewer id for
 * per-viewer flags such as follows, likes and votes. Relative image paths in the output are
 * prefixed with base through url. The at method replays a playing match forward by the minutes
 * elapsed since loadedAt, so it depends on load having run first.
 */
package com.cysabex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory state of the stand-in server (see FindStubServer), seeded from stubs/seed.json,
 * plus the JSON views of it. Not thread-safe: the server calls it under one lock.
 */
final class StubState {

	static final long MINUTE = 60_000L;
	static final long DAY = 24 * 60 * MINUTE;

	static final class Member {
		long id;
		String account, password, logoUrl, description, title;
		String phone, realName, certNo;
		int jcobLevel, famousFlag;
		boolean superAdmin, blocked, forbidAtClub, forbidAtZX, forbidAtView;
		long coins;
		final LinkedHashMap<Long, Long> followMembers = new LinkedHashMap<>(); // id -> time
		final LinkedHashMap<Long, Long> followTeams = new LinkedHashMap<>();
		final List<Long> clubOrder = new ArrayList<>(); // my saved club order

		boolean verified() {
			return certNo != null && !certNo.isEmpty();
		}
	}

	static final class Team {
		long id;
		String name, logoUrl;
		int matchType;
	}

	static final class ClubMember {
		long memberId;
		int role; // 1 member, 2 host, 3 admin
		long joinedAt;
	}

	static final class Club {
		long id;
		String name, introduction, logoPath, backImage;
		int corner, clubType, showOrder;
		long createdAt;
		final LinkedHashMap<Long, ClubMember> members = new LinkedHashMap<>();
		final Set<Long> muted = new LinkedHashSet<>();
	}

	static final class Img {
		String path, mark;
		int width, height;
	}

	static final class Option {
		int optionId;
		String description;
	}

	static final class Vote {
		int id;
		int multiple;
		long endAt;
		final List<Option> options = new ArrayList<>();
		final LinkedHashMap<Long, List<Integer>> ballots = new LinkedHashMap<>();
	}

	static final class Reward {
		long memberId;
		int amount;
		long at;
	}

	/** A post (rootId 0, msgType 1/2/3) or a reply (rootId = the post). */
	static final class Msg {
		long id, rootId, quoteId, memberId, clubId;
		int msgType = 1;
		String title, content, source, labels;
		final List<Img> images = new ArrayList<>();
		int topFlag, goodFlag, hotFlag, isHot, hotTopFlag, auditStatus = 1, deleteFlag, viewFlag, shareCount;
		boolean hotReply;
		long createdAt;
		int clicks;
		final LinkedHashMap<Long, Long> likes = new LinkedHashMap<>(); // member -> time
		Vote vote;
		long viewMatchId;
		int fcst;
		final List<Reward> rewards = new ArrayList<>();
		String reportedBy;

		boolean isReply() {
			return rootId != 0;
		}
	}

	static final class Match {
		JSONObject item; // MatchItem fields
		long startAt;
		JSONArray events = new JSONArray();
		JSONObject hostStat, guestStat;
		JSONArray live = new JSONArray();
	}

	final Map<Long, Member> members = new LinkedHashMap<>();
	final Map<Long, Team> teams = new LinkedHashMap<>();
	final Map<Long, Club> clubs = new LinkedHashMap<>();
	final Map<Long, Msg> msgs = new LinkedHashMap<>();
	final Map<Long, Match> matches = new LinkedHashMap<>();
	final JSONArray topics = new JSONArray();
	JSONArray homeModules = new JSONArray();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, int[]> imgSizes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	long loadedAt;
	long nextMsgId = 1;
	int nextVoteId = 1;
	int nextUpload = 1;
	String base = "";

	// ------------------------------------------------------------------ seed

	void load(JSONObject root, long now) {
		loadedAt = now;
		for (Object o : arr(root, "members")) {
			JSONObject j = (JSONObject) o;
			Member m = new Member();
			m.id = j.getLongValue("memberId");
			m.account = j.getString("account");
			m.password = j.getString("password");
			m.logoUrl = j.getString("logoUrl");
			m.description = j.getString("description");
			m.title = j.getString("title");
			m.phone = j.getString("phone");
			m.realName = j.getString("realName");
			m.certNo = j.getString("certNo");
			m.jcobLevel = j.getIntValue("jcobLevel");
			m.famousFlag = j.getIntValue("famousFlag");
			m.superAdmin = j.getBooleanValue("superAdmin");
			m.blocked = j.getBooleanValue("blocked");
			m.coins = j.getLongValue("coins");
			int i = 0;
			for (Object f : arr(j, "followMembers")) {
				m.followMembers.put(((Number) f).longValue(), now - (50 - i++) * DAY / 10);
			}
			for (Object f : arr(j, "followTeams")) {
				m.followTeams.put(((Number) f).longValue(), now - (50 - i++) * DAY / 10);
			}
			members.put(m.id, m);
			noteImage(m.logoUrl, 100, 100);
		}
		for (Object o : arr(root, "teams")) {
			JSONObject j = (JSONObject) o;
			Team t = new Team();
			t.id = j.getLongValue("teamId");
			t.name = j.getString("name");
			t.logoUrl = j.getString("logoUrl");
			t.matchType = j.getIntValue("matchType");
			teams.put(t.id, t);
			noteImage(t.logoUrl, 96, 96);
		}
		for (Object o : arr(root, "clubs")) {
			JSONObject j = (JSONObject) o;
			Club c = new Club();
			c.id = j.getLongValue("id");
			c.name = j.getString("name");
			c.introduction = j.getString("introduction");
			c.logoPath = j.getString("logoPath");
			c.corner = j.getIntValue("corner");
			c.clubType = j.getIntValue("clubType");
			c.showOrder = j.getIntValue("showOrder");
			c.createdAt = now - 365 * DAY;
			noteImage(c.logoPath, 96, 96);
			// members: [memberId, role, daysAgo]
			for (Object mo : arr(j, "members")) {
				JSONArray a = (JSONArray) mo;
				ClubMember cm = new ClubMember();
				cm.memberId = a.getLongValue(0);
				cm.role = a.getIntValue(1);
				cm.joinedAt = now - a.getLongValue(2) * DAY;
				c.members.put(cm.memberId, cm);
			}
			for (Object mu : arr(j, "muted")) {
				c.muted.add(((Number) mu).longValue());
			}
			clubs.put(c.id, c);
		}
		// each member's club order = join order
		for (Member m : members.values()) {
			List<ClubMember> mine = new ArrayList<>();
			for (Club c : clubs.values()) {
				ClubMember cm = c.members.get(m.id);
				if (cm != null) {
					mine.add(cm);
				}
			}
			mine.sort((a, b) -> Long.compare(a.joinedAt, b.joinedAt));
			for (ClubMember cm : mine) {
				for (Club c : clubs.values()) {
					if (c.members.get(m.id) == cm) {
						m.clubOrder.add(c.id);
					}
				}
			}
		}
		for (Object o : arr(root, "matches")) {
			JSONObject j = (JSONObject) o;
			Match mt = new Match();
			mt.item = j.getJSONObject("match");
			mt.startAt = now - j.getLongValue("startMinutesAgo") * MINUTE;
			mt.item.put("matchTime", fmt(mt.startAt));
			if (j.containsKey("events")) {
				mt.events = j.getJSONArray("events");
			}
			mt.hostStat = j.getJSONObject("hostStat");
			mt.guestStat = j.getJSONObject("guestStat");
			if (j.containsKey("live")) {
				mt.live = j.getJSONArray("live");
			}
			noteImage(mt.item.getString("hostImgUrl"), 96, 96);
			noteImage(mt.item.getString("awayImgUrl"), 96, 96);
			matches.put(mt.item.getLongValue("betId"), mt);
		}
		for (Object o : arr(root, "posts")) {
			Msg m = readMsg((JSONObject) o, now);
			msgs.put(m.id, m);
		}
		for (Object o : arr(root, "replies")) {
			Msg m = readMsg((JSONObject) o, now);
			msgs.put(m.id, m);
		}
		for (Object o : arr(root, "topics")) {
			topics.add(o);
		}
		if (root.containsKey("homeModules")) {
			homeModules = root.getJSONArray("homeModules");
		}
		for (Msg m : msgs.values()) {
			nextMsgId = Math.max(nextMsgId, m.id + 1);
			if (m.vote != null) {
				nextVoteId = Math.max(nextVoteId, m.vote.id + 1);
			}
		}
		nextMsgId = Math.max(nextMsgId, 4001);
	}

	private Msg readMsg(JSONObject j, long now) {
		Msg m = new Msg();
		m.id = j.getLongValue("id");
		m.rootId = j.getLongValue("rootId");
		m.quoteId = j.getLongValue("quoteId");
		m.memberId = j.getLongValue("memberId");
		m.clubId = j.getLongValue("clubId");
		m.msgType = j.containsKey("msgType") ? j.getIntValue("msgType") : 1;
		m.title = j.getString("title");
		m.content = j.getString("content");
		m.source = j.getString("source");
		m.labels = j.getString("labels");
		m.topFlag = j.getIntValue("topFlag");
		m.goodFlag = j.getIntValue("goodFlag");
		m.hotFlag = j.getIntValue("hotFlag");
		m.isHot = j.getIntValue("isHot");
		m.hotTopFlag = j.getIntValue("hotTopFlag");
		m.auditStatus = j.containsKey("auditStatus") ? j.getIntValue("auditStatus") : 1;
		m.hotReply = j.getBooleanValue("hot");
		m.clicks = j.getIntValue("clicks");
		m.createdAt = now - j.getLongValue("minutesAgo") * MINUTE;
		for (Object io : arr(j, "images")) {
			JSONObject ij = (JSONObject) io;
			Img img = new Img();
			img.path = ij.getString("path");
			img.mark = ij.getString("mark");
			img.width = ij.getIntValue("width");
			img.height = ij.getIntValue("height");
			noteImage(img.path, img.width, img.height);
			m.images.add(img);
		}
		int k = 0;
		for (Object lo : arr(j, "likes")) {
			m.likes.put(((Number) lo).longValue(), m.createdAt + (++k) * MINUTE);
		}
		JSONObject vj = j.getJSONObject("vote");
		if (vj != null) {
			Vote v = new Vote();
			v.id = vj.getIntValue("id");
			v.multiple = vj.getIntValue("isMultipleVote");
			v.endAt = now + vj.getLongValue("endInDays") * DAY;
			int n = 0;
			for (Object od : arr(vj, "options")) {
				Option op = new Option();
				op.optionId = ++n;
				op.description = (String) od;
				v.options.add(op);
			}
			// ballots: [memberId, [optionIds]]
			for (Object bo : arr(vj, "ballots")) {
				JSONArray b = (JSONArray) bo;
				List<Integer> chosen = new ArrayList<>();
				for (Object c : b.getJSONArray(1)) {
					chosen.add(((Number) c).intValue());
				}
				v.ballots.put(b.getLongValue(0), chosen);
			}
			m.vote = v;
		}
		JSONObject view = j.getJSONObject("view");
		if (view != null) {
			m.viewMatchId = view.getLongValue("matchId");
			m.fcst = view.getIntValue("fcst");
		}
		k = 0;
		for (Object ro : arr(j, "rewards")) {
			JSONArray r = (JSONArray) ro;
			Reward rw = new Reward();
			rw.memberId = r.getLongValue(0);
			rw.amount = r.getIntValue(1);
			rw.at = m.createdAt + (++k) * 5 * MINUTE;
			m.rewards.add(rw);
		}
		return m;
	}

	private static JSONArray arr(JSONObject j, String key) {
		JSONArray a = j == null ? null : j.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** Remembers the size of a seed placeholder image named in /img/&lt;name&gt;.png. */
	private void noteImage(String path, int w, int h) {
		String name = imgName(path);
		if (name != null && !imgSizes.containsKey(name)) {
			imgSizes.put(name, new int[] { w > 0 ? w : 100, h > 0 ? h : 100 });
		}
	}

	static String imgName(String path) {
		if (path == null || !path.startsWith("/img/")) {
			return null;
		}
		return path.substring(5);
	}

	// ------------------------------------------------------------------ queries

	String url(String path) {
		if (path == null || path.isEmpty()) {
			return path;
		}
		return path.startsWith("/") ? base + path : path;
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	static String timeDesc(long t, long now) {
		long min = (now - t) / MINUTE;
		if (min < 1) {
			return "刚刚";
		}
		if (min < 60) {
			return min + "分钟前";
		}
		if (min < 24 * 60) {
			return (min / 60) + "小时前";
		}
		if (min < 30 * 24 * 60) {
			return (min / 60 / 24) + "天前";
		}
		return fmt(t);
	}

	boolean follows(Long viewer, long memberId) {
		if (viewer == null) {
			return false;
		}
		Member v = members.get(viewer);
		return v != null && v.followMembers.containsKey(memberId);
	}

	boolean followsTeam(Long viewer, long teamId) {
		if (viewer == null) {
			return false;
		}
		Member v = members.get(viewer);
		return v != null && v.followTeams.containsKey(teamId);
	}

	List<Long> fansOf(long memberId) {
		List<Long> out = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.followMembers.containsKey(memberId)) {
				out.add(m.id);
			}
		}
		return out;
	}

	int roleIn(Long viewer, long clubId) {
		if (viewer == null) {
			return 0;
		}
		Club c = clubs.get(clubId);
		if (c == null) {
			return 0;
		}
		ClubMember cm = c.members.get(viewer);
		return cm == null ? 0 : cm.role;
	}

	/** 0 guest, 1 normal, 2 admin of the club, 3 top admin. */
	int userStatus(Long viewer, long clubId) {
		if (viewer == null || !members.containsKey(viewer)) {
			return 0;
		}
		if (members.get(viewer).superAdmin) {
			return 3;
		}
		int role = roleIn(viewer, clubId);
		return role == 2 || role == 3 ? 2 : 1;
	}

	/** Club ids of a member, in the member's saved order. */
	List<Long> clubsOf(long memberId) {
		List<Long> out = new ArrayList<>();
		Member m = members.get(memberId);
		if (m != null) {
			for (Long id : m.clubOrder) {
				Club c = clubs.get(id);
				if (c != null && c.members.containsKey(memberId) && !out.contains(id)) {
					out.add(id);
				}
			}
		}
		for (Club c : clubs.values()) {
			if (c.members.containsKey(memberId) && !out.contains(c.id)) {
				out.add(c.id);
			}
		}
		return out;
	}

	boolean visible(Msg m) {
		return m.deleteFlag == 0 && m.auditStatus != 0 && m.auditStatus != 2;
	}

	/** Posts (not replies) that anyone may see, newest first. */
	List<Msg> publicPosts() {
		List<Msg> out = new ArrayList<>();
		for (Msg m : msgs.values()) {
			if (!m.isReply() && visible(m)) {
				out.add(m);
			}
		}
		sortNewest(out);
		return out;
	}

	static void sortNewest(List<Msg> list) {
		list.sort((a, b) -> a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt) : Long.compare(b.id, a.id));
	}

	List<Msg> repliesOf(long rootId) {
		List<Msg> out = new ArrayList<>();
		for (Msg m : msgs.values()) {
			if (m.rootId == rootId && m.deleteFlag == 0) {
				out.add(m);
			}
		}
		sortNewest(out);
		return out;
	}

	int replyCount(Msg m) {
		int n = 0;
		for (Msg r : msgs.values()) {
			if (r.rootId == m.id && r.deleteFlag == 0) {
				n++;
			}
		}
		return n;
	}

	int postCount(long memberId) {
		int n = 0;
		for (Msg m : msgs.values()) {
			if (!m.isReply() && m.memberId == memberId && m.deleteFlag == 0 && m.msgType != 2) {
				n++;
			}
		}
		return n;
	}

	int clubPostCount(Club c, long since) {
		int n = 0;
		for (Msg m : msgs.values()) {
			if (!m.isReply() && m.clubId == c.id && visible(m) && m.createdAt >= since) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ JSON views

	static JSONObject obj() {
		return new JSONObject(true);
	}

	JSONObject imgJson(Img i) {
		JSONObject o = obj();
		o.put("path", url(i.path));
		o.put("mark", i.mark);
		o.put("width", i.width);
		o.put("height", i.height);
		return o;
	}

	JSONArray imgsJson(List<Img> list) {
		JSONArray a = new JSONArray();
		for (Img i : list) {
			a.add(imgJson(i));
		}
		return a;
	}

	/** Member as FindFansBean. */
	JSONObject memberBrief(Member m, Long viewer) {
		JSONObject o = obj();
		o.put("memberId", m.id);
		o.put("account", m.account);
		o.put("logoUrl", url(m.logoUrl));
		o.put("headUrl", url(m.logoUrl));
		o.put("title", m.title);
		o.put("description", m.description);
		o.put("isFocus", follows(viewer, m.id) ? 1 : 0);
		o.put("jcobLevel", m.jcobLevel);
		o.put("famousFlag", m.famousFlag);
		return o;
	}

	/** Member as FindSnsMemberBean.SnsMember. */
	JSONObject snsMember(Member m, Long viewer) {
		JSONObject o = memberBrief(m, viewer);
		o.put("fansCount", fansOf(m.id).size());
		o.put("followMemberCount", m.followMembers.size());
		o.put("followTeamCount", m.followTeams.size());
		o.put("joinClubCount", clubsOf(m.id).size());
		o.put("postCount", postCount(m.id));
		int postLike = 0, postGood = 0, views = 0, viewLike = 0, viewGood = 0;
		for (Msg p : msgs.values()) {
			if (p.isReply() || p.memberId != m.id || p.deleteFlag != 0) {
				continue;
			}
			if (p.msgType == 2) {
				views++;
				viewLike += p.likes.size();
				viewGood += p.goodFlag;
			} else {
				postLike += p.likes.size();
				postGood += p.goodFlag;
			}
		}
		o.put("postLikeCount", postLike);
		o.put("postGoodCount", postGood);
		o.put("viewCount", views);
		o.put("viewLikeCount", viewLike);
		o.put("viewGoodCount", viewGood);
		if (viewer != null && viewer == m.id) {
			// only the member sees these
			o.put("realName", m.verified() ? m.realName : "");
			o.put("mobile", m.phone == null ? "" : m.phone);
			o.put("certNo", m.verified() ? m.certNo : "");
			o.put("coins", m.coins);
		}
		return o;
	}

	JSONObject teamJson(Team t, Long viewer) {
		JSONObject o = obj();
		o.put("teamId", t.id);
		o.put("name", t.name);
		o.put("logoUrl", url(t.logoUrl));
		o.put("isFocus", followsTeam(viewer, t.id) ? 1 : 0);
		o.put("matchType", t.matchType);
		return o;
	}

	int joinDayCount(ClubMember cm, long now) {
		return cm == null ? 0 : (int) ((now - cm.joinedAt) / DAY) + 1;
	}

	JSONObject clubJson(Club c, Long viewer, long now) {
		JSONObject o = obj();
		o.put("id", c.id);
		o.put("name", c.name);
		o.put("introduction", c.introduction);
		o.put("memberCount", c.members.size());
		o.put("postCount", clubPostCount(c, 0));
		o.put("postLastCount", clubPostCount(c, now - 6 * 60 * MINUTE));
		o.put("logoPath", url(c.logoPath));
		o.put("backImage", url(c.backImage));
		o.put("clubType", c.clubType);
		o.put("showOrder", c.showOrder);
		o.put("corner", c.corner);
		ClubMember mine = viewer == null ? null : c.members.get(viewer);
		o.put("joinStatus", mine != null ? 1 : 0);
		o.put("joinDayCount", joinDayCount(mine, now));
		int audit = 0;
		Msg last = null;
		for (Msg m : msgs.values()) {
			if (m.isReply() || m.clubId != c.id || m.deleteFlag != 0) {
				continue;
			}
			if (m.auditStatus == 0) {
				audit++;
			} else if (visible(m) && (last == null || m.createdAt > last.createdAt)) {
				last = m;
			}
		}
		o.put("auditWaitCount", audit);
		o.put("forbidCount", c.muted.size());
		o.put("createTime", fmt(c.createdAt));
		JSONArray admins = new JSONArray();
		for (int role : new int[] { 2, 3 }) {
			for (ClubMember cm : c.members.values()) {
				Member m = members.get(cm.memberId);
				if (cm.role == role && m != null) {
					JSONObject a = obj();
					a.put("memberId", m.id);
					a.put("name", m.account);
					a.put("headUrl", url(m.logoUrl));
					a.put("role", role);
					admins.add(a);
				}
			}
		}
		o.put("barAdmin", admins);
		if (last != null) {
			o.put("lastPostTime", fmt(last.createdAt));
			JSONObject p = obj();
			p.put("id", last.id);
			p.put("title", last.title);
			p.put("replyCount", replyCount(last));
			o.put("prime", p);
		}
		return o;
	}

	JSONObject voteJson(Vote v, Long viewer, long now) {
		JSONObject o = obj();
		o.put("id", v.id);
		o.put("isMultipleVote", v.multiple);
		o.put("endTime", fmt(v.endAt));
		int[] counts = new int[v.options.size() + 1];
		int total = 0;
		for (List<Integer> b : v.ballots.values()) {
			for (Integer opt : b) {
				if (opt >= 1 && opt <= v.options.size()) {
					counts[opt]++;
					total++;
				}
			}
		}
		o.put("totalMember", v.ballots.size());
		o.put("totalVoteCount", total);
		o.put("isEnd", now >= v.endAt ? 1 : 0);
		List<Integer> mine = viewer == null ? null : v.ballots.get(viewer);
		o.put("isMemberVoted", mine != null ? 1 : 0);
		JSONArray opts = new JSONArray();
		for (Option op : v.options) {
			JSONObject oj = obj();
			oj.put("optionId", op.optionId);
			oj.put("description", op.description);
			oj.put("voteCount", counts[op.optionId]);
			oj.put("percentage", (total == 0 ? 0 : Math.round(counts[op.optionId] * 100f / total)) + "%");
			oj.put("isVoted", mine != null && mine.contains(op.optionId) ? 1 : 0);
			opts.add(oj);
		}
		o.put("voteOptionList", opts);
		return o;
	}

	JSONObject viewJson(Msg m) {
		Match mt = matches.get(m.viewMatchId);
		if (mt == null) {
			return null;
		}
		JSONObject it = mt.item;
		JSONObject o = obj();
		o.put("matchId", m.viewMatchId);
		o.put("matchType", it.getIntValue("matchType"));
		o.put("matchLogo", url(it.getString("matchLogo")));
		o.put("leagueName", it.getString("matchName"));
		o.put("currRound", it.getString("round"));
		o.put("matchDateTime", it.getString("matchTime"));
		o.put("hostTeamId", it.getLongValue("hostTeamId"));
		o.put("hostTeamName", it.getString("hostTeamName"));
		o.put("hostTeamLogo", url(it.getString("hostImgUrl")));
		o.put("awayTeamId", it.getLongValue("awayTeamId"));
		o.put("awayTeamName", it.getString("awayTeamName"));
		o.put("awayTeamLogo", url(it.getString("awayImgUrl")));
		o.put("fcst", m.fcst);
		return o;
	}

	JSONObject rewardsSummary(Msg m) {
		LinkedHashSet<Long> who = new LinkedHashSet<>();
		int type;
		if (!m.rewards.isEmpty()) {
			type = 1;
			List<Reward> rs = new ArrayList<>(m.rewards);
			Collections.reverse(rs);
			for (Reward r : rs) {
				who.add(r.memberId);
			}
		} else if (!m.likes.isEmpty()) {
			type = 2;
			who.addAll(m.likes.keySet());
		} else {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Long id : who) {
			Member a = members.get(id);
			if (a != null) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(a.account);
			}
		}
		JSONObject o = obj();
		o.put("type", type);
		o.put("total", who.size());
		o.put("showNote", sb.toString());
		return o;
	}

	String sourceOf(Msg m) {
		Club c = clubs.get(m.clubId);
		if (c != null) {
			return c.name;
		}
		return m.source == null ? "" : m.source;
	}

	/** A post as FindContentBean / FindTieZiDetailBean.MsgInfo. */
	JSONObject postJson(Msg m, Long viewer, long now) {
		Member a = members.get(m.memberId);
		JSONObject o = obj();
		o.put("id", m.id);
		o.put("title", m.title);
		o.put("content", m.content);
		o.put("publishTime", fmt(m.createdAt));
		o.put("memberId", m.memberId);
		o.put("author", a == null ? "" : a.account);
		o.put("headUrl", a == null ? "" : url(a.logoUrl));
		o.put("replyCount", replyCount(m));
		o.put("likeCount", m.likes.size());
		o.put("hasLike", viewer != null && m.likes.containsKey(viewer));
		o.put("isFocus", follows(viewer, m.memberId) ? 1 : 0);
		o.put("topFlag", m.topFlag);
		o.put("goodFlag", m.goodFlag);
		o.put("hotFlag", m.hotFlag);
		o.put("famousFlag", a == null ? 0 : a.famousFlag);
		o.put("jcobLevel", a == null ? 0 : a.jcobLevel);
		o.put("msgType", m.msgType);
		o.put("auditStatus", m.auditStatus);
		o.put("deleteFlag", m.deleteFlag);
		o.put("shareCount", m.shareCount);
		o.put("clickCount", m.clicks);
		o.put("clubId", m.clubId);
		o.put("source", sourceOf(m));
		o.put("labels", m.labels == null ? "" : m.labels);
		o.put("mediaOptionList", imgsJson(m.images));
		o.put("thumbnailMediaOptionList", imgsJson(m.images));
		if (m.vote != null) {
			o.put("vote", voteJson(m.vote, viewer, now));
		}
		if (m.msgType == 2) {
			o.put("view", viewJson(m));
		}
		JSONObject rw = rewardsSummary(m);
		if (rw != null) {
			o.put("rewards", rw);
		}
		return o;
	}

	/** A reply as FindReplayBean.ReplayItemBean. */
	JSONObject replyJson(Msg r, Long viewer) {
		Member a = members.get(r.memberId);
		JSONObject o = obj();
		o.put("id", r.id);
		o.put("memberId", r.memberId);
		o.put("author", a == null ? "" : a.account);
		o.put("headUrl", a == null ? "" : url(a.logoUrl));
		o.put("jcobLevel", a == null ? 0 : a.jcobLevel);
		o.put("famousFlag", a == null ? 0 : a.famousFlag);
		o.put("publishTime", fmt(r.createdAt));
		o.put("content", r.content);
		o.put("likeCount", r.likes.size());
		o.put("hasLike", viewer != null && r.likes.containsKey(viewer));
		o.put("viewFlag", r.viewFlag);
		o.put("mediaOptionList", imgsJson(r.images));
		Msg q = r.quoteId == 0 ? null : msgs.get(r.quoteId);
		if (q != null) {
			Member qa = members.get(q.memberId);
			JSONObject qo = obj();
			qo.put("id", q.id);
			qo.put("memberId", q.memberId);
			qo.put("author", qa == null ? "" : qa.account);
			qo.put("publishTime", fmt(q.createdAt));
			qo.put("content", q.content);
			qo.put("showFlag", q.deleteFlag != 0 ? 1 : 0);
			qo.put("mediaOptionList", imgsJson(q.images));
			o.put("msg", qo);
		}
		return o;
	}

	JSONObject matchItemJson(Match mt) {
		JSONObject o = obj();
		o.putAll(mt.item);
		for (String k : new String[] { "hostImgUrl", "awayImgUrl", "guestImgUrl", "matchLogo" }) {
			if (o.get(k) instanceof String) {
				o.put(k, url(o.getString(k)));
			}
		}
		return o;
	}

	/**
	 * The match as it stands at now. One playing (status 1-4) has moved on from its stored minute
	 * by the minutes since the server started: the events and live lines whose minute has come,
	 * the goals among the added events in its score, and past minute 90 it is finished. Any other
	 * stays as stored.
	 */
	Match at(Match mt, long now) {
		int status = mt == null ? 0 : mt.item.getIntValue("matchStatus");
		if (status < 1 || status > 4) {
			return mt;
		}
		int stored = minuteOf(mt.item.getString("minutes"));
		int minute = stored + (int) ((now - loadedAt) / MINUTE);
		Match m = new Match();
		m.item = mt.item.clone();
		m.startAt = mt.startAt;
		m.hostStat = mt.hostStat;
		m.guestStat = mt.guestStat;
		for (Object o : mt.events) {
			JSONObject e = (JSONObject) o;
			int t = minuteOf(e.getString("timePoint"));
			if (t <= minute) {
				m.events.add(e);
				int type = e.getIntValue("eventType");
				if (t > stored && (type == 1 || type == 7 || type == 8)) {
					// 1 and 7 count for the isHome side, an own goal (8) for the other
					boolean host = (e.getIntValue("isHome") == 1) == (type != 8);
					for (String k : host ? new String[] { "hostScore", "host120Score" }
							: new String[] { "awayScore", "guestScore", "guest120Score" }) {
						m.item.put(k, m.item.getIntValue(k) + 1);
					}
				}
			}
		}
		for (Object o : mt.live) {
			if (((JSONObject) o).getIntValue("phraseTime") <= minute) {
				m.live.add(o);
			}
		}
		m.item.put("minutes", String.valueOf(Math.min(minute, 90)));
		if (minute > 90) {
			m.item.put("matchStatus", -1);
			m.item.put("matchStatusDesc", "完场");
		}
		return m;
	}

	/** The leading minute of "67" or "45+2"; 0 when there is none. */
	static int minuteOf(String t) {
		Matcher d = Pattern.compile("^\\d+").matcher(t == null ? "" : t.trim());
		return d.find() ? Integer.parseInt(d.group()) : 0;
	}

	/** Deep copy with every string value that starts with "/" turned into an absolute URL. */
	Object absolutize(Object v) {
		if (v instanceof JSONObject) {
			JSONObject o = obj();
			for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
				o.put(e.getKey(), absolutize(e.getValue()));
			}
			return o;
		}
		if (v instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (Object x : (JSONArray) v) {
				a.add(absolutize(x));
			}
			return a;
		}
		if (v instanceof String && ((String) v).startsWith("/")) {
			return url((String) v);
		}
		return v;
	}
}
