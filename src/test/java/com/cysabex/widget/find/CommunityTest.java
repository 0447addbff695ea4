/*
 * Robolectric tests that drive the community screens end to end: a member's own community (clubs,
 * follows, fans, posts), another member's lists, and the team and member recommendation screens.
 * Each test logs in through the AppTestBase helpers and opens a screen, either from the launcher
 * or by building the activity from a captured or hand-made Intent. It then polls with waitFor
 * until the expected text or row count appears, taps views and checks the result. Tests that need
 * exact server answers swap in a stub HttpServer from answering or serving and always stop it in a
 * finally block. Paging, drag and touch behaviour is driven by synthetic MotionEvents and by
 * advancing the main looper clock.
 */
package com.cysabex.widget.find;

import static com.cysabex.widget.find.UserHomeTest.find;
import static com.cysabex.widget.find.UserHomeTest.next;
import static com.cysabex.widget.find.UserHomeTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.control.refresh.XListView;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.AllBarUI;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.cysabex.widget.find.ui.activity.community.FindMemberRecommendationUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.activity.community.MyCommunityUI;
import com.cysabex.widget.find.ui.activity.homepage.TuiJianAttentionUI;
import com.cysabex.widget.find.ui.control.bar.DragListView;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;
import com.cysabex.widget.find.ui.fragment.bar.MyBarFragment;
import com.cysabex.widget.find.ui.fragment.community.FindTeamFragment;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHomeFragment;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My community and my clubs, another's clubs and teams, and discovering people and teams. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestBase {

	/** Taps one of the home page's count tabs (聊吧, 球队, 帖子). */
	private static void tapTab(Activity home, String id) {
		((View) view(home, id).findViewById(UiTool.getResId("id", "tv_title")).getParent()).performClick();
	}

	/**
	 * Opens a member's home page the way the app does, starting from the launcher, and waits for
	 * its related-tab label. That label reads "与我相关" when memberId is the logged-in user and
	 * "与Ta相关" otherwise, so the same helper works for one's own page and for another member's
	 * page.
	 */
	private FindUserHomeUI homeOf(long memberId) {
		FindHomeUI launcher = launcher();
		FindTool.toFindUserHomeUI(launcher, memberId);
		FindUserHomeUI home = next(launcher, FindUserHomeUI.class);
		waitFor("home", () -> screen(home).contains(UserTool.isUserSelf(memberId) ? "与我相关" : "与Ta相关"));
		return home;
	}

	/**
	 * Builds a fresh row view for a data position. The adapter's first positions belong to the
	 * list's header views, so the header count is added: with one header, data row 0 is adapter
	 * position 1. Passing a null convertView means no recycled view is reused.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void myCommunityShowsMyClubsFollowsAndFans() {
		// Checks the own-community screen: tab_1 on the home page opens MyCommunityUI with four
		// clubs, and the counts read 4 clubs in tv_count0 and 2 in tv_count3. The follow and fans
		// tabs list both members, and the fans tab no longer shows club names.
		logIn("lisi");
		FindUserHomeUI home = homeOf(1002);
		tapTab(home, "tab_1");
		MyCommunityUI community = next(home, MyCommunityUI.class);
		waitFor("clubs", () -> screen(community).containsAll(Arrays.asList("英超", "西甲", "中超", "竞彩")));
		waitFor("counts", () -> "4".contentEquals(((TextView) view(community, "tv_count0")).getText())
				&& "2".contentEquals(((TextView) view(community, "tv_count3")).getText()));
		view(community, "layout_tab2").performClick();
		waitFor("follows", () -> screen(community).containsAll(Arrays.asList("wangwu", "zhaoliu")));
		view(community, "layout_tab3").performClick();
		waitFor("fans", () -> screen(community).containsAll(Arrays.asList("wangwu", "zhaoliu")) && !screen(community).contains("英超"));

		// the home page's fans count opens My community on the fans tab
		view(home, "tv_fans_count").performClick();
		MyCommunityUI fans = next(home, MyCommunityUI.class);
		waitFor("fans tab", () -> screen(fans).containsAll(Arrays.asList("wangwu", "zhaoliu")) && !screen(fans).contains("英超"));
	}

	/**
	 * Returns the first MyBarFragment the activity's fragment manager holds, and fails the test
	 * when there is none.
	 */
	private MyBarFragment myClubs(MyCommunityUI community) {
		for (android.support.v4.app.Fragment f : community.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyBarFragment) {
				return (MyBarFragment) f;
			}
		}
		throw new AssertionError("no my clubs");
	}

	private static void touch(View v, int action, float y) {
		// Dispatches one touch event at the horizontal centre of v and at height y. Down time and
		// event time are the same moment, and the event goes back to the MotionEvent pool after
		// dispatch.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static List<String> order(MyBarFragment clubs) {
		// Club names in the drag adapter's current order, which is the order the list shows.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < clubs.dragAdapter.getCount(); i++) {
			names.add(clubs.dragAdapter.getItem(i).name);
		}
		return names;
	}

	@Test
	public void myClubsReorderByDragAndTheServerKeepsTheOrder() {
		// The started Intent is kept so that new MyCommunityUI instances can be built from it. The
		// one built later starts from what the server returns, not from the first screen's
		// in-memory order.
		logIn("lisi");
		FindUserHomeUI home = homeOf(1002);
		tapTab(home, "tab_1");
		Intent myCommunity = shadowOf(home).getNextStartedActivity();
		MyCommunityUI community = Robolectric.buildActivity(MyCommunityUI.class, myCommunity).setup().get();
		MyBarFragment clubs = myClubs(community);
		waitFor("clubs", () -> clubs.dragListView != null && clubs.dragListView.getCount() == 4);
		assertEquals(Arrays.asList("英超", "竞彩", "西甲", "中超"), order(clubs));
		screen(community);
		// long press the first row, drag it down two rows and let go
		DragListView drag = clubs.dragListView;
		float rowHeight = drag.getChildAt(0).getHeight();
		// The drag trace runs as follows. DOWN lands in the middle of row 0 ("英超"). The looper
		// then idles 50 ms past the long-press timeout so the long press fires. MOVEs go to 1.5
		// and then 2.5 row heights, which are rows 1 and 2, and UP happens in row 2. So 英超 moves
		// from index 0 to index 2, giving 竞彩, 西甲, 英超, 中超.
		touch(drag, MotionEvent.ACTION_DOWN, rowHeight / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(drag, MotionEvent.ACTION_MOVE, rowHeight * 1.5f);
		touch(drag, MotionEvent.ACTION_MOVE, rowHeight * 2.5f);
		touch(drag, MotionEvent.ACTION_UP, rowHeight * 2.5f);
		List<String> moved = Arrays.asList("竞彩", "西甲", "英超", "中超");
		assertEquals(moved, order(clubs));

		// Each poll builds a new screen from the same Intent and compares its loaded order. The
		// test passes only once the reordered list has reached the server and comes back from it.
		waitFor("order kept", () -> {
			MyBarFragment again = myClubs(Robolectric.buildActivity(MyCommunityUI.class, myCommunity).setup().get());
			waitFor("clubs again", () -> again.dragListView != null);
			return moved.equals(order(again));
		});
	}

	@Test
	public void movingWithoutALongPressDoesNotReorder() {
		// The finger moves 2.5 rows before the long-press timeout has run out. Even the later wait
		// and move must not start a drag, so the original order has to stay.
		logIn("lisi");
		FindUserHomeUI home = homeOf(1002);
		tapTab(home, "tab_1");
		MyCommunityUI community = next(home, MyCommunityUI.class);
		MyBarFragment clubs = myClubs(community);
		waitFor("clubs", () -> clubs.dragListView != null && clubs.dragListView.getCount() == 4);
		screen(community);
		DragListView drag = clubs.dragListView;
		float rowHeight = drag.getChildAt(0).getHeight();
		touch(drag, MotionEvent.ACTION_DOWN, rowHeight / 2);
		touch(drag, MotionEvent.ACTION_MOVE, rowHeight * 2.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(drag, MotionEvent.ACTION_MOVE, rowHeight * 1.5f);
		touch(drag, MotionEvent.ACTION_UP, rowHeight * 1.5f);
		assertEquals(Arrays.asList("英超", "竞彩", "西甲", "中超"), order(clubs));
	}

	/** Leaves a club through the server, as the club's own screen would. */
	private void leave(long clubId) throws Exception {
		// The sid is the token of the member logged in through AcpConfig. Reading the whole
		// response means the request has finished, and the membership changed, before the test
		// goes on.
		try (InputStream in = new URL(server.baseUrl() + "/sns/core/clubOut.do?clubId=" + clubId + "&sid=" + AcpConfig.S_fppBean.token).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void withoutClubsASuggestionIsJoinedAndMoreOpensAllClubs() throws Exception {
		// zhangsan leaves clubs 11 and 16 first so that he has no clubs. That makes the screen
		// show the suggestion list instead of joined clubs.
		logIn("zhangsan");
		leave(11);
		leave(16);
		FindUserHomeUI home = homeOf(1001);
		tapTab(home, "tab_1");
		MyCommunityUI community = next(home, MyCommunityUI.class);
		waitFor("suggestions", () -> view(community, "interest_listview") != null
				&& ((ListView) view(community, "interest_listview")).getAdapter().getCount() > 0);
		ListView suggested = (ListView) view(community, "interest_listview");
		View first = row(suggested, 0);
		String name = ((TextView) first.findViewById(UiTool.getResId("id", "tv_name"))).getText().toString();
		first.findViewById(UiTool.getResId("id", "tv_join")).performClick();
		ListView joined = (ListView) view(community, "joined_listview");
		// Joining through the suggestion row moves that club into the joined list, and the club
		// count becomes 1.
		waitFor("joined", () -> joined.getAdapter().getCount() == 1);
		assertEquals(name, ((TextView) row(joined, 0).findViewById(UiTool.getResId("id", "tv_name"))).getText().toString());
		waitFor("count", () -> "1".contentEquals(((TextView) view(community, "tv_count0")).getText()));

		view(community, "ll_more").performClick();
		AllBarUI all = next(community, AllBarUI.class);
		waitFor("all clubs", () -> screen(all).containsAll(Arrays.asList("英超", "西甲", "中超", "NBA", "竞彩", "闲聊")));
	}

	@Test
	public void anEmptyRowInMyClubsOpensNothing() throws Exception {
		// The stub answers every request with a club list whose first entry is null. The screen
		// must still show two rows, and tapping the empty row must start nothing.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"snsClub\":[null,{\"id\":11,\"name\":\"英超\"}]}");
		try {
			MyCommunityUI community = Robolectric.buildActivity(MyCommunityUI.class,
					new Intent(RuntimeEnvironment.getApplication(), MyCommunityUI.class)).setup().get();
			MyBarFragment clubs = myClubs(community);
			waitFor("clubs", () -> clubs.dragListView != null && clubs.dragListView.getCount() == 2);
			clubs.dragAdapter.getView(0, null, clubs.dragListView).performClick();
			assertNull(shadowOf(community).getNextStartedActivity());
			clubs.dragAdapter.getView(1, null, clubs.dragListView).performClick();
			// Only the real row opens a club screen, and its clubId extra comes from the non-null
			// entry, 11.
			assertEquals(11L, shadowOf(community).getNextStartedActivity().getLongExtra("clubId", 0));
		} finally {
			http.stop(0);
		}
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(UiTool.getResId("id", "tv_name"))).getText().toString();
	}

	private static void tapJoin(ListView list, int position) {
		row(list, position).findViewById(UiTool.getResId("id", "tv_join")).performClick();
	}

	@Test
	public void twoClubsJoinedOrLeftBeforeTheFirstAnswerAreTheOnesTapped() throws Exception {
		// Both joins are tapped before the first answer arrives. The joined rows are compared as a
		// set, so the order in which the answers land does not matter, but the clubs must be
		// exactly the two tapped.
		logIn("zhangsan");
		leave(11);
		leave(16);
		MyCommunityUI community = Robolectric.buildActivity(MyCommunityUI.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCommunityUI.class)).setup().get();
		waitFor("suggestions", () -> view(community, "interest_listview") != null
				&& ((ListView) view(community, "interest_listview")).getAdapter().getCount() > 2);
		ListView suggested = (ListView) view(community, "interest_listview");
		ListView joined = (ListView) view(community, "joined_listview");
		Set<String> tapped = new HashSet<String>(Arrays.asList(name(row(suggested, 0)), name(row(suggested, 1))));
		tapJoin(suggested, 0);
		tapJoin(suggested, 1);
		waitFor("joined", () -> joined.getAdapter().getCount() == 2);
		assertEquals(tapped, new HashSet<String>(Arrays.asList(name(row(joined, 0)), name(row(joined, 1)))));
		tapJoin(joined, 0);
		tapJoin(joined, 1);
		// Leaving both joined clubs the same way must empty the list.
		waitFor("left", () -> joined.getAdapter().getCount() == 0);
	}

	@Test
	public void aPostDeletedFromMyPostsLeavesTheOtherRowsTheirUpdates() {
		logIn("zhangsan");
		// Opens MyCommunityUI on its posts tab through the "selTabIndex" extra "1". The loop keeps
		// the last FindContentFragment it finds.
		MyCommunityUI community = Robolectric.buildActivity(MyCommunityUI.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCommunityUI.class).putExtra("selTabIndex", "1")).setup().get();
		BaseFindContentFragment posts = null;
		for (Fragment f : community.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindContentFragment) {
				posts = (BaseFindContentFragment) f;
			}
		}
		// An effectively final copy, so the lambdas below can use it.
		BaseFindContentFragment mine = posts;
		waitFor("my posts", () -> mine.contentList.size() > 2);
		// The second post's id is read before the delete, because deleting the first post shifts
		// every later post up one index.
		long secondId = mine.contentList.get(1).id;
		BaseContentView first = (BaseContentView) mine.scrollSubLayout.getChildAt(0);
		first.layoutRoot.performLongClick();
		findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
		// The deleted post's view leaves the layout once the delete has gone through.
		waitFor("deleted", () -> first.getParent() == null);
		// what a post's screen sends once it is liked
		LocalBroadcastManager.getInstance(community).sendBroadcast(new Intent("com.find.msg_content.haslike")
				.putExtra("msgId", secondId).putExtra("hasLike", true).putExtra("likeCount", 99));
		// Runs the main looper so that the local broadcast is delivered before the rows are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete, the post that was second is the first child. The like count must reach
		// that row, matching by id, and must not reach the row that now follows it.
		BaseContentView second = (BaseContentView) mine.scrollSubLayout.getChildAt(0);
		assertEquals(secondId, second.findContent.id);
		assertTrue(texts(second).contains("99"));
		assertFalse(texts(mine.scrollSubLayout.getChildAt(1)).contains("99"));
	}

	/**
	 * Stands in for the server's paged lists (fans, follows, teams): three pages of 30 rows (more
	 * than a screen), named after their page, where the first ask for page 2 is refused; it records
	 * the pages asked. Other calls get a bare success.
	 */
	private static HttpServer pages(List<Integer> asked) throws Exception {
		// The stub server handles every request through the given function of the request URI.
		return serving(uri -> {
			Matcher pn = Pattern.compile("[?&]pn=(\\d+)").matcher(uri);
			// Requests without a pn parameter are not paged, so they get only a success code.
			if (!pn.find()) {
				return "{\"ro\":{\"respCode\":\"0000\"}}";
			}
			// The page is recorded before answering. So for page 2, a frequency of 1 means this is
			// the first request for it, and only that request is refused. For asks 1, 2, 2 the
			// answers are 30 rows, a refusal, then 30 rows.
			int page = Integer.parseInt(pn.group(1));
			asked.add(page);
			String row = "{\"memberId\":" + (900 + page) + ",\"account\":\"p" + page + "\",\"teamId\":" + page + ",\"name\":\"p" + page + "\"}";
			// The same 30 rows go under both response shapes, snsMsg for member lists and
			// teamDataPage for team lists, so one stub serves fans, follows and teams.
			String list = String.join(",", Collections.nCopies(30, row));
			return page == 2 && Collections.frequency(asked, 2) == 1 ? "{\"ro\":{\"respCode\":\"9999\",\"respMesg\":\"稍后再试\"}}"
					: "{\"ro\":{\"respCode\":\"0000\"},\"snsMsg\":{\"pageNo\":" + page + ",\"totalPage\":3,\"list\":[" + list
							+ "]},\"teamDataPage\":{\"list\":[" + list + "]}}";
		});
	}

	/** The rows of an XListView, without its header and footer. */
	private static int rows(XListView list) {
		// Example: an adapter count of 32 with one header and one footer gives 30 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The load-more text at the foot of an XListView, which asks for the next page when tapped. */
	private static TextView more(XListView list) {
		// The footer is the adapter's last position, and its first child is the load-more text.
		ListAdapter adapter = list.getAdapter();
		return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Pulls the list down far enough to refresh it. */
	private static void pull(XListView list) {
		// A 400-pixel drag from the top starts a pull-to-refresh.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
	}

	/** Asks twice for the next page, the first time refused, and checks that page 2 is asked for again. */
	private static void pageOnPastARefusal(Activity ui, List<Integer> asked) {
		// The first page must load with 30 rows before the footer's load-more text is tapped.
		waitFor("page 1", () -> find(ui.getWindow().getDecorView(), XListView.class) != null
				&& rows(find(ui.getWindow().getDecorView(), XListView.class)) == 30);
		TextView more = more(find(ui.getWindow().getDecorView(), XListView.class));
		more.performClick();
		// After the refusal the footer text returns to "上拉加载更多", which shows that the list will
		// ask again. The second tap must then request page 2 again, not page 3 and not nothing.
		waitFor("refused", () -> asked.size() == 2 && "上拉加载更多".contentEquals(more.getText()));
		more.performClick();
		waitFor("asked again", () -> asked.size() == 3);
		assertEquals(Arrays.asList(1, 2, 2), asked);
	}

	@Test
	public void aRefusedNextPageOfFansOrFollowsIsAskedForAgain() throws Exception {
		// A copy-on-write list, because the stub server records pages on its own thread while the
		// test thread reads them.
		List<Integer> asked = new CopyOnWriteArrayList<Integer>();
		HttpServer http = pages(asked);
		try {
			FindParamBean fans = new FindParamBean(6, "TA的粉丝", 1002);
			pageOnPastARefusal(Robolectric.buildActivity(CommunityCommonUI.class,
					new Intent(RuntimeEnvironment.getApplication(), CommunityCommonUI.class).putExtra("findParamBean", fans)).setup().get(), asked);
			// The record is cleared so that the own-follows screen, opened with selTabIndex "2",
			// starts again from page 1.
			asked.clear();
			pageOnPastARefusal(Robolectric.buildActivity(MyCommunityUI.class,
					new Intent(RuntimeEnvironment.getApplication(), MyCommunityUI.class).putExtra("selTabIndex", "2")).setup().get(), asked);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void teamsPulledDownWhileAPageLoadsOrPagedWhileRefreshingKeepTheirPages() throws Exception {
		List<Integer> asked = new CopyOnWriteArrayList<Integer>();
		HttpServer http = pages(asked);
		try {
			CommunityCommonUI ui = Robolectric.buildActivity(CommunityCommonUI.class, new Intent(RuntimeEnvironment.getApplication(),
					CommunityCommonUI.class).putExtra("findParamBean", new FindParamBean(8, "TA关注的球队", 1002))).setup().get();
			XListView list = find(ui.getWindow().getDecorView(), XListView.class);
			waitFor("page 1", () -> rows(list) == 30);
			// pulled down while page 2 loads (and is refused)
			more(list).performClick();
			pull(list);
			waitFor("page 1 again", () -> asked.size() == 3 && rows(list) == 30);
			assertEquals(Arrays.asList(1, 2, 1), asked);
			// the next page asked for while a refresh loads, then once it is in
			pull(list);
			// A load-more tapped while a refresh is loading must send no request, since the record
			// grows only to four asks. Once the refresh is in, the next tap loads page 2 and the
			// list grows to 60 rows.
			more(list).performClick();
			waitFor("refreshed", () -> asked.size() == 4 && rows(list) == 30);
			more(list).performClick();
			waitFor("page 2", () -> rows(list) == 60);
			assertEquals(Arrays.asList(1, 2, 1, 1, 2), asked);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aRecreatedTeamListStillLoadsItsTeams() {
		ActivityController<CommunityCommonUI> teams = Robolectric.buildActivity(CommunityCommonUI.class, new Intent(
				RuntimeEnvironment.getApplication(), CommunityCommonUI.class).putExtra("findParamBean", new FindParamBean(8, "TA关注的球队", 1002))).setup();
		// recreate() rebuilds the activity, and the fragment manager restores the team fragments.
		teams.recreate();
		// Every restored team list must fill with rows, not just one of them. The check requires
		// at least one team fragment and a filled XListView in each.
		waitFor("every team list filled", () -> {
			int lists = 0, filled = 0;
			for (Fragment f : teams.get().getSupportFragmentManager().getFragments()) {
				if (f instanceof FindTeamFragment) {
					lists++;
					XListView list = find(f.getView(), XListView.class);
					filled += list != null && rows(list) > 0 ? 1 : 0;
				}
			}
			return lists > 0 && filled == lists;
		});
	}

	@Test
	public void aRecommendedTeamsBoxGoesBackWhenTheFollowIsRefused() throws Exception {
		logIn("zhangsan");
		TuiJianAttentionUI ui = Robolectric.buildActivity(TuiJianAttentionUI.class,
				new Intent(RuntimeEnvironment.getApplication(), TuiJianAttentionUI.class)).setup().get();
		waitFor("teams", () -> screen(ui).contains("切尔西"));
		CheckBox chelsea = teamBox(ui, "切尔西");
		// The refusal stub is started only after the teams have loaded. From here on, the follow
		// request gets the 9999 code with its own message.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"9999\",\"respMesg\":\"关注失败了\"}}");
		try {
			chelsea.performClick();
			waitFor("refused", () -> "关注失败了".equals(ShadowToast.getTextOfLatestToast()));
			// The server's message is shown as a toast, and the box goes back to unchecked.
			assertFalse(chelsea.isChecked());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aFollowedMemberInAReusedRowGetsNoOtherMembersButton() throws Exception {
		logIn("zhangsan");
		// zhangsan follows member 1003 directly through the server before the list is opened.
		try (InputStream in = new URL(server.baseUrl() + "/sns/member/memberFocus.do?focusType=0&type=1&focusId=1003&sid="
				+ AcpConfig.S_fppBean.token).openStream()) {
			in.readAllBytes();
		}
		// lisi follows wangwu, whom zhangsan now follows too, and zhaoliu, whom he does not
		CommunityCommonUI follows = Robolectric.buildActivity(CommunityCommonUI.class, new Intent(RuntimeEnvironment.getApplication(),
				CommunityCommonUI.class).putExtra("findParamBean", new FindParamBean(5, "TA关注的人", 1002))).setup().get();
		XListView list = find(follows.getWindow().getDecorView(), XListView.class);
		waitFor("follows", () -> rows(list) == 2);
		ListAdapter adapter = list.getAdapter();
		// The two follows sit at adapter positions 1 and 2, after one header. The server's order
		// is not fixed, so the accounts decide which position is which.
		int wangwu = 1, zhaoliu = 2;
		if ("zhaoliu".equals(((FindQueryFansBean.FindFansBean) adapter.getItem(1)).account)) {
			wangwu = 2;
			zhaoliu = 1;
		}
		// zhaoliu, not followed, gets a row whose follow button has a click listener.
		AttentionItemView row = (AttentionItemView) adapter.getView(zhaoliu, null, list);
		assertTrue(row.tv_atten_btn.hasOnClickListeners());
		// The same view is passed back as convertView for wangwu, who is already followed.
		// performClick returning false shows the button no longer has any listener left over from
		// the reused row.
		row = (AttentionItemView) adapter.getView(wangwu, row, list);
		assertFalse(row.tv_atten_btn.performClick());
	}

	@Test
	public void anotherMembersClubsAndTeamsAndTheTeamPageGoesToTheHost() {
		// Viewed by zhangsan, member 1002's club tab opens CommunityCommonUI, the read-only
		// screen, not MyCommunityUI. It lists only that member's clubs.
		logIn("zhangsan");
		FindUserHomeUI home = homeOf(1002);
		tapTab(home, "tab_1");
		CommunityCommonUI clubs = next(home, CommunityCommonUI.class);
		waitFor("clubs", () -> screen(clubs).containsAll(Arrays.asList("TA加入的聊吧", "英超", "西甲", "中超", "竞彩")));
		assertFalse(screen(clubs).contains("闲聊"));

		tapTab(home, "tab_2");
		CommunityCommonUI teams = next(home, CommunityCommonUI.class);
		waitFor("teams", () -> screen(teams).containsAll(Arrays.asList("TA关注的球队", "阿森纳", "+ 关注")));
		XListView list = find(teams.getWindow().getDecorView(), XListView.class);
		View team = row(list, 0);
		// Tapping a team does not open a screen in this app. It adds a host UI request that
		// AicaiClient records, with the team's key and teamId 501.
		team.performClick();
		assertEquals("uikey_match_team_home", AicaiClient.S_hostUiRequests.get(0).uiKey);
		assertEquals(501, AicaiClient.S_hostUiRequests.get(0).extras.getInt("teamId"));
		team.findViewById(UiTool.getResId("id", "tv_attention_btn")).performClick();
		waitFor("followed", () -> screen(teams).contains("√ 已关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherMembersPostsFollowsAndFans() {
		// For member 1004 the posts, follows and fans lists each show only that member's entries.
		// The posts list ends with its no-more text.
		logIn("zhangsan");
		FindUserHomeUI home = homeOf(1004);
		tapTab(home, "tab_3");
		CommunityCommonUI posts = next(home, CommunityCommonUI.class);
		waitFor("posts", () -> screen(posts).containsAll(Arrays.asList("TA的帖子", "周末约球", "湖人主场观赛记", "暂无更多相关内容了")));
		assertFalse(screen(posts).contains("lisi"));

		view(home, "tv_guanzhu_count").performClick();
		CommunityCommonUI follows = next(home, CommunityCommonUI.class);
		waitFor("follows", () -> screen(follows).containsAll(Arrays.asList("TA关注的人", "lisi")));
		assertFalse(screen(follows).contains("wangwu"));

		view(home, "tv_fans_count").performClick();
		CommunityCommonUI fans = next(home, CommunityCommonUI.class);
		waitFor("fans", () -> screen(fans).containsAll(Arrays.asList("TA的粉丝", "lisi")));
		assertFalse(screen(fans).contains("wangwu"));
	}

	/** Every post is one's own, a followed member's or from one's clubs. */
	private static boolean onlyFollowed(BaseFindContentFragment feed, long... members) {
		// An empty feed counts as false, so a feed that has not loaded yet does not pass. Example:
		// a post in club 14 passes only when its memberId is one of members, while any post in
		// club 11 or 16 passes.
		if (feed.contentList.isEmpty()) {
			return false;
		}
		for (FindContentBean post : feed.contentList) {
			boolean mine = post.clubId == 11 || post.clubId == 16;
			for (long m : members) {
				mine |= post.memberId == m;
			}
			if (!mine) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void followingASuggestedMemberReloadsTheHomeFeedWithTheirPosts() {
		// Before any new follow the feed must hold at least one post outside clubs 11 and 16 and
		// outside members 1001 and 1004.
		logIn("zhangsan");
		FindHomeUI launcher = launcher();
		BaseFindContentFragment feed = homeFeed(launcher);
		assertFalse(onlyFollowed(feed, 1001, 1004));
		waitFor("module", () -> find(launcher.getWindow().getDecorView(), FindHomeTuiJianModule.class) != null);
		find(launcher.getWindow().getDecorView(), FindHomeTuiJianModule.class).findViewById(UiTool.getResId("id", "layoutMore")).performClick();
		// The recommendation screen is opened from the launcher's suggestion module, and its
		// Intent is checked before the activity is built.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FindMemberRecommendationUI.class.getName(), next.getComponent().getClassName());
		ActivityController<FindMemberRecommendationUI> controller = Robolectric.buildActivity(FindMemberRecommendationUI.class, next).setup();
		FindMemberRecommendationUI ui = controller.get();
		waitFor("suggested", () -> screen(ui).containsAll(Arrays.asList("lisi", "wangwu", "zhaoliu")));
		XListView list = find(ui.getWindow().getDecorView(), XListView.class);
		AttentionItemView zhaoliu = null;
		// The first three data rows are searched, since the suggested members' order is not fixed.
		for (int i = 0; i < 3; i++) {
			AttentionItemView item = (AttentionItemView) row(list, i);
			if (texts(item).contains("zhaoliu")) {
				zhaoliu = item;
			}
		}
		zhaoliu.tv_atten_btn.performClick();
		AttentionItemView followed = zhaoliu;
		waitFor("followed", () -> followed.tv_atten_btn.isSelected());

		// Closing the recommendation screen after a follow must reload the home feed. It then
		// holds only followed content, including a post from club 14, which can only come from a
		// followed member.
		controller.pause().stop().destroy();
		waitFor("home feed reloaded", () -> onlyFollowed(feed, 1001, 1004));
		assertTrue(feed.contentList.stream().anyMatch(p -> p.clubId == 14));
	}

	/** Records each home refresh broadcast. */
	private static List<String> homeRefreshes() {
		// Registers a local receiver for the home refresh action and returns the live list it
		// appends to. Register it before the screen under test is closed.
		List<String> refreshes = new ArrayList<String>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes.add(intent.getAction());
			}
		}, new IntentFilter(FindHomeFragment.FIND_HOME_REFRESH));
		return refreshes;
	}

	@Test
	public void leavingSuggestionsWithoutFollowingSendsNoRefresh() {
		logIn("zhangsan");
		List<String> refreshes = homeRefreshes();
		ActivityController<FindMemberRecommendationUI> controller = Robolectric.buildActivity(FindMemberRecommendationUI.class,
				new Intent(RuntimeEnvironment.getApplication(), FindMemberRecommendationUI.class)).setup();
		waitFor("suggested", () -> screen(controller.get()).contains("lisi"));
		controller.pause().stop().destroy();
		// Runs the main looper so that any refresh sent on close would have been delivered before
		// the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refreshes.isEmpty());
	}

	@Test
	public void followingATeamAndAMemberInRecommendationsIsKeptAndRefreshesHome() {
		logIn("zhangsan");
		List<String> refreshes = homeRefreshes();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianAttentionUI.class);
		ActivityController<TuiJianAttentionUI> controller = Robolectric.buildActivity(TuiJianAttentionUI.class, intent).setup();
		TuiJianAttentionUI ui = controller.get();
		// football teams first; basketball comes with the next batch
		waitFor("teams", () -> screen(ui).containsAll(Arrays.asList("阿森纳", "切尔西")));
		CheckBox chelsea = teamBox(ui, "切尔西");
		assertFalse(chelsea.isChecked());
		// Tapping the team item itself, not only its checkbox, follows the team.
		teamItem(ui, "切尔西").performClick();
		waitFor("followed", chelsea::isChecked);

		// the people page follows a member too
		((View) view(ui, "tv_person").getParent()).performClick();
		waitFor("people", () -> screen(ui).contains("wangwu"));
		AttentionItemView wangwu = (AttentionItemView) memberItem(findText(ui.getWindow().getDecorView(), "wangwu"));
		wangwu.tv_atten_btn.performClick();
		waitFor("member followed", () -> "√ 已关注".contentEquals(wangwu.tv_atten_btn.getText()));

		// Two follows, a team and a member, must lead to exactly one refresh broadcast when the
		// screen closes.
		controller.pause().stop().destroy();
		waitFor("home refresh", () -> !refreshes.isEmpty());
		assertEquals(Arrays.asList(FindHomeFragment.FIND_HOME_REFRESH), refreshes);

		// A new screen from the same Intent shows the follow kept: Chelsea checked and Arsenal
		// not.
		TuiJianAttentionUI again = Robolectric.buildActivity(TuiJianAttentionUI.class, intent).setup().get();
		waitFor("teams again", () -> screen(again).contains("切尔西"));
		assertTrue(teamBox(again, "切尔西").isChecked());
		assertFalse(teamBox(again, "阿森纳").isChecked());
	}

	@Test
	public void theShownTabTappedFirstLeavesTheOtherTabShowingWhenOpened() {
		logIn("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianAttentionUI.class);
		TuiJianAttentionUI ui = Robolectric.buildActivity(TuiJianAttentionUI.class, intent).setup().get();
		waitFor("teams", () -> screen(ui).contains("切尔西"));
		((View) view(ui, "tv_team").getParent()).performClick();
		((View) view(ui, "tv_person").getParent()).performClick();
		// Tapping the tab already shown first must not stop the people tab from opening
		// afterwards.
		waitFor("people", () -> screen(ui).contains("wangwu"));
	}

	/** The recommended member item that holds v. */
	private static View memberItem(View v) {
		// Climbs the parents from v. v must sit inside an AttentionItemView.
		while (!(v instanceof AttentionItemView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The recommended team's item, found by its name. */
	private static View teamItem(Activity ui, String name) {
		// findViewById searches a view and its descendants, so the loop stops at the nearest
		// ancestor of the name that holds the cb_select checkbox. That ancestor is the team's
		// item.
		View v = findText(ui.getWindow().getDecorView(), name);
		while (v.findViewById(UiTool.getResId("id", "cb_select")) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * The selection checkbox inside the team item found by name.
	 */
	private static CheckBox teamBox(Activity ui, String name) {
		return (CheckBox) teamItem(ui, name).findViewById(UiTool.getResId("id", "cb_select"));
	}

	private static View findText(View view, String text) {
		// Depth-first search in child order. It returns the first TextView whose text equals the
		// given text, or null when none does.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
