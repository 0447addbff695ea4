package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;

import com.acpbase.common.config.AcpConfig;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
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


/** The launcher's three pages against the replacement server: home feed, hot feed, club list. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(FindHomeUI ui, Class<T> type) {
		for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static BaseFindContentFragment hotFeed(FindHomeUI ui) {
		return (BaseFindContentFragment) page(ui, FindHotFragment.class).getChildFragmentManager().getFragments().get(0);
	}

	/** Lays the window out and scrolls the feed to its end, as a finger would. */
	private static void scrollToEnd(FindHomeUI ui, BaseFindContentFragment feed) {
		View decor = ui.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		feed.scrollView.scrollTo(0, feed.scrollView.getChildAt(0).getMeasuredHeight());
	}

	@Test
	public void homeFeedShowsFollowedPostsAndPagesToTheLast() {
		FindHomeUI ui = launcher();
		BaseFindContentFragment feed = page(ui, FindHomeFragment.class).findContentFragment;
		waitFor("page 1", () -> feed.contentList.size() == 20);
		assertTrue(texts(feed.scrollSubLayout).contains("周末北伦敦德比前瞻"));
		assertTrue(texts(feed.scrollSubLayout).contains("[投票]本周最佳进球评选"));
		assertFalse(texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));

		scrollToEnd(ui, feed);
		waitFor("page 2", () -> feed.contentList.size() == 25);
		assertEquals(2, feed.findParamBean.pn);
		assertTrue(texts(feed.scrollSubLayout).contains("大家几点起床看球"));
		assertTrue(texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));

		scrollToEnd(ui, feed);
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
		homeFeed(launcher.get());
		launcher.recreate();
		FindHomeUI ui = launcher.get();
		BaseFindContentFragment feed = homeFeed(ui);
		BaseFindContentFragment hot = hotFeed(ui);
		waitFor("hot posts", () -> hot.contentList.size() == 20);
		assertEquals(1, hot.findParamBean.pageType);
		assertTrue(texts(hot.scrollSubLayout).contains("训练场直击"));
		// zhangsan follows nobody: the feed comes as the no-follows list, without the label row
		logIn("zhangsan");
		View labelRow = (View) view(ui, "tvContentLable").getParent();
		waitFor("no-follows list", () -> view(ui, "tvContentLable1").getVisibility() == View.VISIBLE
				&& labelRow.getVisibility() == View.GONE && view(ui, "layoutMyAttention").getVisibility() == View.VISIBLE);
		try (InputStream in = new URL(server.baseUrl() + "/sns/member/memberFocus.do?focusType=0&type=1&focusId=1002&sid="
				+ AcpConfig.S_fppBean.token).openStream()) {
			in.readAllBytes();
		}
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
		waitFor("clubs", () -> bars.barList.size() == 7);
		assertEquals("英超", bars.barList.get(0).name);
		assertEquals(0, bars.barList.get(0).clubHotType);
		assertEquals(2, bars.barList.get(2).clubHotType);
		assertEquals("中超", bars.barList.get(3).name);
		assertEquals(1, bars.barList.get(3).clubHotType);
		assertTrue(bars.barList.get(3).isShowCount);

		bars.barAdater.getView(3, null, null).performClick();
		Intent started = shadowOf(ui).getNextStartedActivity();
		assertEquals(BarHomeUI.class.getName(), started.getComponent().getClassName());
		assertEquals(13L, started.getLongExtra("clubId", 0));
		// the click is kept for today, so the club's count is hidden from now on
		assertFalse(bars.barList.get(3).isShowCount);
		assertEquals("1", bars.getSharedData("13"));
	}

	@Test
	public void feedKeepsOnlyKindsItCanShow() throws Exception {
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
			http.stop(0);
		}
	}

	@Test
	public void emptyListEndsTheFeed() throws Exception {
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
		server.stop();
		FindHomeUI ui = launcher();
		BaseFindContentFragment feed = hotFeed(ui);
		waitFor("failure state", () -> texts(feed.scrollSubLayout).contains("暂无更多相关内容了"));
		assertEquals(0, feed.contentList.size());
		assertEquals(0, page(ui, BarJhTopFragment.class).barList.size());
	}
}
