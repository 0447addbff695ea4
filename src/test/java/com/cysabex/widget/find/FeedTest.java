/*
 * Drives the launcher activity under Robolectric and checks its three pages: the home feed, the
 * hot feed and the club list. Data comes from the shared test server or from a one-off server
 * built to answer a fixed JSON body. Helpers find a page fragment by class, reach the hot feed as
 * a child of its page, and lay the window out and scroll to the end to trigger paging. Others walk
 * the view tree for views of a type. The module helper and the JSON builders put chosen posts into
 * the home page's recommended-post module, refreshing it when it is already shown.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;
import com.cysabex.widget.find.ui.control.content.TouPiaoOptionContainerView;
import com.cysabex.widget.find.ui.fragment.bar.BarJhTopFragment;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHomeFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHotFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

/** The launcher's three pages against the replacement server: home feed, hot feed, club list. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {

	/**
	 * Only the activity's top-level fragments are searched, so nested feeds need their page's
	 * child manager. The unchecked cast is guarded by isInstance and cannot fail. A missing page
	 * fails the test with an AssertionError instead of returning null.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(FindHomeUI ui, Class<T> type) {
		for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no page " + type);
	}

	/**
	 * The hot page holds its feed as a child fragment, taken as entry 0 of the child manager;
	 * get(0) throws if that list is still empty.
	 */
	private static BaseFindContentFragment hotFeed(FindHomeUI ui) {
		return (BaseFindContentFragment) page(ui, FindHotFragment.class).getChildFragmentManager().getFragments().get(0);
	}

	/** Lays the window out and scrolls the feed to its end, as a finger would. */
	private static void scrollToEnd(FindHomeUI ui, BaseFindContentFragment feed) {
		View decor = ui.getWindow().getDecorView();
		// Without measure and layout every view is zero-sized and the scroll would not move; 480
		// by 800 EXACTLY gives the window a real size, and scrolling by the content's full
		// measured height reaches its bottom.
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		feed.scrollView.scrollTo(0, feed.scrollView.getChildAt(0).getMeasuredHeight());
	}

	@Test
	public void homeFeedShowsFollowedPostsAndPagesToTheLast() {
		FindHomeUI ui = launcher();
		BaseFindContentFragment feed = page(ui, FindHomeFragment.class).findContentFragment;
		// The first page holds 20 posts, and the missing end marker shows that more pages remain.
		waitFor("page 1", () -> feed.contentList.size() == 20);
		assertTrue(texts(feed.scrollSubLayout).contains("周末北伦敦德比前瞻"));
		assertTrue(texts(feed.scrollSubLayout).contains("[投票]本周最佳进球评选"));
		assertFalse(texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));

		scrollToEnd(ui, feed);
		// Reaching the end asks for page 2, which adds 5 posts (20 + 5 = 25) and, being the last,
		// brings the end marker.
		waitFor("page 2", () -> feed.contentList.size() == 25);
		assertEquals(2, feed.findParamBean.pn);
		assertTrue(texts(feed.scrollSubLayout).contains("大家几点起床看球"));
		assertTrue(texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));

		scrollToEnd(ui, feed);
		// Idling the main looper runs any queued work, so the page number still at 2 and the count
		// at 25 show that scrolling past the last page asks for nothing more.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, feed.findParamBean.pn);
		assertEquals(25, feed.contentList.size());
	}

	@Test
	public void aRefreshAndTheNextPageAskedTogetherEndOnTheFirstPage() {
		BaseFindContentFragment feed = homeFeed(launcher());
		// pulled down while the next page loads (the calls the refresh view makes)
		feed.onLoadNext();
		feed.onRefresh();
		waitFor("refreshed", () -> !feed.isQuerying());
		assertEquals(20, feed.contentList.size());
		assertEquals(1, feed.findParamBean.pn);
		// at the end while a refresh loads
		feed.onRefresh();
		feed.onLoadNext();
		waitFor("refreshed again", () -> !feed.isQuerying());
		assertEquals(20, feed.contentList.size());
		assertEquals(1, feed.findParamBean.pn);
	}

	@Test
	public void aRecreatedLauncherKeepsItsHotFeedAndItsHomeHeaderFollowsLogins() throws Exception {
		ActivityController<FindHomeUI> launcher = Robolectric.buildActivity(FindHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class)).setup();
		// The old activity's fragments die with it, so after recreate every feed is looked up
		// again from the new instance.
		homeFeed(launcher.get());
		launcher.recreate();
		FindHomeUI ui = launcher.get();
		BaseFindContentFragment feed = homeFeed(ui);
		BaseFindContentFragment hot = hotFeed(ui);
		waitFor("hot posts", () -> hot.contentList.size() == 20);
		// pageType 1 is what the hot feed's query carries.
		assertEquals(1, hot.findParamBean.pageType);
		assertTrue(texts(hot.scrollSubLayout).contains("训练场直击"));
		// zhangsan follows nobody: the feed comes as the no-follows list, without the label row
		logIn("zhangsan");
		// The row is kept as a reference so the later checks look at the same view across the
		// refresh.
		View labelRow = (View) view(ui, "tvContentLable").getParent();
		waitFor("no-follows list", () -> view(ui, "tvContentLable1").getVisibility() == View.VISIBLE
				&& labelRow.getVisibility() == View.GONE && view(ui, "layoutMyAttention").getVisibility() == View.VISIBLE);
		// Following member 1002 through the server with the logged-in token changes what the next
		// refresh returns; reading the whole stream makes the request finish before the refresh
		// starts.
		try (InputStream in = new URL(server.baseUrl() + "/sns/member/memberFocus.do?focusType=0&type=1&focusId=1002&sid="
				+ AcpConfig.S_fppBean.token).openStream()) {
			in.readAllBytes();
		}
		// Now that a follow exists, the refresh brings the label row back and hides the no-follows
		// caption.
		feed.onRefresh();
		waitFor("label row", () -> labelRow.getVisibility() == View.VISIBLE && view(ui, "tvContentLable1").getVisibility() == View.GONE);
	}

	@Test
	public void hotFeedShowsHotPosts() {
		FindHomeUI ui = launcher();
		BaseFindContentFragment feed = hotFeed(ui);
		waitFor("hot posts", () -> feed.contentList.size() == 20);
		assertEquals(1, feed.findParamBean.pageType);
		assertTrue(texts(feed.scrollSubLayout).contains("训练场直击"));
		assertFalse(texts(feed.scrollSubLayout).contains("新人报到"));
	}

	@Test
	public void clubListShowsHotAndOtherClubsAndOpensAClub() {
		FindHomeUI ui = launcher();
		BarJhTopFragment bars = page(ui, BarJhTopFragment.class);
		// Of the seven clubs, index 0 has clubHotType 0, index 2 has 2 and index 3 has 1, and the
		// club at index 3 starts out showing its count.
		waitFor("clubs", () -> bars.barList.size() == 7);
		assertEquals("英超", bars.barList.get(0).name);
		assertEquals(0, bars.barList.get(0).clubHotType);
		assertEquals(2, bars.barList.get(2).clubHotType);
		assertEquals("中超", bars.barList.get(3).name);
		assertEquals(1, bars.barList.get(3).clubHotType);
		assertTrue(bars.barList.get(3).isShowCount);

		// The row is built with no recycled view and no parent; clicking it starts BarHomeUI with
		// club 13 as a long extra.
		bars.barAdater.getView(3, null, null).performClick();
		Intent started = shadowOf(ui).getNextStartedActivity();
		assertEquals(BarHomeUI.class.getName(), started.getComponent().getClassName());
		assertEquals(13L, started.getLongExtra("clubId", 0));
		// the click is kept for today, so the club's count is hidden from now on
		assertFalse(bars.barList.get(3).isShowCount);
		// The click is stored in shared data under the club id as the string "1".
		assertEquals("1", bars.getSharedData("13"));
	}

	@Test
	public void feedKeepsOnlyKindsItCanShow() throws Exception {
		// Of these five posts only msgType 1 and 3 survive: the viewpoint without a match, the one
		// with matchType 3 and the unknown msgType 5 are dropped, leaving 2 in order.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"snsMsgData\":{\"pageNo\":1,\"totalPage\":1,\"list\":["
				+ "{\"id\":1,\"msgType\":1,\"title\":\"shown post\",\"content\":\"a\"},"
				+ "{\"id\":2,\"msgType\":2,\"title\":\"viewpoint without match\",\"content\":\"b\"},"
				+ "{\"id\":3,\"msgType\":2,\"title\":\"viewpoint on other sport\",\"content\":\"c\",\"view\":{\"matchType\":3}},"
				+ "{\"id\":4,\"msgType\":5,\"title\":\"unknown kind\",\"content\":\"d\"},"
				+ "{\"id\":5,\"msgType\":3,\"title\":\"shown news\",\"content\":\"e\"}]}}");
		try {
			BaseFindContentFragment feed = hotFeed(launcher());
			waitFor("list", () -> feed.contentList.size() == 2);
			assertEquals("shown post", feed.contentList.get(0).title);
			assertEquals("shown news", feed.contentList.get(1).title);
			assertFalse(texts(feed.scrollSubLayout).contains("viewpoint without match"));
		} finally {
			// Stopping with delay 0 closes the one-off server at once, also when an assertion has
			// failed.
			http.stop(0);
		}
	}

	@Test
	public void emptyListEndsTheFeed() throws Exception {
		// An empty list with totalPage 0 must leave no rows and still show the end marker.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"snsMsgData\":{\"pageNo\":1,\"totalPage\":0,\"list\":[]}}");
		try {
			BaseFindContentFragment feed = hotFeed(launcher());
			waitFor("end of list", () -> texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));
			assertEquals(0, feed.contentList.size());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void failedRequestShowsNoRowsAndTheEndState() {
		// With the test server stopped, requests fail: both the feed and the club list stay empty,
		// and the feed shows the same end marker as an empty list.
		server.stop();
		FindHomeUI ui = launcher();
		BaseFindContentFragment feed = hotFeed(ui);
		waitFor("failure state", () -> texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));
		assertEquals(0, feed.contentList.size());
		assertEquals(0, page(ui, BarJhTopFragment.class).barList.size());
	}

	@Test
	public void feedRowShowsTheHotFlagAndCutsLongText() {
		BaseFindContentFragment feed = homeFeed(launcher());
		View hot = null, longText = null;
		for (int i = 0; i < feed.contentList.size(); i++) {
			// Rows follow the scroll view's topChildCount header children, so post i is child
			// topChildCount + i; post 2010 is the one expected to show the hot flag and 2003 the
			// long text.
			View row = feed.scrollSubLayout.getChildAt(feed.scrollView.topChildCount + i);
			hot = feed.contentList.get(i).id == 2010 ? row : hot;
			longText = feed.contentList.get(i).id == 2003 ? row : longText;
		}
		assertEquals(View.VISIBLE, view(hot, "tvFlag").getVisibility());
		// 56 characters shown as the first 37 and an ellipsis
		String shown = ((TextView) view(longText, "tvContent")).getText().toString();
		// 37 characters plus three dots give length 40.
		assertEquals(40, shown.length());
		assertTrue(shown, shown.endsWith("场外景..."));
	}

	/** Every view of that type under root. */
	private static <T extends View> List<T> all(View root, Class<T> type) {
		// Depth first with the root before its children, so get(0) is the first match in tree
		// order.
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		// The condition re-checks that root is a ViewGroup, so a leaf ends the recursion.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return out;
	}

	/** The recommended module's answer: no members left to suggest, and this post. */
	private static String recommends(int msgType, String title, String more) {
		// The post is id 9001 by member 1003; more is pasted inside the msg object, so it must
		// start with a comma, as VOTE and images() do.
		return "{\"ro\":{\"respCode\":\"0000\"},\"serviceDamnd\":{\"fansList\":[],\"msg\":{\"id\":9001,\"msgType\":" + msgType
				+ ",\"memberId\":1003,\"author\":\"wangwu\",\"title\":\"" + title + "\",\"content\":\"c\"" + more + "}}}";
	}

	private static String images(int count) {
		StringBuilder list = new StringBuilder(",\"mediaOptionList\":[");
		for (int i = 0; i < count; i++) {
			// Only the first entry skips the comma: count 2 gives p0.png and p1.png, and count 0
			// gives an empty list.
			list.append(i == 0 ? "" : ",").append("{\"path\":\"/img/p").append(i).append(".png\",\"width\":300,\"height\":300}");
		}
		return list.append("]").toString();
	}

	/**
	 * A two-option vote plus a reward of type 1 with total 2 and a note naming two members.
	 */
	private static final String VOTE = ",\"vote\":{\"id\":1,\"voteOptionList\":[{\"optionId\":1,\"description\":\"yes\"},"
			+ "{\"optionId\":2,\"description\":\"no\"}]},\"rewards\":{\"type\":1,\"total\":2,\"showNote\":\"lisi,zhaoliu\"}";

	/** The home page's module once it shows title; the server answers body, also to a pull to refresh. */
	private static FindHomeTuiJianModule module(FindHomeUI ui, String body, String title) throws Exception {
		HttpServer http = answering(body);
		try {
			// On the first call there is no module yet, so it only waits for the launch's own
			// load; later calls refresh so the new body is fetched.
			if (!all(ui.getWindow().getDecorView(), FindHomeTuiJianModule.class).isEmpty()) {
				page(ui, FindHomeFragment.class).findContentFragment.onRefresh();
			}
			waitFor(title, () -> all(ui.getWindow().getDecorView(), FindHomeTuiJianModule.class).stream()
					.anyMatch(m -> texts(m).contains(title)));
			return all(ui.getWindow().getDecorView(), FindHomeTuiJianModule.class).get(0);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void recommendedVoteShownAgainKeepsOneVoteAndOneRewardRow() throws Exception {
		logIn("zhangsan");
		FindHomeUI ui = launcher();
		module(ui, recommends(1, "vote one", VOTE), "[投票]vote one");
		FindHomeTuiJianModule module = module(ui, recommends(1, "vote two", VOTE), "[投票]vote two");
		// Showing a second vote in the same module must not stack a second option container or a
		// second reward row.
		assertEquals(1, all(module, TouPiaoOptionContainerView.class).size());
		assertEquals(1, texts(module).stream().filter(t -> t.endsWith("打赏过")).count());
	}

	@Test
	public void recommendedPostOfAnotherStyleGetsItsOwnLayout() throws Exception {
		logIn("zhangsan");
		FindHomeUI ui = launcher();
		module(ui, recommends(1, "a vote", VOTE), "[投票]a vote");
		FindHomeTuiJianModule module = module(ui, recommends(1, "five pictures", images(5)), "five pictures");
		// Five pictures give styleType 3 and a visible second picture row; two pictures then hide
		// that row and leave the third slot INVISIBLE.
		assertEquals(3, all(module, BaseContentView.class).get(0).findContent.styleType);
		assertEquals(View.VISIBLE, view(module, "layoutImgRow2").getVisibility());

		module = module(ui, recommends(1, "two pictures", images(2)), "two pictures");
		assertEquals(View.GONE, view(module, "layoutImgRow2").getVisibility());
		assertEquals(View.INVISIBLE, view(module, "layoutImg3").getVisibility());
	}

	@Test
	public void basketballViewpointShowsTheOneLogoItHas() throws Exception {
		logIn("zhangsan");
		FindHomeUI ui = launcher();
		FindHomeTuiJianModule module = module(ui, recommends(2, "v", ",\"view\":{\"matchType\":2,\"leagueName\":\"NBA\",\"fcst\":3,"
				+ "\"hostTeamName\":\"湖人\",\"hostTeamLogo\":\"" + server.baseUrl() + "/img/team_601.png\",\"awayTeamLogo\":\"\"}"), "NBA  ");
		// basketball shows the away team first: the host's logo is the second picture
		ImageView host = (ImageView) view(module, "ivImg2");
		// The wait ends only when the loaded picture has replaced the default, while the away slot
		// with its empty logo keeps FindTool's default team drawable.
		waitFor("host logo", () -> host.getDrawable() != null && host.getDrawable() != FindTool.S_defaultTeamBitmap);
		assertSame(FindTool.S_defaultTeamBitmap, ((ImageView) view(module, "ivImg1")).getDrawable());
	}
}
