/*
 * Drives the post-reward flow end to end under Robolectric and checks both what the screens show
 * and what the server's wallet query reports. A click never launches the next screen here, so the
 * helpers read the shadow's next started intent and build that activity by hand. Setup steps such
 * as earlier rewards go straight to the server through as(), which borrows a member's token only
 * while the app builds its URL. List rows are counted and read through the adapter wrapped under
 * the list's header and footer views, so indexes count data rows only.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.UiTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.aicai.yingqiu.plugins.OpenH5ParamBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.domain.detail.FindRewardsListBean;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindDaShangUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindDashangResultUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindRewardsListUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** Rewarding a post with coins from its detail screen, and the list of who rewarded it. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest extends AppTestBase {

	private FindHomeUI home;
	/**
	 * The intent that started the reward screen, kept by openReward so a test can hand the
	 * screen's result back to the detail screen with receiveResult, which ties a result to the
	 * intent that asked for it.
	 */
	private Intent toReward;

	/** Taps the post's row in the home feed and opens the detail screen it starts. */
	private FindTieziDetailUI open(long msgId) {
		home = launcher();
		BaseFindContentFragment list = homeFeed(home);
		int i = 0;
		// Finds the post's position in the feed's data; an id missing from the feed runs past the
		// end of contentList and throws instead of failing an assertion.
		while (list.contentList.get(i).id != msgId) {
			i++;
		}
		((BaseContentView) list.scrollSubLayout.getChildAt(list.scrollView.topChildCount + i)).getChildAt(0).performClick();
		// The row clicked above is child topChildCount + i because topChildCount views sit above
		// the content rows in the scroll layout. The click only records an intent, so the detail
		// activity is built from it here.
		FindTieziDetailUI detail = Robolectric.buildActivity(FindTieziDetailUI.class, next(home)).setup().get();
		// The post body is filled in after its request returns, so the test waits until the
		// container has children.
		waitFor("post", () -> detail.ll_tiezi_content_container.getChildCount() > 0);
		return detail;
	}

	/** The post shown above the replies. */
	private static View header(FindTieziDetailUI detail) {
		View v = detail.ll_tiezi_content_container;
		// Climbs to the view whose parent is the ListView, which is the list header holding the
		// post and its reward controls; climbing also stops at a parent that is not a View, such
		// as the window root.
		while (v.getParent() instanceof View && !(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}


	/**
	 * Looks the id up by name in the most recently created AlertDialog and first asserts that it
	 * is still showing, so a click aimed at a popup that has already closed fails here.
	 */
	private static View popup(String id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(UiTool.getResId("id", id));
	}

	private FindDaShangUI openReward(FindTieziDetailUI detail) {
		// The caller must already be logged in: the assertion below fails if this click started
		// the login screen instead.
		view(header(detail), "btn_tezi_dashang").performClick();
		toReward = next(detail);
		assertEquals(FindDaShangUI.class.getName(), toReward.getComponent().getClassName());
		return Robolectric.buildActivity(FindDaShangUI.class, toReward).setup().get();
	}

	/** Sends the app's request for the given member straight to the server, as a setup step. */
	private JSONObject as(String account, Supplier<String> url) throws Exception {
		// The token is swapped only around url.get(), so the URL built there carries the member's
		// token, and the app's own token is back in place before the request is sent synchronously
		// on the test thread.
		String token = AcpConfig.S_fppBean.token;
		AcpConfig.S_fppBean.token = server.issueToken(account);
		String built = url.get();
		AcpConfig.S_fppBean.token = token;
		try (InputStream in = new URL(built).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A member's coins as the server's wallet query tells them. */
	private String wallet(String account) throws Exception {
		return as(account, FindUrlTool::queryJcobWallet).getString("wallet");
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With header or footer views the list's adapter is a HeaderViewListAdapter whose count
		// includes them, so the wrapped adapter is asked for the data rows alone.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	private static FindRewardsListBean.RespBean.ListBean rewarder(ListView list, int i) {
		// Casts without a check, so the list must have header or footer views; i is a data index
		// from 0, not a list position.
		return (FindRewardsListBean.RespBean.ListBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Lays the screen out at 480x800, as a frame does. */
	private static void layOut(Activity ui) {
		// This measure and layout pass is what gives the ListView its row views, so getChildAt and
		// touch events have children to reach.
		View decor = ui.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	/** The post's list of rewarders, started as the detail screen starts it, once its rows are in. */
	private static FindRewardsListUI rewardsOf(long msgId, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindRewardsListUI.class).putExtra(FindRewardsListUI.DASHANG_TIEZI_ID, msgId);
		FindRewardsListUI ui = Robolectric.buildActivity(FindRewardsListUI.class, intent).setup().get();
		ListView list = (ListView) view(ui, "xlv_dashang_list");
		// Waits for the exact count, so a caller passing the wrong number waits until waitFor
		// gives up.
		waitFor("rewarders", () -> rows(list) == rows);
		return ui;
	}

	@Test
	public void rewardAPostThenSeeTheGiverInTheStripAndTheList() throws Exception {
		// Post 2003 belongs to zhangsan, as the reward title below shows; a logged-out tap on its
		// reward button goes to login first.
		FindTieziDetailUI detail = open(2003);
		view(header(detail), "btn_tezi_dashang").performClick();
		assertEquals(FindLoginUI.class.getName(), next(detail).getComponent().getClassName());
		logIn("lisi");

		FindDaShangUI reward = openReward(detail);
		assertEquals("打赏zhangsan", ((TextView) view(reward, "find_dashang_title")).getText().toString());
		view(reward, "btn_dashang_huoyan3").performClick();
		// The huoyan3 button puts 10 coins in the popup; confirming moves them, so lisi goes from
		// 500 to 490 and zhangsan from 100 to 110.
		assertEquals("10", ((TextView) popup("tv_dashang_view_jinbisum")).getText().toString());
		popup("tv_dashang_pop_confirm").performClick();
		waitFor("rewarded", reward::isFinishing);
		assertEquals(FindDaShangUI.DASHANG_SUCCESS, shadowOf(reward).getResultCode());
		Intent shown = next(reward);
		assertEquals(FindDashangResultUI.class.getName(), shown.getComponent().getClassName());
		FindDashangResultUI result = Robolectric.buildActivity(FindDashangResultUI.class, shown).setup().get();
		assertEquals("490.00", ((TextView) view(result, "tv_wallet_balance")).getText().toString());
		assertEquals("490.00", wallet("lisi"));
		assertEquals("110.00", wallet("zhangsan"));

		// back on the post, the reward strip names the giver
		shadowOf(detail).receiveResult(toReward, shadowOf(reward).getResultCode(), null);
		// The result was handed back just above; the strip then reloads to a sum of 1 and a single
		// avatar in the grid, the container's first child.
		TextView sum = (TextView) view(header(detail), "tv_dashang_sum");
		waitFor("strip", () -> "1".contentEquals(sum.getText()));
		ViewGroup grid = (ViewGroup) ((ViewGroup) view(header(detail), "gv_dashanglogo_container")).getChildAt(0);
		assertEquals(1, grid.getChildCount());

		view(header(detail), "ll_dashang_container").performClick();
		Intent toList = next(detail);
		assertEquals(FindRewardsListUI.class.getName(), toList.getComponent().getClassName());
		FindRewardsListUI rewards = Robolectric.buildActivity(FindRewardsListUI.class, toList).setup().get();
		ListView list = (ListView) view(rewards, "xlv_dashang_list");
		waitFor("rewarders", () -> rows(list) == 1);
		assertEquals("lisi", rewarder(list, 0).account);
		assertEquals("10", rewarder(list, 0).amount);
	}

	@Test
	public void rewardBeyondTheBalanceAsksTheHostToChargeAndMovesNothing() throws Exception {
		// 400 of lisi's 500 coins go to another post first
		for (int i = 0; i < 2; i++) {
			// Each call spends 200 of lisi's coins on post 2002, so two calls leave 500 − 400 =
			// 100 and the 150 typed below is more than the balance.
			as("lisi", () -> FindUrlTool.finishDashang(2002, 1003, 200, 1));
		}
		logIn("lisi");
		FindTieziDetailUI detail = open(2003);
		FindDaShangUI reward = openReward(detail);
		view(reward, "tv_other_sum_jinbi").performClick();
		((EditText) popup("ev_dashang_other_jinbisum")).setText("150");
		popup("tv_dashang_pop_confirm").performClick();
		// Instead of paying, the screen asks the host for a recharge, which
		// AicaiClient.S_openH5Requests records; the screen stays open and both wallets still read
		// 100.
		waitFor("charge request", () -> AicaiClient.S_openH5Requests.size() == 1);
		OpenH5ParamBean charge = AicaiClient.S_openH5Requests.get(0);
		assertEquals("viewChange", charge.type);
		assertEquals("charge", charge.name);
		assertEquals("2003", charge.postId);
		assertFalse(reward.isFinishing());
		assertEquals("100.00", wallet("lisi"));
		assertEquals("100.00", wallet("zhangsan"));
	}

	@Test
	public void typedAmountKeptWithinTheCodesBounds() throws Exception {
		logIn("lisi");
		FindTieziDetailUI detail = open(2003);
		FindDaShangUI reward = openReward(detail);
		view(reward, "tv_other_sum_jinbi").performClick();
		EditText amount = (EditText) popup("ev_dashang_other_jinbisum");

		// A typed 0 is erased at once, so confirming with an empty field only shows a toast and
		// leaves the popup up.
		amount.setText("0");
		assertEquals("", amount.getText().toString());
		// nothing typed: the popup stays and nothing is sent
		popup("tv_dashang_pop_confirm").performClick();
		assertEquals("请输入打赏的金额", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// 300 is cut to the 200 cap with a toast; confirming pays 200, so lisi's wallet goes from
		// 500 to 300.
		amount.setText("300");
		assertEquals("200", amount.getText().toString());
		assertEquals("金币不能超过200", ShadowToast.getTextOfLatestToast());
		popup("tv_dashang_pop_confirm").performClick();
		waitFor("rewarded", reward::isFinishing);
		assertEquals("300.00", wallet("lisi"));
	}

	@Test
	public void followARewarderFromTheList() {
		logIn("zhangsan");
		FindTieziDetailUI detail = open(2005);
		TextView sum = (TextView) view(header(detail), "tv_dashang_sum");
		// Post 2005 already has two rewards, so the strip sum becomes 2 once the post loads.
		waitFor("strip", () -> "2".contentEquals(sum.getText()));
		view(header(detail), "gv_dashanglogo_container").performClick();
		FindRewardsListUI rewards = Robolectric.buildActivity(FindRewardsListUI.class, next(detail)).setup().get();
		ListView list = (ListView) view(rewards, "xlv_dashang_list");
		waitFor("rewarders", () -> rows(list) == 2);
		View decor = rewards.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// newest first: zhaoliu, then zhangsan himself, who is offered no follow button
		assertEquals("zhaoliu", rewarder(list, 0).account);
		// After the layout the first list position is on screen, so row i of the data is child
		// headerCount + i; row 1 is zhangsan's own.
		View own = list.getChildAt(list.getHeaderViewsCount() + 1);
		assertEquals(View.GONE, view(own, "bt_rewards_list_attenion").getVisibility());
		View follow = view(list.getChildAt(list.getHeaderViewsCount()), "bt_rewards_list_attenion");
		assertFalse(follow.isSelected());
		follow.performClick();
		// The button turns selected only after the follow request returns, and the bean behind row
		// 0 then carries followed 1.
		waitFor("followed", follow::isSelected);
		assertEquals(1, rewarder(list, 0).followed);
	}

	@Test
	public void manyRewardsFoldInTheStripAndPageInTheList() throws Exception {
		// Twenty rewards of 2 coins from zhangsan to post 2001, so the strip counts 20 and lisi,
		// the author, sees each amount in the list.
		for (int i = 0; i < 20; i++) {
			as("zhangsan", () -> FindUrlTool.finishDashang(2001, 1002, 2, 1));
		}
		logIn("lisi");
		FindTieziDetailUI detail = open(2001);
		TextView sum = (TextView) view(header(detail), "tv_dashang_sum");
		waitFor("strip", () -> "20".contentEquals(sum.getText()));
		ViewGroup strip = (ViewGroup) view(header(detail), "gv_dashanglogo_container");
		ViewGroup grid = (ViewGroup) strip.getChildAt(0);
		// two rows of nine: 17 avatars and the arrow that unfolds the rest
		assertEquals(18, grid.getChildCount());
		// Child 17 is the arrow; clicking it swaps the arrow for the 3 hidden avatars, 17 + 3 =
		// 20, and makes the strip's second child visible, whose click folds the grid back to 18.
		grid.getChildAt(17).performClick();
		assertEquals(20, grid.getChildCount());
		assertEquals(View.VISIBLE, strip.getChildAt(1).getVisibility());
		strip.getChildAt(1).performClick();
		assertEquals(18, grid.getChildCount());

		// the post's author sees what each gave; ten a page
		view(header(detail), "ll_dashang_container").performClick();
		FindRewardsListUI rewards = Robolectric.buildActivity(FindRewardsListUI.class, next(detail)).setup().get();
		ListView list = (ListView) view(rewards, "xlv_dashang_list");
		waitFor("page 1", () -> rows(list) == 10);
		View decor = rewards.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		View first = list.getChildAt(list.getHeaderViewsCount());
		// The author's view shows each row's count field; the first row's 2 is the coin amount
		// each reward carried.
		assertEquals(View.VISIBLE, view(first, "ll_container_dashang_count").getVisibility());
		assertEquals("2", ((TextView) view(first, "tv_rewards_list_count")).getText().toString());
		// list.getCount includes header and footer views, so this position brings the list's end
		// into view, which asks for page 2 and grows the rows from 10 to 20.
		list.setSelection(list.getCount() - 2);
		waitFor("page 2", () -> rows(list) == 20);
	}

	@Test
	public void refreshingOrLoggingInKeepsTheRowsUntilPageOneComes() {
		FindRewardsListUI rewards = rewardsOf(2005, 2);
		ListView list = (ListView) view(rewards, "xlv_dashang_list");
		layOut(rewards);
		// pulled down, and laid out again before the answer comes
		long t = SystemClock.uptimeMillis();
		for (int y : new int[] {10, 40, 200, 400}) {
			// A drag from y 10 down to 400, 390 px, starts a refresh; the two old rows stay
			// through another layout and after the header returns to its idle text, so they are
			// not cleared while page 1 reloads.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(texts(list).contains("正在加载..."));
		layOut(rewards);
		assertEquals(2, rows(list));
		waitFor("refreshed", () -> texts(list).contains("下拉刷新"));
		assertEquals(2, rows(list));

		// lisi follows zhaoliu, whose row says so once page 1 is in again
		logIn("lisi");
		// Logging in reloads page 1 for lisi; the two rows stay through the layout until the new
		// page marks zhaoliu as followed.
		layOut(rewards);
		assertEquals(2, rows(list));
		waitFor("reloaded", () -> rewarder(list, 0).followed == 1);
		assertEquals(2, rows(list));
	}

	/** Scrolls the list to the row and lays the screen out, at a height that shows 5 rows. */
	private static void scrollTo(Activity ui, ListView list, int position) {
		list.setSelection(position);
		View decor = ui.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 400);
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		// Eleven rewards put ten rows on page 1 and one on page 2.
		for (int i = 0; i < 11; i++) {
			as("zhangsan", () -> FindUrlTool.finishDashang(2001, 1002, 2, 1));
		}
		FindRewardsListUI rewards = rewardsOf(2001, 10);
		ListView list = (ListView) view(rewards, "xlv_dashang_list");
		// the end of page 1 is reached while the network is down, and again once it is back
		AcpConfig.S_serverScoreURL = "http://127.0.0.1:1";
		scrollTo(rewards, list, list.getCount() - 2);
		waitFor("failure", () -> "网络连接错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		AcpConfig.S_serverScoreURL = server.baseUrl();
		// Scrolling away and back reaches the list's end again; the count reaches 11 only if the
		// page that failed is asked for once more.
		scrollTo(rewards, list, 0);
		scrollTo(rewards, list, list.getCount() - 2);
		waitFor("page 2", () -> rows(list) == 11);
	}
}
