/*
 * Drives the club screens under Robolectric against the stub server that AppTestBase starts for
 * each test. Each screen is built from the intent the previous screen started, clicks go to real
 * views found by their id names, and waitFor runs the main looper until the network answers have
 * landed. Expected names, counts and messages are what the stub server returns for clubs 11, 12
 * and 13 and for the accounts that log in. One test swaps in a local HttpServer to feed an answer
 * that is not club data.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.BarDetailUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.bar.IntroductionUI;
import com.cysabex.widget.find.ui.activity.bar.MemberUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.activity.user.FindUserVerifyUserUI;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.fragment.bar.BarJhTopFragment;
import com.cysabex.widget.find.ui.fragment.homepage.ExFindContentFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A club's home from the launcher's club list, its details and members, joining and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest extends AppTestBase {

	/**
	 * A missing id ends in an exception rather than an empty string, and so does a view that is
	 * not a TextView.
	 */
	private static String text(Activity ui, String id) {
		return ((TextView) view(ui, id)).getText().toString();
	}

	/** Opens a club from the launcher's club list, as a finger does. */
	private BarHomeUI openClub(long clubId) {
		// Going through the launcher means the app's own click handler builds the club screen's
		// intent.
		FindHomeUI home = launcher();
		BarJhTopFragment bars = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof BarJhTopFragment) {
				bars = (BarJhTopFragment) f;
			}
		}
		// An effectively final copy is needed because the lambda cannot capture bars, which is
		// reassigned in the loop. If no BarJhTopFragment exists, the wait fails with a
		// NullPointerException.
		BarJhTopFragment list = bars;
		// The club list counts as loaded once it holds 7 entries.
		waitFor("clubs", () -> list.barList.size() == 7);
		for (int i = 0; i < list.barList.size(); i++) {
			if (list.barList.get(i).id == clubId) {
				// Clicking the adapter's row for the wanted club makes the launcher start
				// BarHomeUI; that start is read back below.
				list.barAdater.getView(i, null, null).performClick();
			}
		}
		// The intent the app started is reused, so BarHomeUI gets exactly the extras the click put
		// in.
		return Robolectric.buildActivity(BarHomeUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static ExFindContentFragment posts(BarHomeUI ui) {
		for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
			if (f instanceof ExFindContentFragment) {
				return (ExFindContentFragment) f;
			}
		}
		throw new AssertionError("no post list");
	}

	/** Starts the club's details as the host does, with its clubId, and waits for them. */
	private static BarDetailUI details(long clubId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarDetailUI.class).putExtra("clubId", clubId);
		BarDetailUI ui = Robolectric.buildActivity(BarDetailUI.class, intent).setup().get();
		// The name stays empty until the club info has arrived, so a non-empty name signals that
		// the details are loaded.
		waitFor("details", () -> text(ui, "tv_barName").length() > 0);
		return ui;
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Each call consumes the next queued start, so calls must come in the order the screens
		// were started. If nothing was started, the component lookup fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the confirm button of the two-button popup that is showing. */
	private static void confirm() {
		// The latest shown popup is the one the last click opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(UiTool.getResId("id", "tv_right")).performClick();
	}

	@Test
	public void clubHomeShowsHeaderPinnedAndLatestThenEssence() {
		BarHomeUI ui = openClub(11);
		ExFindContentFragment list = posts(ui);
		waitFor("latest", () -> list.contentList.size() == 6);
		// Shows that the post list was set up for the club that was opened.
		assertEquals(11, list.findParamBean.clubId);
		waitFor("header", () -> text(ui, "tv_name").equals("英超"));
		assertEquals("6", text(ui, "tv_count"));
		assertEquals("[置顶, 周末北伦敦德比前瞻]", texts(view(ui, "layout_zhiding")).toString());
		assertTrue(texts(list.scrollSubLayout).contains("最后时刻被扳平"));
		assertFalse(texts(list.scrollSubLayout).contains("新人报到"));

		// The title's right button switches the list to the essence posts, which shows up as rule
		// 1.
		view(ui, "tv_title_right").performClick();
		waitFor("essence", () -> list.contentList.size() == 2);
		assertEquals(1, list.findParamBean.rule);
		assertEquals(2002, list.contentList.get(0).id);
		assertEquals(2005, list.contentList.get(1).id);
		assertTrue(texts(list.scrollSubLayout).contains("暂无更多相关内容了"));

		((BaseContentView) list.scrollSubLayout.getChildAt(list.scrollView.topChildCount)).getChildAt(0).performClick();
		assertEquals("2002", next(ui, FindTieziDetailUI.class).getStringExtra("msgId"));
		((View) view(ui, "layout_zhiding").findViewById(UiTool.getResId("id", "tv_toptie_title")).getParent()).performClick();
		assertEquals("2001", next(ui, FindTieziDetailUI.class).getStringExtra("msgId"));
	}

	@Test
	public void composeAsksForLoginThenIdentityThenOpensWithTheClub() {
		BarHomeUI ui = openClub(11);
		waitFor("header", () -> text(ui, "tv_name").equals("英超"));
		view(ui, "tv_fatie").performClick();
		// With no login, composing leads to the login screen.
		next(ui, FindLoginUI.class);

		logIn("zhangsan");
		view(ui, "tv_fatie").performClick();
		// zhangsan is logged in but is sent to identity verification before composing.
		next(ui, FindUserVerifyUserUI.class);

		logIn("lisi");
		view(ui, "tv_fatie").performClick();
		Intent compose = next(ui, FindFaTieUI.class);
		// The compose screen receives the club's id as a long, along with its name and an icon
		// address on the stub server.
		assertEquals(11L, compose.getLongExtra("clubId", 0));
		assertEquals("英超", compose.getStringExtra("barName"));
		assertTrue(compose.getStringExtra("iconurl").startsWith(server.baseUrl()));
	}

	@Test
	public void joinAndLeaveAClubFromItsDetails() {
		logIn("zhangsan");
		BarDetailUI ui = details(12);
		assertEquals("西甲", text(ui, "tv_barName"));
		assertEquals("2", text(ui, "tv_memberNum"));
		assertEquals("加入该聊吧", text(ui, "quit"));

		view(ui, "quit").performClick();
		// Joining asks for no confirmation, unlike leaving.
		waitFor("joined", () -> text(ui, "quit").equals("退出该聊吧"));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		// A freshly built details screen reading 3 shows the join reached the server, not only the
		// open screen.
		assertEquals("3", text(details(12), "tv_memberNum"));

		view(ui, "quit").performClick();
		// Leaving first shows the two-button popup, which must be confirmed.
		confirm();
		waitFor("left", () -> text(ui, "quit").equals("加入该聊吧"));
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		BarDetailUI again = details(12);
		assertEquals("2", text(again, "tv_memberNum"));
		assertEquals("加入该聊吧", text(again, "quit"));
	}

	@Test
	public void closedDetailsAndMembersNoLongerFollowBroadcasts() {
		logIn("zhangsan");
		Intent toDetails = new Intent(RuntimeEnvironment.getApplication(), BarDetailUI.class).putExtra("clubId", 12L);
		ActivityController<BarDetailUI> closedDetails = Robolectric.buildActivity(BarDetailUI.class, toDetails).setup();
		// The details screen has finished loading once it shows the join label.
		waitFor("details", () -> "加入该聊吧".equals(text(closedDetails.get(), "quit")));
		Intent toMembers = new Intent(RuntimeEnvironment.getApplication(), MemberUI.class).putExtra("clubId", 11L);
		ActivityController<MemberUI> closedMembers = Robolectric.buildActivity(MemberUI.class, toMembers).setup();
		ListView list = (ListView) view(closedMembers.get(), "member");
		waitFor("members", () -> list.getAdapter().getCount() >= 4);
		// Both screens are destroyed before any later event that could update them.
		closedDetails.pause().stop().destroy();
		closedMembers.pause().stop().destroy();

		// zhangsan follows wangwu from wangwu's home, then wangwu, who belongs to 西甲, logs in
		FindHomeUI home = launcher();
		FindTool.toFindUserHomeUI(home, 1003);
		FindUserHomeUI wangwu = Robolectric.buildActivity(FindUserHomeUI.class, next(home, FindUserHomeUI.class)).setup().get();
		waitFor("home", () -> texts(wangwu.getWindow().getDecorView()).contains("wangwu"));
		view(wangwu, "btn_atten").performClick();
		waitFor("followed", () -> "取消关注".equals(text(wangwu, "btn_atten")));
		// The destroyed member list's row for wangwu still offers to follow after zhangsan
		// followed from wangwu's home.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("+ 关注", ((TextView) row.findViewById(UiTool.getResId("id", "tv_attention"))).getText().toString());
		logIn("wangwu");
		assertEquals("退出该聊吧", text(details(12), "quit"));
		// A fresh details screen shows wangwu as a member, while the destroyed one keeps its old
		// label.
		assertEquals("加入该聊吧", text(closedDetails.get(), "quit"));
	}

	@Test
	public void anAnswerThatIsNoClubInfoShowsAMessage() throws Exception {
		// answering points AcpConfig.S_serverScoreURL at a server that returns this same HTML for
		// every request. The finally block stops it even when an assertion fails.
		HttpServer http = answering("<html>服务器维护中</html>");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarDetailUI.class).putExtra("clubId", 11L);
			BarDetailUI ui = Robolectric.buildActivity(BarDetailUI.class, intent).setup().get();
			waitFor("message", () -> "获取数据失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// Nothing from the failed answer reaches the club name.
			assertEquals("", text(ui, "tv_barName"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void membersListedAndOneFollowed() {
		logIn("zhangsan");
		BarDetailUI ui = details(11);
		((View) view(ui, "tv_memberNum").getParent()).performClick();
		MemberUI members = Robolectric.buildActivity(MemberUI.class, next(ui, MemberUI.class)).setup().get();
		ListView list = (ListView) view(members, "member");
		waitFor("members", () -> list.getAdapter().getCount() >= 4);
		// admins first, then by the day they joined
		View lisi = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(texts(lisi).toString(), texts(lisi).contains("lisi"));
		View wangwu = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		TextView follow = (TextView) wangwu.findViewById(UiTool.getResId("id", "tv_attention"));
		assertTrue(texts(wangwu).contains("wangwu"));
		assertEquals("+ 关注", follow.getText().toString());

		follow.performClick();
		// The wait rebuilds the row from the adapter until its label changes.
		waitFor("followed", () -> ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)
				.findViewById(UiTool.getResId("id", "tv_attention"))).getText().toString().equals("√ 已关注"));
		// Rebuilding the screen from a copy of its intent shows the follow was stored on the
		// server.
		MemberUI again = Robolectric.buildActivity(MemberUI.class, new Intent(members.getIntent())).setup().get();
		ListView list2 = (ListView) view(again, "member");
		waitFor("members again", () -> list2.getAdapter().getCount() >= 4);
		View row = list2.getAdapter().getView(list2.getHeaderViewsCount() + 2, null, list2);
		assertEquals("√ 已关注", ((TextView) row.findViewById(UiTool.getResId("id", "tv_attention"))).getText().toString());
	}

	@Test
	public void adminEditsTheIntroduction() {
		logIn("lisi");
		BarDetailUI ui = details(11);
		assertEquals(View.VISIBLE, view(ui, "tv_pen").getVisibility());
		view(ui, "tv_pen").performClick();
		// The editor is started for a result, so it is read from the result queue rather than
		// through next.
		Intent edit = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(IntroductionUI.class.getName(), edit.getComponent().getClassName());
		IntroductionUI editor = Robolectric.buildActivity(IntroductionUI.class, edit).setup().get();
		assertEquals("英超联赛讨论区，赛前分析、赛后复盘都在这里", ((EditText) view(editor, "tv_content")).getText().toString());
		((EditText) view(editor, "tv_content")).setText("英超新赛季讨论区");
		view(editor, "tv_ok").performClick();
		waitFor("saved", editor::isFinishing);
		assertEquals(2, shadowOf(editor).getResultCode());
		// The editor's result is handed to the details screen by hand, because the two activities
		// are built separately.
		shadowOf(ui).receiveResult(edit, 2, shadowOf(editor).getResultIntent());
		assertEquals("英超新赛季讨论区", text(ui, "tv_detail"));
		// A fresh details screen shows the saved text, so it reached the server.
		assertEquals("英超新赛季讨论区", text(details(11), "tv_detail"));
	}

	@Test
	public void adminOpensTheMutePage() throws Exception {
		logIn("wangwu");
		BarDetailUI ui = details(13);
		// Club 13's details show one muted user for wangwu.
		assertEquals("1", text(ui, "tv_silent_user"));
		view(ui, "re_silent").performClick();
		Intent page = next(ui, WebviewUI.class);
		assertEquals("禁言用户", page.getStringExtra("uiName"));
		WebviewUI web = Robolectric.buildActivity(WebviewUI.class, page).setup().get();
		String url = shadowOf((WebView) view(web, "uservipwebView")).getLastLoadedUrl();
		// The mute page's address is built from the stub server's base with vt and clubId.
		assertTrue(url, url.startsWith(server.baseUrl() + "/info/sns/toForbid.do?vt=5&clubId=13"));
		// Fetching the address over HTTP shows that the stub's mute page lists the muted user.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("zhaoliu"));
		}
	}

	@Test
	public void plainMemberIsNotOfferedTheEditOrManagement() {
		logIn("zhangsan");
		BarDetailUI ui = details(11);
		assertEquals("退出该聊吧", text(ui, "quit"));
		// A plain member gets neither the edit pen nor the mute or review rows.
		assertEquals(View.GONE, view(ui, "tv_pen").getVisibility());
		assertEquals(View.GONE, view(ui, "re_silent").getVisibility());
		assertEquals(View.GONE, view(ui, "re_check").getVisibility());
	}

	@Test
	public void adminIsRefusedLeaving() {
		logIn("lisi");
		BarDetailUI ui = details(11);
		view(ui, "quit").performClick();
		confirm();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// After confirming, the server's refusal appears in a new popup, and the label stays as it
		// was.
		assertTrue(texts(popup.getContentView()).contains("需要解除吧主身份后才能取消！"));
		assertEquals("退出该聊吧", text(ui, "quit"));
		// The unchanged count of 4 shows the admin was not removed.
		assertEquals("4", text(details(11), "tv_memberNum"));
	}

	@Test
	public void unknownClubShowsTheServersMessage() {
		logIn("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarDetailUI.class).putExtra("clubId", 99L);
		BarDetailUI ui = Robolectric.buildActivity(BarDetailUI.class, intent).setup().get();
		// An unknown club id leads to the server's own message in a toast.
		waitFor("message", () -> "该吧不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(ui, "tv_barName"));
	}
}
