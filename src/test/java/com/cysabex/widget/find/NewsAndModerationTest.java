/*
 * Checks news and post screens against the test server, covering what the member sees, what the
 * pages offer, and what moderation changes. A news item's page is fetched over HTTP with the
 * member's session cookie, and the bridge calls its links would make are pulled out of the HTML
 * and fed to the screen's bridge object by hand. Posts are opened by tapping a home or club feed
 * row, and their more menu is a popup that is read and tapped by its text. Moderation goes through
 * a WebviewUI management page: its confirm link is fetched directly, its finishWithResult bridge
 * call is made by hand, and the result is handed back to the opening screen. Each test then checks
 * the feeds, counts and started screens.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.detail.FindReplayBean;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindZiXunDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHotFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A news item's page and its bridge, reporting and deleting, and a club admin's moderation. A
 * WebView runs no JavaScript here: the test reads the page the server serves and calls the
 * bridge objects as the page's links would.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndModerationTest extends AppTestBase {

	/**
	 * The home screen homeFeed() launched last. openFromFeed reads the row's started intent from
	 * it, so it only holds a value after homeFeed() has run.
	 */
	private FindHomeUI home;

	/**
	 * Launches a fresh home screen on every call, so tests call it again after an action to see
	 * the feed as it stands then.
	 */
	private BaseFindContentFragment homeFeed() {
		home = launcher();
		return homeFeed(home);
	}

	/**
	 * Collects the post ids of a feed list into a set, so comparisons ignore order and duplicates.
	 */
	private static Set<Long> ids(List<FindContentBean> list) {
		Set<Long> out = new HashSet<Long>();
		for (FindContentBean b : list) {
			out.add(b.id);
		}
		return out;
	}

	/** Taps the home feed's row of a post and starts the screen it asks for. */
	private <T extends Activity> T openFromFeed(long msgId, Class<T> screen) {
		BaseFindContentFragment feed = homeFeed();
		return openRow(home, feed, msgId, screen);
	}

	/** Taps a feed's row of a post and starts the screen it asks for. */
	private static <T extends Activity> T openRow(Activity from, BaseFindContentFragment feed, long msgId, Class<T> screen) {
		// Row views sit in scrollSubLayout after topChildCount leading children, so list entry i
		// is child topChildCount + i, and the tap goes to that row's first child. If msgId is not
		// in the list nothing is tapped, the next started intent is null, and the lines below
		// throw.
		for (int i = 0; i < feed.contentList.size(); i++) {
			if (feed.contentList.get(i).id == msgId) {
				((BaseContentView) feed.scrollSubLayout.getChildAt(feed.scrollView.topChildCount + i)).getChildAt(0).performClick();
			}
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private FindTieziDetailUI openPost(long msgId) {
		FindTieziDetailUI detail = openFromFeed(msgId, FindTieziDetailUI.class);
		// A post counts as opened once its content container holds at least one child.
		waitFor("post", () -> detail.ll_tiezi_content_container.getChildCount() > 0);
		return detail;
	}

	/** What the WebView would be served for its last address, with the sid cookie it sends. */
	private static String served(String url) throws Exception {
		// Makes a plain HTTP request outside the WebView, sending the session token as the sid
		// cookie so the server answers for the logged-in member.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", "sid=" + AcpConfig.S_fppBean.token);
		// getInputStream throws for an error status, so a failing page ends the test with an
		// IOException. The body is decoded as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The bridge calls a page's links make: name -> the arguments, as JavaScript hands them over. */
	private static Map<String, List<String>> calls(String html) {
		// Undoes the four HTML entities. &amp; is replaced last, so an escaped entity such as
		// &amp;quot; becomes the text &quot; and not a quote.
		String text = html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
		// Matches call('name',arg) with no space after the comma, where arg is either a
		// single-quoted string that may hold backslash escapes or bare digits. For example,
		// call('invokeReply','3017') adds "3017" under invokeReply, and
		// call('inPersonalPage',1003) adds "1003".
		Matcher m = Pattern.compile("call\\('(\\w+)',('(?:[^'\\\\]|\\\\.)*'|\\d+)\\)").matcher(text);
		while (m.find()) {
			String arg = m.group(2);
			if (arg.startsWith("'")) {
				// Strips the quotes and undoes the escaped quote and backslash, so the argument
				// reaches the bridge as the plain string JavaScript would pass.
				arg = arg.substring(1, arg.length() - 1).replace("\\'", "'").replace("\\\\", "\\");
			}
			// LinkedHashMap keeps names in first-seen order and each list keeps page order, which
			// assertions on lists such as [1003, 1004, 1001] rely on.
			out.computeIfAbsent(m.group(1), k -> new ArrayList<String>()).add(arg);
		}
		return out;
	}

	private static String hidden(String html, String id) {
		// Expects the id attribute followed directly by the value attribute, with one space
		// between. Any other markup fails the assertion, which reports the id.
		Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(html);
		assertTrue(id, m.find());
		return m.group(1);
	}

	/** The texts of the menu that was shown last. */
	private static List<String> menu() {
		// Reads the application's latest popup of any kind, which is also why tests wait on it for
		// the success messages shown after a choice.
		return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	/** Taps an entry of the menu that was shown last. */
	/** Taps the post's "more" button once it shows and returns it. */
	private static View openMenu(FindTieziDetailUI detail) {
		// The button is only clicked once it is VISIBLE; the click is what shows the menu.
		View more = view(detail, "tv_extra_funtion");
		waitFor("menu", () -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		return more;
	}

	private static void choose(String title) {
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
	}

	/**
	 * Depth-first search that clicks the first visible TextView whose text equals the title.
	 * performClick returns false when the view has no listener, so such a match does not stop the
	 * search, and a later view with the same text can still be clicked. Only the view's own
	 * visibility is checked.
	 */
	private static boolean clickText(View v, String title) {
		if (v instanceof TextView && title.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), title)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ListAdapter replies(FindTieziDetailUI detail) {
		// Unwraps the header adapter so positions and counts cover replies only, not the list's
		// header or footer views.
		return ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void newsItemFromAFeedRowDrivesTheAppThroughItsBridge() throws Exception {
		logIn("lisi");
		FindZiXunDetailUI news = openFromFeed(2008, FindZiXunDetailUI.class);
		WebView webView = news.webView;
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/info/snsMsgDetail.do") && url.contains("id=2008"));
		String page = served(url);
		Map<String, List<String>> calls = calls(page);
		// The page's links pass three member ids to profile links, one label, and two reply ids.
		assertEquals("[1003, 1004, 1001]", calls.get("inPersonalPage").toString());
		assertEquals("[英超]", calls.get("inHotPage").toString());
		assertEquals("[3017, 3016]", calls.get("invokeReply").toString());

		FindZiXunDetailUI.ZiXunDetailAndroidJs bridge = (FindZiXunDetailUI.ZiXunDetailAndroidJs) shadowOf(webView).getJavascriptInterface("androidSnsMsg");
		// at the manifest's target a WebView hands the page only the annotated methods
		Set<String> used = new HashSet<String>(calls.keySet());
		// The four calls the test makes itself are checked alongside the ones found in the page.
		// getMethod throws if any of them does not take exactly one String.
		used.addAll(Arrays.asList("setLikeCount", "setCommentCount", "isLike", "setMsgId"));
		for (String name : used) {
			assertTrue(name, bridge.getClass().getMethod(name, String.class).isAnnotationPresent(JavascriptInterface.class));
		}
		// what the screen asks the page for once it has loaded
		bridge.setLikeCount(hidden(page, "likeCount"));
		bridge.setCommentCount(hidden(page, "commentCount"));
		bridge.isLike(hidden(page, "isLike"));
		bridge.setMsgId(hidden(page, "id"));
		// Runs whatever the bridge calls posted to the main looper before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView likes = (TextView) view(news.getWindow().getDecorView(), "tv_like_count");
		// Both counts come from the page's hidden fields: two likes and two comments.
		assertEquals("2", likes.getText().toString());
		assertEquals("2", ((TextView) view(news.getWindow().getDecorView(), "tv_comment_count")).getText().toString());

		// lisi liked it: the bottom bar's like takes it back
		view(news.getWindow().getDecorView(), "ll_detail_like").performClick();
		waitFor("unliked", () -> "1".contentEquals(likes.getText()));

		ShadowActivity shadow = shadowOf(news);
		// Replying to comment 3017 opens the composer with msgId 3017 and pinlun_type 1.
		bridge.invokeReply(calls.get("invokeReply").get(0));
		Intent reply = shadow.getNextStartedActivity();
		assertEquals(FindFaTieUI.class.getName(), reply.getComponent().getClassName());
		assertEquals(3017L, reply.getLongExtra("msgId", 0));
		assertEquals(1, reply.getIntExtra("pinlun_type", 0));

		// The image link opens the viewer with the news item's picture first in img_urls.
		bridge.showBigImg(calls.get("showBigImg").get(0));
		Intent image = shadow.getNextStartedActivity();
		assertEquals(ImageViewDetailUI.class.getName(), image.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/img/news_2008.png", image.getStringArrayListExtra("img_urls").get(0));

		// The label link opens CommunityCommonUI titled with the label after a #. Its feed must
		// hold exactly posts 2001, 2005 and 2008, in any order.
		bridge.inHotPage(calls.get("inHotPage").get(0));
		Intent label = shadow.getNextStartedActivity();
		CommunityCommonUI labelFeed = Robolectric.buildActivity(CommunityCommonUI.class, label).setup().get();
		assertEquals("#英超", ((TextView) view(labelFeed.getWindow().getDecorView(), "tv_name_bar")).getText().toString());
		// Takes the first fragment the screen holds as its list.
		BaseFindContentFragment list = (BaseFindContentFragment) labelFeed.getSupportFragmentManager().getFragments().get(0);
		waitFor("label feed", () -> list.contentList.size() > 0);
		assertEquals(new HashSet<Long>(Arrays.asList(2001L, 2005L, 2008L)), ids(list.contentList));
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowserNotBesideTheBridge() {
		FindZiXunDetailUI news = openFromFeed(2008, FindZiXunDetailUI.class);
		WebViewClient client = shadowOf(news.webView).getWebViewClient();
		// false lets the WebView load the same server's detail page itself. true means the screen
		// took the other site's address and started an ACTION_VIEW intent for it.
		assertFalse(client.shouldOverrideUrlLoading(news.webView, server.baseUrl() + "/info/snsMsgDetail.do?vt=5&id=2001"));
		assertTrue(client.shouldOverrideUrlLoading(news.webView, "https://www.example.org/report.html"));
		Intent out = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.example.org/report.html", out.getDataString());
	}

	@Test
	public void deletingOnesOwnPostTakesItOutOfTheFeed() {
		logIn("zhangsan");
		FindTieziDetailUI detail = openPost(2003);
		openMenu(detail);
		choose("删除");
		// The success text shows in the latest popup. Then two seconds of main-looper time run,
		// after which the screen must be finishing, and a newly launched feed no longer lists post
		// 2003.
		waitFor("deleted", () -> menu().contains("删除成功"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(detail.isFinishing());
		assertFalse(ids(homeFeed().contentList).contains(2003L));
	}

	@Test
	public void clubAdminPinsAndMarksEssenceAndTheClubListsFollow() {
		logIn("lisi");
		FindTieziDetailUI detail = openPost(2010);
		View more = openMenu(detail);
		// The menu's full text is the failure message, so a missing admin entry shows what was
		// offered instead.
		assertTrue(menu().toString(), menu().containsAll(Arrays.asList("置顶", "评精", "禁言", "拉黑")));
		choose("置顶");
		waitFor("pinned", () -> menu().contains("置顶成功"));
		// The more button is clicked again to bring the menu back for the second action.
		more.performClick();
		choose("评精");
		waitFor("essence", () -> menu().contains("评精成功"));

		BarHomeUI club = Robolectric.buildActivity(BarHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), BarHomeUI.class).putExtra("clubId", 11L)).setup().get();
		// Club 11's pinned area shows the pinned post. tv_title_right switches the list to essence
		// posts, which must then be exactly 2002, 2005 and 2010.
		View pinned = view(club.getWindow().getDecorView(), "layout_zhiding");
		waitFor("pinned posts", () -> texts(pinned).contains("最后时刻被扳平"));
		BaseFindContentFragment list = (BaseFindContentFragment) club.getSupportFragmentManager().getFragments().get(0);
		view(club.getWindow().getDecorView(), "tv_title_right").performClick();
		waitFor("essence list", () -> ids(list.contentList).equals(new HashSet<Long>(Arrays.asList(2002L, 2005L, 2010L))));
	}

	@Test
	public void topAdminSendsAPostToHotAndTakesItBackAndTheHotFeedFollows() {
		logIn("wangwu");
		FindHomeUI launcher = launcher();
		BaseFindContentFragment hot = null;
		// Takes the first child fragment of the hot tab as its feed. If several fragments match
		// the last one wins, and if none does hotFeed stays null and the first wait throws.
		for (android.support.v4.app.Fragment f : launcher.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindHotFragment) {
				hot = (BaseFindContentFragment) f.getChildFragmentManager().getFragments().get(0);
			}
		}
		// The copy is needed because hot is reassigned in the loop, and a lambda may only capture
		// effectively final locals.
		BaseFindContentFragment hotFeed = hot;
		// Twenty posts make a full first page, and post 2009 is not among them yet.
		waitFor("hot feed", () -> hotFeed.contentList.size() == 20);
		assertFalse(ids(hotFeed.contentList).contains(2009L));

		BarHomeUI club = Robolectric.buildActivity(BarHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), BarHomeUI.class).putExtra("clubId", 16L)).setup().get();
		BaseFindContentFragment list = (BaseFindContentFragment) club.getSupportFragmentManager().getFragments().get(0);
		waitFor("club posts", () -> ids(list.contentList).contains(2009L));
		// The post is opened from the club's list, so the started intent is read from the club
		// screen.
		FindTieziDetailUI detail = openRow(club, list, 2009, FindTieziDetailUI.class);
		View more = openMenu(detail);
		choose("推荐至热点");
		waitFor("sent to hot", () -> menu().contains("推荐至热点成功"));
		// the hot feed pulled down reloads its first page
		hotFeed.onRefresh();
		waitFor("in the hot feed", () -> ids(hotFeed.contentList).contains(2009L));

		more.performClick();
		choose("取消推荐至热点");
		waitFor("taken from hot", () -> menu().contains("已取消推荐至热点"));
		hotFeed.onRefresh();
		// Once the recommendation is taken back, the first page must be full again and free of
		// 2009, so the wait checks both.
		waitFor("out of the hot feed", () -> hotFeed.contentList.size() == 20 && !ids(hotFeed.contentList).contains(2009L));
	}

	@Test
	public void clubAdminRemovesAnothersReplyThroughTheManagementPage() throws Exception {
		logIn("lisi");
		FindTieziDetailUI detail = openPost(2001);
		// 21 rows: the hot reply plus page one's twenty.
		waitFor("replies", () -> replies(detail).getCount() == 21);
		// Starts after position 0 and skips replies by member 1002, so the reply removed belongs
		// to another member.
		int position = 1;
		while (((FindReplayBean.ReplayItemBean) replies(detail).getItem(position)).memberId == 1002) {
			position++;
		}
		long replyId = ((FindReplayBean.ReplayItemBean) replies(detail).getItem(position)).id;
		// Drains the started-for-result queue so the next read returns only what the reply tap
		// starts.
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
			// the screens started so far
		}
		// Builds the row for that reply through the adapter and clicks it to bring up its menu.
		replies(detail).getView(position, null, detail.lv_content_container).performClick();
		choose("删除");
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		// The post screen starts the management page with request code 2; the news screen uses 1.
		assertEquals(2, asked.requestCode);
		WebviewUI page = Robolectric.buildActivity(WebviewUI.class, asked.intent).setup().get();
		String url = shadowOf(page.webView).getLastLoadedUrl();
		assertTrue(url, url.contains("/info/sns/toMgr.do?vt=5&type=4&msgId=" + replyId));
		// The first href on the management page is the confirm link. It is relative to the server
		// and carries &amp; in its query, which is undone before fetching.
		Matcher confirm = Pattern.compile("href=\"([^\"]+)\"").matcher(served(url));
		assertTrue(confirm.find());
		String done = served(server.baseUrl() + confirm.group(1).replace("&amp;", "&"));
		assertTrue(done, done.contains("androidWebview.finishWithResult(true)"));

		((WebviewUI.WebviewAndroidJs) shadowOf(page.webView).getJavascriptInterface("androidWebview")).finishWithResult(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// Delivering the result to the post screen drops the removed reply: 21 rows become 20, and
		// none of them has its id.
		shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(20, replies(detail).getCount());
		for (int i = 0; i < replies(detail).getCount(); i++) {
			assertFalse(((FindReplayBean.ReplayItemBean) replies(detail).getItem(i)).id == replyId);
		}
		assertEquals("22", ((TextView) view(detail.commentWidget, "tv_comment_count")).getText().toString());
	}

	@Test
	public void plainMemberGetsNoAdminMenuAndTheServerRefusesModeration() throws Exception {
		logIn("zhangsan");
		FindTieziDetailUI detail = openPost(2002);
		openMenu(detail);
		// A plain member's menu offers none of the admin entries. Choosing delete on this post
		// starts the management page with startActivity, not for a result.
		assertFalse(menu().toString(), menu().contains("置顶") || menu().contains("评精") || menu().contains("禁言") || menu().contains("拉黑"));
		choose("删除");
		Intent mgr = shadowOf(detail).getNextStartedActivity();
		WebviewUI page = Robolectric.buildActivity(WebviewUI.class, mgr).setup().get();
		Matcher confirm = Pattern.compile("href=\"([^\"]+)\"").matcher(served(shadowOf(page.webView).getLastLoadedUrl()));
		assertTrue(confirm.find());
		String refused = served(server.baseUrl() + confirm.group(1).replace("&amp;", "&"));
		// The refusal page makes no finishWithResult call, and the post stays in the feed.
		assertTrue(refused, refused.contains("您没有权限进行此操作") && !refused.contains("finishWithResult"));
		assertTrue(ids(homeFeed().contentList).contains(2002L));

		// reporting it opens the report page
		detail.tv_tiezi_jubao.performClick();
		String report = shadowOf(detail).getNextStartedActivity().getStringExtra("url");
		// Reporting uses the same management address with type 3, where removal uses type 4.
		assertTrue(report, report.startsWith(server.baseUrl() + "/info/sns/toMgr.do?vt=5&type=3&msgId=2002"));
	}

	@Test
	public void deletingOnesOwnCommentOnANewsPageLowersItsCount() throws Exception {
		logIn("zhangsan");
		FindZiXunDetailUI news = openFromFeed(2008, FindZiXunDetailUI.class);
		String url = shadowOf(news.webView).getLastLoadedUrl();
		Map<String, List<String>> calls = calls(served(url));
		// only zhangsan's own comment is offered for deleting, the other one for reporting
		assertEquals("[3016]", calls.get("delete").toString());
		assertEquals("[{\"type\":3,\"msgId\":3017}]", calls.get("manage").toString());

		FindZiXunDetailUI.ZiXunDetailAndroidJs bridge = (FindZiXunDetailUI.ZiXunDetailAndroidJs) shadowOf(news.webView).getJavascriptInterface("androidSnsMsg");
		// The count is set to 2 first, so the lowered count is 1 whatever the page said.
		bridge.setCommentCount("2");
		bridge.delete(calls.get("delete").get(0));
		TextView count = (TextView) view(news.getWindow().getDecorView(), "tv_comment_count");
		waitFor("count lowered", () -> "1".contentEquals(count.getText()));
		// After the delete the screen reloads the page's comments through a javascript: URL, and
		// the page served again no longer offers reply 3016.
		assertEquals("javascript:SnsMsg.refreshComment(2008)", shadowOf(news.webView).getLastLoadedUrl());
		assertFalse(calls(served(url)).get("invokeReply").contains("3016"));
	}

	@Test
	public void adminRemovesAnothersCommentOnANewsPageThroughTheManagementPage() throws Exception {
		logIn("wangwu");
		FindZiXunDetailUI news = openFromFeed(2008, FindZiXunDetailUI.class);
		String url = shadowOf(news.webView).getLastLoadedUrl();
		String page = served(url);
		// type 4 asks for removal of comment 3017; the page must offer this exact argument to the
		// admin.
		String remove = "{\"type\":4,\"msgId\":3017}";
		assertTrue(calls(page).get("manage").toString(), calls(page).get("manage").contains(remove));

		FindZiXunDetailUI.ZiXunDetailAndroidJs bridge = (FindZiXunDetailUI.ZiXunDetailAndroidJs) shadowOf(news.webView).getJavascriptInterface("androidSnsMsg");
		bridge.setCommentCount(hidden(page, "commentCount"));
		bridge.manage(remove);
		ShadowActivity.IntentForResult asked = shadowOf(news).getNextStartedActivityForResult();
		// The news screen starts the management page with request code 1.
		assertEquals(1, asked.requestCode);
		WebviewUI mgr = Robolectric.buildActivity(WebviewUI.class, asked.intent).setup().get();
		String mgrUrl = shadowOf(mgr.webView).getLastLoadedUrl();
		assertTrue(mgrUrl, mgrUrl.startsWith(server.baseUrl() + "/info/sns/toMgr.do?vt=5&type=4&msgId=3017"));
		Matcher confirm = Pattern.compile("href=\"([^\"]+)\"").matcher(served(mgrUrl));
		assertTrue(confirm.find());
		assertTrue(served(server.baseUrl() + confirm.group(1).replace("&amp;", "&")).contains("androidWebview.finishWithResult(true)"));

		((WebviewUI.WebviewAndroidJs) shadowOf(mgr.webView).getJavascriptInterface("androidWebview")).finishWithResult(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(mgr).getResultCode());
		// Handing RESULT_OK back to the news screen lowers its comment count to 1, and the page
		// fetched again drops comment 3017.
		shadowOf(news).receiveResult(asked.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) view(news.getWindow().getDecorView(), "tv_comment_count")).getText().toString());
		assertFalse(calls(served(url)).get("invokeReply").contains("3017"));
	}

	@Test
	public void aNewsPageThatIsGoneClosesTheScreen() throws Exception {
		// msgId goes in as a String extra for an item the server does not have.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindZiXunDetailUI.class).putExtra("msgId", "2999");
		FindZiXunDetailUI news = Robolectric.buildActivity(FindZiXunDetailUI.class, intent).setup().get();
		String page = served(shadowOf(news.webView).getLastLoadedUrl());
		// Pulls the message argument out of the page's showFloatPW call so the same text can be
		// passed to the bridge.
		Matcher said = Pattern.compile("showFloatPW\\('([^']*)'\\)").matcher(page);
		assertTrue(page, page.contains("androidSnsMsg.hideCommentWidget(true)") && said.find());

		FindZiXunDetailUI.ZiXunDetailAndroidJs bridge = (FindZiXunDetailUI.ZiXunDetailAndroidJs) shadowOf(news.webView).getJavascriptInterface("androidSnsMsg");
		bridge.hideCommentWidget(true);
		bridge.showFloatPW(said.group(1));
		shadowOf(Looper.getMainLooper()).idle();
		// The bridge hides the comment bar and shows the message in a popup. After two more
		// seconds of looper time the screen must be finishing.
		assertEquals(View.GONE, view(news.getWindow().getDecorView(), "comment_widget").getVisibility());
		assertTrue(menu().contains("该内容不存在或已被删除"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(news.isFinishing());
	}
}
