/*
 * Starts MatchDetailUI under Robolectric, either with a betId and matchType or with a ready
 * MatchItem, and waits until the laid-out screen shows what is expected. It then compares slices
 * of the flattened on-screen text list with fixed football and basketball matches. Tests that need
 * the periodic refresh shorten MatchAutoRefresh.REFRESH_TIME_INTERVAL, a static shared by every
 * screen, and closeScreen restores it and destroys the screen after each test. Drag helpers scroll
 * the live-text list to its end to page in more lines. The last two tests call the event parser
 * and the status table directly, without a screen.
 */
package com.cysabex.widget.matchdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.matchdetail.component.MatchDetailTextliveItem.LiveTextItem;
import com.cysabex.widget.matchdetail.config.MatchStatusReference;
import com.cysabex.widget.matchdetail.module.MatchEventBean;
import com.cysabex.widget.matchdetail.module.MatchItem;
import com.cysabex.widget.matchdetail.ui.MatchDetailUI;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.cysabex.widget.matchdetail.util.parser.MatchEventParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** MatchDetailUI as the host starts it: title, statistics, events and live text, and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest extends AppTestBase {

	/** The refresh period the code's timer runs at, shortened for the tests that wait for it. */
	private static final int FAST_REFRESH = 300;

	/**
	 * Set by start and startWith so that closeScreen can destroy whichever screen the test opened;
	 * it stays null when a test opens none.
	 */
	private ActivityController<MatchDetailUI> controller;

	/** Closes the screen, so that its timers stop before the next test's server. */
	@After
	public void closeScreen() {
		// Skips a screen the test has already destroyed itself, as
		// timerStopsWhenTheScreenIsDestroyed does.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Puts back 15 s (1000 * 15 ms), because the tests that set FAST_REFRESH change the static
		// for the whole process.
		MatchAutoRefresh.REFRESH_TIME_INTERVAL = 1000 * 15;
	}

	/** Starts the screen with the extras the host hands it. */
	private ActivityController<MatchDetailUI> start(long betId, int matchType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailUI.class);
		intent.putExtra("betId", betId);
		intent.putExtra("matchType", matchType);
		// Robolectric's setup() runs create, start, resume and visible, so the screen has begun
		// loading by the time this returns.
		controller = Robolectric.buildActivity(MatchDetailUI.class, intent).setup();
		return controller;
	}

	/** Starts the screen with the running match 880001, which the host hands over itself. */
	private MatchDetailUI startWith(int status, String minutes) {
		// Handing over an item instead of a betId gives the title a known score of 2 - 1, even
		// when no usable answer ever arrives.
		MatchItem item = new MatchItem();
		item.betId = 880001;
		item.hostTeamName = "阿森纳";
		item.guestTeamName = "切尔西";
		item.host120Score = 2;
		item.guest120Score = 1;
		item.matchStatus = status;
		item.minutes = minutes;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailUI.class);
		intent.putExtra("matchItem", item);
		controller = Robolectric.buildActivity(MatchDetailUI.class, intent).setup();
		return controller.get();
	}

	/** What the screen shows, laid out as a phone screen. */
	private static List<String> shown(MatchDetailUI ui) {
		return shown(ui, 1600);
	}

	private static List<String> shown(MatchDetailUI ui, int height) {
		// Measures and lays out the whole window at 480 px wide before reading texts, so views
		// that get content or visibility during layout are counted; a smaller height such as 800
		// keeps the list shorter than its content so that it can scroll.
		View root = ui.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, height);
		return texts(root);
	}

	/** The live-text lines the list holds. */
	private static int lines(XListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter's count gives the
		// lines without the header and footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A finger's drag on the list, slow enough not to fling. */
	private static void drag(MatchDetailUI ui, XListView list, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		// Four events (down at fromY, a move halfway, a move to toY, then up at toY) are spaced
		// one second apart in event time, so the last move and the up are at the same y and the
		// release has no velocity to fling with.
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(down, down + i * 1000, actions[i], list.getWidth() / 2f, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lays the screen out again so that scrolling and any rows added by a load are in place
		// before the next step.
		shown(ui, 800);
	}

	/** Drags the list up until its end shows. */
	private static void scrollToEnd(MatchDetailUI ui, XListView list) {
		// Bounded at 20 drags so that a list which keeps reporting it can scroll cannot loop
		// forever; each drag moves the content from 80% to 20% of the list's height.
		for (int i = 0; i < 20 && list.canScrollList(1); i++) {
			drag(ui, list, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
		}
	}

	@Test
	public void finishedFootballMatchShowsTitleStatisticsEventsAndLiveText() {
		MatchDetailUI ui = start(880003, 1).get();
		waitFor("the match", () -> shown(ui).contains("全场比赛结束，皇家马德里3比1战胜巴塞罗那。"));
		List<String> t = shown(ui);
		// The first seven texts are the back label, the title's teams and score, and the three tab
		// labels, in on-screen order.
		assertEquals(List.of("返回", "皇家马德里", "3 - 1", "巴塞罗那", "统计", "事件", "文字直播"), t.subList(0, 7));
		// statistics: possession, and shots as on target plus off target
		assertEquals(List.of("控球率", "48 %", "52 %", "射门", "14", "14", "射正", "8", "5"),
				t.subList(t.indexOf("控球率"), t.indexOf("控球率") + 9));
		// events newest first, each goal with the score it made
		assertEquals(List.of("维尼修斯", "3 - 1", "88'", "莱万", "2 - 1", "70'"),
				t.subList(t.indexOf("维尼修斯"), t.indexOf("维尼修斯") + 6));
		assertTrue(t.containsAll(List.of("加维", "33'", "姆巴佩", "1 - 0", "20'")));
		// live text newest first, each line under its minute
		int end = t.indexOf("全场比赛结束，皇家马德里3比1战胜巴塞罗那。");
		// end - 1 is the minute above the newest line, and end + 1 and end + 2 are the next row's
		// minute and text, so the newest-first order is checked across two rows.
		assertEquals(List.of("90'", "89'", "第四官员示意补时3分钟。"), List.of(t.get(end - 1), t.get(end + 1), t.get(end + 2)));
	}

	@Test
	public void liveTextAddsTheNextPageWhenScrolledToItsEnd() throws Exception {
		MatchDetailUI ui = start(880003, 1).get();
		int id = UiTool.getResId("id", "lvContentTextLive");
		// Page 1 holds 30 lines, and the 800 px layout keeps the list shorter than its content so
		// that it can be scrolled.
		waitFor("page 1", () -> shown(ui, 800).contains("90'") && lines((XListView) ui.findViewById(id)) == 30);
		XListView list = (XListView) ui.findViewById(id);
		List<String> t = texts(list);
		assertEquals(List.of("90'", "全场比赛结束，皇家马德里3比1战胜巴塞罗那。"), t.subList(1, 3));
		assertFalse(t.contains("比赛开始。"));

		scrollToEnd(ui, list);
		// Reaching the end loads the next page: 30 + 6 = 36 lines, with the last line being 比赛开始。
		// at 1'.
		waitFor("page 2", () -> lines(list) == 36);
		scrollToEnd(ui, list);
		t = texts(list);
		assertEquals(List.of("3'", "佩德里分球，亚马尔右路突破。", "2'", "巴塞罗那开场积极压迫。", "1'", "比赛开始。"),
				t.subList(t.size() - 6, t.size()));

		// none left: once the 2 s wait is over, reaching the end again adds nothing
		Thread.sleep(2100);
		// Drags back down first, so that the following scroll reaches the end anew and could
		// trigger another load.
		drag(ui, list, list.getHeight() * 0.2f, list.getHeight() * 0.5f);
		scrollToEnd(ui, list);
		// Ten rounds of sleeping and idling the main looper give any load started by reaching the
		// end time to answer and be shown before the count is checked.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(36, lines(list));
		// Position 0 is the list's header row, so position 1 is the first line; it is still the
		// newest, so nothing was added at the top either.
		assertEquals("全场比赛结束，皇家马德里3比1战胜巴塞罗那。", ((LiveTextItem) list.getItemAtPosition(1)).textContent);
	}

	@Test
	public void basketballMatchShowsItsStatistics() {
		MatchDetailUI ui = start(880004, 2).get();
		waitFor("the statistics", () -> shown(ui).contains("犯规"));
		List<String> t = shown(ui);
		// Index 0 is the back label, so indices 1 to 3 are the two teams and the score.
		assertEquals(List.of("湖人", "112 - 108", "勇士"), t.subList(1, 4));
		// rows whose figures are -1 are left out
		assertEquals(List.of("犯规", "18", "21", "伤停", "1", "0"), t.subList(t.indexOf("犯规"), t.indexOf("犯规") + 6));
		// Possession is a football row, so it must not appear for basketball.
		assertFalse(t.contains("控球率"));
		// no events and no live text: the no-data notes
		waitFor("no events", () -> shown(ui).stream().filter("暂无数据"::equals).count() == 2);
	}

	@Test
	public void runningMatchMovesOnWhenTheTimerFires() {
		// Set before start so that the screen's timer runs at 300 ms from its first schedule.
		MatchAutoRefresh.REFRESH_TIME_INTERVAL = FAST_REFRESH;
		MatchDetailUI ui = start(880001, 1).get();
		waitFor("the match", () -> shown(ui).contains("阿森纳继续控球，寻找扩大比分的机会。"));
		List<String> t = shown(ui);
		assertTrue(t.containsAll(List.of("2 - 1", "67'")));
		assertFalse(t.contains("杰克逊"));

		// Moves the server's clock on five minutes, so the next refresh takes the match from 67'
		// to 72' without a real wait.
		server.advanceClock(5 * 60_000L);
		waitFor("minute 72", () -> shown(ui).contains("72'"));
		waitFor("the new goal and line", () -> shown(ui).containsAll(List.of("杰克逊", "71'",
				"进球了！杰克逊头球破门，切尔西2比2扳平！")));
		t = shown(ui);
		assertEquals("2 - 2", t.get(2));
		assertEquals(List.of("杰克逊", "2 - 2", "71'", "恩佐", "63'"), t.subList(t.indexOf("杰克逊"), t.indexOf("杰克逊") + 5));
		assertFalse(t.contains("萨利巴"));
	}

	@Test
	public void timerStopsWhenTheScreenIsDestroyed() throws Exception {
		MatchAutoRefresh.REFRESH_TIME_INTERVAL = FAST_REFRESH;
		ActivityController<MatchDetailUI> c = start(880001, 1);
		MatchDetailUI ui = c.get();
		waitFor("the match", () -> shown(ui).contains("67'"));
		TextView score = (TextView) ui.findViewById(UiTool.getResId("id", "tvScoreTitle"));
		TextView minute = (TextView) ui.findViewById(UiTool.getResId("id", "tvTimeTL"));
		// Destroys the screen before moving the clock, so any change seen afterwards could only
		// come from a timer that outlived the screen.
		c.pause().stop().destroy();
		server.advanceClock(5 * 60_000L);
		// Ten periods of 300 ms, about 3 s, with the looper idled after each, give a surviving
		// timer many chances to update the two held views.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(FAST_REFRESH);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2 - 1", score.getText().toString());
		assertEquals("67'", minute.getText().toString());
	}

	/** Lets five fast refreshes pass; the title still shows the match as it was. */
	private static void assertTitleKeptThroughRefreshes(MatchDetailUI ui) throws InterruptedException {
		// Five periods of 300 ms, about 1.5 s, with the main looper idled after each so that
		// posted results run.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(FAST_REFRESH);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("阿森纳", "2 - 1", "切尔西"), shown(ui).subList(1, 4));
	}

	@Test
	public void code1111SendsTheUserToLoginAndTheRefreshKeepsTheMatch() throws Exception {
		MatchAutoRefresh.REFRESH_TIME_INTERVAL = FAST_REFRESH;
		HttpServer http = answering("{\"ro\":{\"respCode\":\"1111\",\"respMesg\":\"请重新登录\"}}");
		try {
			// The item supplies the title, so any change to 2 - 1 would have to come from the
			// failing refresh.
			MatchDetailUI ui = startWith(MatchStatusReference.SECOND_HALF, "67");
			waitFor("login", () -> {
				// getNextStartedActivity consumes each intent it returns, so every poll looks at a
				// newly started screen until the login screen turns up.
				Intent next = shadowOf(ui).getNextStartedActivity();
				return next != null && FindLoginUI.class.getName().equals(next.getComponent().getClassName());
			});
			assertTitleKeptThroughRefreshes(ui);
		} finally {
			// Stopped in finally so that a failed assertion does not leave this server running
			// into the next test.
			http.stop(0);
		}
	}

	@Test
	public void anAnswerThatIsNotJsonKeepsTheShownMatch() throws Exception {
		MatchAutoRefresh.REFRESH_TIME_INTERVAL = FAST_REFRESH;
		// a Wi-Fi sign-in page answers in place of the server
		HttpServer http = answering("<html><body>请先登录无线网络</body></html>");
		try {
			MatchDetailUI ui = startWith(MatchStatusReference.SECOND_HALF, "67");
			assertTitleKeptThroughRefreshes(ui);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void stoppageTimePutsTheTimeLineAtItsMinute() {
		MatchDetailUI ui = startWith(MatchStatusReference.FIRST_HALF, "45+2");
		waitFor("the minute", () -> shown(ui).contains("45+2'"));
		// The progress is 45, the minute before the "+", not the 47 that adding the stoppage would
		// give.
		assertEquals(45, ((ProgressBar) ui.findViewById(UiTool.getResId("id", "pbTimeTL"))).getProgress());
	}

	@Test
	public void eventParserReadsAnEmptyAndAFullAnswer() throws Exception {
		// An answer with a respCode on the root and no value elements gives an empty event list
		// rather than null.
		MatchEventBean empty = (MatchEventBean) new MatchEventParser()
				.parse("<events respCode=\"0000\"></events>");
		assertEquals("0000", empty.getRo().respCode);
		assertEquals(0, empty.getVectorEvent().size());

		// The first value carries its fields as attributes and the second as child elements, so
		// both forms are checked.
		MatchEventBean full = (MatchEventBean) new MatchEventParser().parse("<matchEvent>"
				+ "<ro respCode=\"0000\" respMesg=\"成功\"/>"
				+ "<value playerName=\"萨卡\" timePoint=\"67\" eventType=\"1\" eventDesc=\"进球\" isHome=\"1\"/>"
				+ "<value><playerName>恩佐</playerName><timePoint>30</timePoint><eventType>3</eventType>"
				+ "<isHome>x</isHome></value></matchEvent>");
		assertEquals("成功", full.getRo().respMesg);
		assertEquals(2, full.getVectorEvent().size());
		MatchEventBean.MatchEvent first = full.getVectorEvent().get(0);
		assertEquals("萨卡 67 1 进球 1", first.playerName + " " + first.timePoint + " " + first.eventType + " "
				+ first.eventDesc + " " + first.isHome);
		MatchEventBean.MatchEvent second = full.getVectorEvent().get(1);
		// The missing eventDesc stays null, and the unreadable isHome "x" becomes 0.
		assertEquals("恩佐 30 3 null 0", second.playerName + " " + second.timePoint + " " + second.eventType + " "
				+ second.eventDesc + " " + second.isHome);
	}

	@Test
	public void statusCodesMapToTheirTexts() {
		assertEquals("完场", MatchStatusReference.getStatusDesc(MatchStatusReference.COMPLETE));
		assertEquals("中场休息", MatchStatusReference.getStatusDesc(MatchStatusReference.HALF_TIME));
		assertEquals("加时", MatchStatusReference.getBKStatusDesc(MatchStatusReference.BK_OVER_TIME_3));
		// football and basketball codes are apart
		assertNull(MatchStatusReference.getBKStatusDesc(MatchStatusReference.FIRST_HALF));
		// 5 is a code the football table does not hold, and it gives null.
		assertNull(MatchStatusReference.getStatusDesc(5));
	}
}
