/*
 * Tests a member's home screen against the test server: opening it from the home feed's
 * recommendation module or from a built intent, following and unfollowing, editing one's own
 * introduction, and the handling of blocked, unknown and empty members and of a feed page that
 * failed. Helpers find views by type in the visible tree, lay the window out at 480x800 before
 * reading its texts, and build the activity that a click asked for. Some tests run their own
 * HttpServer, with a fixed answer or, in one test, an answer built for each requested page. Follow
 * changes are checked by building a fresh activity from the same intent and waiting for its
 * counts.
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
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.UiTool;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.community.FindIntroductionUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A member's home page, following from its header, and editing one's own introduction. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest extends AppTestBase {

	/** The first visible view of the type under view. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first with a parent before its children, so the view itself can match; a view that
		// is GONE or INVISIBLE hides its whole subtree. Null when view is null or nothing matches.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts the screen that from asked for, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Fails if the click started some other screen; setup() takes the built activity through
		// create, start and resume.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Lays the window out at 480x800 and lists its visible texts. */
	static List<String> screen(Activity ui) {
		View decor = ui.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return texts(decor);
	}

	static String text(Activity ui, String id) {
		return ((TextView) view(ui, id)).getText().toString();
	}

	/** Opens the member that the home feed's recommendation module shows. */
	private FindUserHomeUI fromRecommendation() {
		FindHomeUI launcher = launcher();
		// The module only appears once the feed has loaded; the member opened is the one behind
		// its first visible AttentionItemView.
		waitFor("module", () -> find(launcher.getWindow().getDecorView(), FindHomeTuiJianModule.class) != null);
		find(find(launcher.getWindow().getDecorView(), FindHomeTuiJianModule.class), AttentionItemView.class).performClick();
		FindUserHomeUI home = next(launcher, FindUserHomeUI.class);
		waitFor("home", () -> screen(home).contains("与Ta相关"));
		return home;
	}

	private static View feedRow(FindUserHomeUI home, int index) {
		ListView list = find(home.getWindow().getDecorView(), ListView.class);
		// A ListView's children are only the rows on screen, header views included, so the child
		// is header count + index − first visible position; with one header at the top, index 0 is
		// child 1.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	@Test
	public void aMembersHomeShowsTheirCountsAndFeedAndIsFollowedAndUnfollowed() {
		logIn("zhangsan");
		// zhangsan is member 1001, whose own home is opened below; the recommended member is lisi,
		// with 2 fans and 2 followed.
		FindUserHomeUI home = fromRecommendation();
		waitFor("feed", () -> screen(home).contains("回复了帖子"));
		List<String> shown = screen(home);
		assertEquals("lisi", shown.get(0));
		assertTrue(shown.contains("英超老球迷，专注赛事分析"));
		assertEquals("2", text(home, "tv_fans_count"));
		assertEquals("2", text(home, "tv_guanzhu_count"));
		assertTrue(shown.contains("周末北伦敦德比前瞻"));
		// a row opens the post it names
		feedRow(home, 0).performClick();
		FindTieziDetailUI post = next(home, FindTieziDetailUI.class);
		assertEquals(2001L, post.getIntent().getLongExtra("msgId", 0));

		view(home, "btn_atten").performClick();
		waitFor("followed", () -> "取消关注".equals(text(home, "btn_atten")));
		// A fresh activity from the same intent reloads from the server, so the fan count going
		// from 2 to 3 shows the follow was stored, not just drawn.
		FindUserHomeUI again = Robolectric.buildActivity(FindUserHomeUI.class, home.getIntent()).setup().get();
		waitFor("reloaded", () -> screen(again).contains("与Ta相关") && "3".equals(text(again, "tv_fans_count")));
		assertEquals("取消关注", text(again, "btn_atten"));
		// the follower's own count follows too
		FindTool.toFindUserHomeUI(again, 1001);
		FindUserHomeUI mine = next(again, FindUserHomeUI.class);
		waitFor("own home", () -> screen(mine).contains("与我相关") && "1".equals(text(mine, "tv_guanzhu_count")));

		// unfollowing asks first
		view(again, "btn_atten").performClick();
		// Unfollowing first shows a PopupWindow; its tv_left confirms, and a reload then shows the
		// fans back at 2.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确认取消关注?", ((TextView) confirm.getContentView().findViewById(UiTool.getResId("id", "tv_content"))).getText().toString());
		confirm.getContentView().findViewById(UiTool.getResId("id", "tv_left")).performClick();
		waitFor("unfollowed", () -> "+ 关注".equals(text(again, "btn_atten")));
		FindUserHomeUI third = Robolectric.buildActivity(FindUserHomeUI.class, home.getIntent()).setup().get();
		waitFor("reloaded", () -> screen(third).contains("与Ta相关") && "2".equals(text(third, "tv_fans_count")));
	}

	@Test
	public void ownIntroductionIsEditedAndShownWhenTheHomeNextLoads() {
		logIn("zhangsan");
		FindHomeUI launcher = launcher();
		FindTool.toFindUserHomeUI(launcher, 1001);
		FindUserHomeUI mine = next(launcher, FindUserHomeUI.class);
		waitFor("home", () -> screen(mine).contains("与我相关"));
		// On one's own home the follow button is GONE.
		assertEquals(View.GONE, view(mine, "btn_atten").getVisibility());
		// one's own feed tells what others did: lisi's name opens lisi's home
		waitFor("feed", () -> screen(mine).contains("回复了你的评论"));
		feedRow(mine, 0).findViewById(UiTool.getResId("id", "tv_user_name")).performClick();
		Intent his = shadowOf(mine).getNextStartedActivity();
		// Only the started intent is checked: it asks for another member's home with watchId 1002.
		assertEquals(FindUserHomeUI.HIS_HOME_PAGE, his.getIntExtra("hometype", -1));
		assertEquals(1002L, his.getLongExtra("watchId", 0));

		view(mine, "icon_edit").performClick();
		FindIntroductionUI edit = next(mine, FindIntroductionUI.class);
		assertEquals("编辑简介", text(edit, "tv_name_title"));
		assertEquals("主队阿森纳，偶尔买点竞彩", text(edit, "et_editor"));
		((EditText) view(edit, "et_editor")).setText("周末只看阿森纳");
		// The counter counts characters: the new text has 7 against the limit of 50.
		assertEquals("7/50", text(edit, "tv_zishu"));
		view(edit, "tv_save").performClick();
		waitFor("saved", edit::isFinishing);
		// The saved text comes back in the result's introduction extra, and a fresh load of the
		// home shows it from the server.
		assertEquals("周末只看阿森纳", shadowOf(edit).getResultIntent().getStringExtra("introduction"));

		FindUserHomeUI again = Robolectric.buildActivity(FindUserHomeUI.class, mine.getIntent()).setup().get();
		waitFor("reloaded", () -> screen(again).contains("周末只看阿森纳"));
	}

	@Test
	public void anEmptyIntroductionIsRefusedAndTheServersRefusalKeepsTheEditorOpen() {
		logIn("zhangsan");
		// Built directly with no extras, so the editor starts without the stored introduction.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindIntroductionUI.class);
		FindIntroductionUI edit = Robolectric.buildActivity(FindIntroductionUI.class, intent).setup().get();
		((EditText) view(edit, "et_editor")).setText("");
		view(edit, "tv_save").performClick();
		// An empty text is refused on the device, with a toast and no request.
		assertEquals("个人简介不能为空", ShadowToast.getTextOfLatestToast());

		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 101; i++) {
			tooLong.append('球');
		}
		((EditText) view(edit, "et_editor")).setText(tooLong);
		// Typing 101 characters only warns about the 50 limit; saving still sends the text, and
		// the server's refusal of anything over 100 shows in a popup while the editor stays open.
		assertEquals("个人简介字数最多为50个", ShadowToast.getTextOfLatestToast());
		view(edit, "tv_save").performClick();
		waitFor("refusal", () -> {
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return pop != null && texts(pop.getContentView()).contains("简介不能超过100字");
		});
		assertFalse(edit.isFinishing());
	}

	@Test
	public void followingLoggedOutGoesToLogin() {
		FindHomeUI launcher = launcher();
		// Not logged in: the follow click starts login and leaves the button text as it was.
		FindTool.toFindUserHomeUI(launcher, 1002);
		FindUserHomeUI home = next(launcher, FindUserHomeUI.class);
		waitFor("home", () -> screen(home).contains("与Ta相关"));
		view(home, "btn_atten").performClick();
		assertEquals(FindLoginUI.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("+ 关注", text(home, "btn_atten"));
	}

	private FindUserHomeUI hisHome(long watchId) {
		// Carries the same extras the feed's name click sends, hometype and watchId.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindUserHomeUI.class);
		intent.putExtra("hometype", FindUserHomeUI.HIS_HOME_PAGE);
		intent.putExtra("watchId", watchId);
		return Robolectric.buildActivity(FindUserHomeUI.class, intent).setup().get();
	}

	/** The floating message shows, and the screen closes when it hides 1.5 s later. */
	private static void closesWithPopup(FindUserHomeUI home, String message) {
		waitFor(message, () -> {
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return pop != null && pop.isShowing() && texts(pop.getContentView()).contains(message);
		});
		assertFalse(home.isFinishing());
		// Moving the main looper clock 1600 ms, just past the 1.5 s delay, runs the delayed close;
		// the check before it shows the close does not happen at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aBlockedMembersHomeIsNotShownAndCloses() throws Exception {
		// memberStatus 1 comes with no snsMember, so the home shows the popup, closes, and never
		// shows lisi's name.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"memberId\":1002,\"memberStatus\":1}");
		try {
			FindUserHomeUI home = hisHome(1002);
			closesWithPopup(home, "该用户暂无法查看");
			assertFalse(screen(home).contains("lisi"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aMemberWithNoActivityShowsTheEmptyText() throws Exception {
		// An empty feed page with totalPage 0 gives the empty text, and an snsMember without an
		// introduction shows the default one.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"memberStatus\":0,"
				+ "\"snsMember\":{\"memberId\":1009,\"account\":\"newcomer\"},\"feedPage\":{\"pageNo\":1,\"totalPage\":0,\"list\":[]}}");
		try {
			FindUserHomeUI home = hisHome(1009);
			waitFor("empty page", () -> screen(home).contains("TA太懒了,什么都没留下"));
			assertTrue(screen(home).contains("newcomer"));
			assertTrue(screen(home).contains("一个低调的球迷"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aFeedAnswerWithoutAPageShowsTheEmptyText() throws Exception {
		// With no feedPage at all the screen shows the same empty text.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"memberStatus\":0,"
				+ "\"snsMember\":{\"memberId\":1009,\"account\":\"newcomer\"}}");
		try {
			FindUserHomeUI home = hisHome(1009);
			waitFor("empty page", () -> screen(home).contains("TA太懒了,什么都没留下"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aFeedPageThatFailedIsAskedForAgain() throws Exception {
		// three pages of 20 follows; the first request for page 2 is refused
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back for S_serverScoreURL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Page requests carry pn; a request without it gets only the member.
			Matcher pn = Pattern.compile("[?&]pn=(\\d+)").matcher(exchange.getRequestURI().toString());
			StringBuilder body = new StringBuilder("{\"ro\":{\"respCode\":\"0000\"},\"memberStatus\":0,\"snsMember\":{\"memberId\":1009,\"account\":\"newcomer\"}");
			if (pn.find()) {
				asked.add(pn.group(1));
				// asked is checked after adding, so only the second page request, the first one
				// for page 2, is refused with 9999 and no feedPage.
				if ("[1, 2]".equals(asked.toString())) {
					body = new StringBuilder("{\"ro\":{\"respCode\":\"9999\",\"respMesg\":\"系统繁忙\"}");
				} else {
					body.append(",\"feedPage\":{\"pageNo\":").append(pn.group(1)).append(",\"totalPage\":3,\"list\":[");
					for (int i = 0; i < 20; i++) {
						// Each page holds 20 follow items and claims 3 pages in all.
						body.append(i == 0 ? "" : ",").append("{\"feedItemType\":9,\"operName\":\"关注了\",\"focusName\":\"球迷").append(i).append("\"}");
					}
					body.append("]}");
				}
			}
			// Both bodies are left open above, so this brace closes the outer object in either
			// case.
			byte[] bytes = body.append("}").toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		AcpConfig.S_serverScoreURL = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			FindUserHomeUI home = hisHome(1009);
			waitFor("page 1", () -> screen(home).contains("球迷0"));
			ListView list = find(home.getWindow().getDecorView(), ListView.class);
			// the feed is scrolled to its end, as a finger does, until a third page is asked for
			waitFor("load more", () -> {
				list.setSelection(0);
				screen(home);
				list.setSelection(list.getCount() - 1);
				screen(home);
				return asked.size() >= 3;
			});
			// 1, 2, 2 shows page 2 was asked for again after its refusal instead of being skipped.
			assertEquals("[1, 2, 2]", asked.subList(0, 3).toString());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void anUnknownMembersHomeShowsTheServersMessageAndCloses() {
		// The server knows no member 4242, so its message shows and the screen closes.
		closesWithPopup(hisHome(4242), "用户不存在");
	}
}
