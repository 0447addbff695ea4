/*
 * Opens posts by tapping rows of one home feed, which row() launches on first use and then keeps.
 * The shared home and feed fields let a test act on the detail screen and then read the same row
 * again, to check that likes and votes reach it. Reply rows are read through the wrapped adapter
 * so header views never shift positions. The image tests follow a tap on a picture into the
 * full-screen viewer. One test serves its own crafted post to check how the body is split at image
 * marks.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.domain.detail.FindReplayBean;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.control.content.BaseContentView;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.view.RatioLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** A post opened from a feed row: reading it and its replies, likes, votes, images and sharing. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends AppTestBase {

	private FindHomeUI home;
	private BaseFindContentFragment feed;

	/**
	 * Launches the home screen and its feed only on the first call, so later calls in a test see
	 * the same row views. Throws if the post is not in the loaded feed.
	 */
	private BaseContentView row(long msgId) {
		if (home == null) {
			home = launcher();
			feed = homeFeed(home);
		}
		for (int i = 0; i < feed.contentList.size(); i++) {
			if (feed.contentList.get(i).id == msgId) {
				// Rows follow topChildCount leading children in scrollSubLayout.
				return (BaseContentView) feed.scrollSubLayout.getChildAt(feed.scrollView.topChildCount + i);
			}
		}
		throw new AssertionError("no row " + msgId);
	}

	/** Taps a feed row as a user does and opens the post it starts. */
	private FindTieziDetailUI open(long msgId) {
		// The row's first child takes the tap.
		row(msgId).getChildAt(0).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FindTieziDetailUI.class.getName(), next.getComponent().getClassName());
		FindTieziDetailUI detail = Robolectric.buildActivity(FindTieziDetailUI.class, next).setup().get();
		waitFor("post", () -> detail.ll_tiezi_content_container.getChildCount() > 0);
		return detail;
	}

	private static int replies(FindTieziDetailUI detail) {
		// Counts replies only: the wrapped adapter leaves out the list's header and footer views.
		return ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Gives the window an exact 480 by 800 size and lays it out, so the list has a height and
	 * placed rows for setSelection and scrollListBy to act on.
	 */
	private static void layOut(FindTieziDetailUI detail) {
		View decor = detail.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	private static FindReplayBean.ReplayItemBean reply(FindTieziDetailUI detail, int i) {
		return (FindReplayBean.ReplayItemBean) ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter().getItem(i);
	}

	@Test
	public void readPostAndPageItsReplies() {
		FindTieziDetailUI detail = open(2001);
		assertEquals("周末北伦敦德比前瞻", detail.tv_tiezi_title.getText().toString());
		assertEquals("lisi", detail.tv_author_name.getText().toString());
		assertTrue(texts(detail.ll_tiezi_content_container).get(0).startsWith("两队状态都不错"));
		// 20 replies and the hot one on page 1
		waitFor("replies", () -> replies(detail) == 21);
		assertEquals("等开赛", reply(detail, 1).content);

		layOut(detail);
		// Selecting the second-to-last position brings the end of page one into view, which loads
		// page two. That adds three replies for 24 rows, the last at position 23.
		detail.lv_content_container.setSelection(detail.lv_content_container.getCount() - 2);
		waitFor("page 2", () -> replies(detail) == 24);
		assertEquals("主队赢面大一些", reply(detail, 23).content);
		// Laid out again so the new rows are placed before scrolling 5000 px to the bottom, where
		// the end-of-list text shows.
		layOut(detail);
		detail.lv_content_container.scrollListBy(5000);
		assertTrue(texts(detail.lv_content_container).contains("没有更多评论啦"));
	}

	@Test
	public void likeAndUnlikeFollowInTheFeedRow() {
		logIn("zhaoliu");
		FindTieziDetailUI detail = open(2001);
		TextView rowCount = (TextView) view(row(2001), "tvZanCount");
		TextView detailCount = (TextView) view(detail.commentWidget, "tv_like_count");
		// The row starts at 2 likes. Each tap on the detail screen moves both counts, 2 to 3 and
		// back to 2, while the row stays on the same feed.
		assertEquals("2", rowCount.getText().toString());

		view(detail.commentWidget, "ll_detail_like").performClick();
		waitFor("liked", () -> "3".contentEquals(detailCount.getText()));
		waitFor("row follows", () -> "3".contentEquals(rowCount.getText()));

		view(detail.commentWidget, "ll_detail_like").performClick();
		waitFor("unliked", () -> "2".contentEquals(detailCount.getText()));
		waitFor("row follows", () -> "2".contentEquals(rowCount.getText()));
	}

	@Test
	public void likeWhileLoggedOutGoesToLogin() {
		FindTieziDetailUI detail = open(2001);
		view(detail.commentWidget, "ll_detail_like").performClick();
		// Logged out, a like opens the login screen instead.
		assertEquals(FindLoginUI.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voteShowsTheTallyAndIsNotOfferedAgain() {
		logIn("zhangsan");
		FindTieziDetailUI detail = open(2006);
		TextView button = (TextView) view(detail.ll_tiezi_content_container, "tv_tp_btn");
		assertEquals("投票", button.getText().toString());
		ViewGroup options = (ViewGroup) view(detail.ll_tiezi_content_container, "ll_tp_content_container");
		// Picks the first option, then votes. The button switches to its voted label, and the
		// options then show percentages.
		options.getChildAt(0).performClick();
		button.performClick();
		waitFor("voted", () -> "已投票".contentEquals(button.getText()));
		List<String> shown = texts(options);
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("%")));
		TextView count = (TextView) view(detail.ll_tiezi_content_container, "tv_tp_count");
		waitFor("tally", () -> count.getText().toString().endsWith("人投票"));

		// a second tap sends nothing: the vote stays as it is on the server
		String before = count.getText().toString();
		button.performClick();
		assertEquals(before, count.getText().toString());
	}

	/**
	 * Keeps a row's texts that end in %, in display order; these are the vote options' shares.
	 */
	private static List<String> voteValues(View row) {
		List<String> out = new java.util.ArrayList<String>();
		for (String t : texts(row)) {
			if (t.endsWith("%")) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void voteRowShowsResultsToItsAuthor() {
		logIn("wangwu");
		// The author sees the results without having voted.
		assertEquals("[50%, 50%, 0%]", voteValues(row(2006)).toString());
	}

	@Test
	public void voteRowHidesResultsUntilTheMemberVotes() {
		logIn("zhangsan");
		View row = row(2006);
		// Before voting, this member sees ?% for each option.
		assertEquals("[?%, ?%, ?%]", voteValues(row).toString());
		FindTieziDetailUI detail = open(2006);
		ViewGroup options = (ViewGroup) view(detail.ll_tiezi_content_container, "ll_tp_content_container");
		options.getChildAt(0).performClick();
		view(detail.ll_tiezi_content_container, "tv_tp_btn").performClick();
		// Voting for the first option turns 50%, 50%, 0% into 67%, 33%, 0%. That fits one vote
		// each growing to two of three, with 2/3 shown as 67%. The feed row follows without a
		// reload.
		waitFor("row follows", () -> "[67%, 33%, 0%]".equals(voteValues(row).toString()));
	}

	/** Taps the post's second picture and opens the full-screen viewer it starts. */
	private ImageViewDetailUI openSecondImage(FindTieziDetailUI detail) {
		RatioLayout second = null;
		int seen = 0;
		for (int i = 0; i < detail.ll_tiezi_content_container.getChildCount(); i++) {
			View child = detail.ll_tiezi_content_container.getChildAt(i);
			// seen++ == 1 is true only for the second RatioLayout: the first compares 0, the
			// second 1, and later ones 2 and up. With fewer than two pictures, second stays null
			// and the click throws.
			if (child instanceof RatioLayout && seen++ == 1) {
				second = (RatioLayout) child;
			}
		}
		second.performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewDetailUI.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ImageViewDetailUI.class, next).setup().get();
	}

	/** Every page the pager holds (the current one and its neighbours) shows its picture, its progress view hidden. */
	private void waitForPictures(ImageViewDetailUI viewer) {
		ViewGroup pager = (ViewGroup) view(viewer.getWindow().getDecorView(), "vp_img_container");
		// A pass needs every page to have its progress view GONE and a drawable on its last child,
		// which is the image. The pager must also hold exactly three pages.
		waitFor("pictures shown", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(i);
				ImageView image = (ImageView) page.getChildAt(page.getChildCount() - 1);
				if (view(page, "pb").getVisibility() != View.GONE || image.getDrawable() == null) {
					return false;
				}
			}
			// Three pages means the shown picture and both its neighbours, since the second of
			// three pictures is open.
			return pager.getChildCount() == 3;
		});
	}

	@Test
	public void imageOpensFullScreenAtItsPlaceAndSaves() {
		FindTieziDetailUI detail = open(2003);
		ImageViewDetailUI viewer = openSecondImage(detail);
		// The viewer opens at index 1 and labels it 2/3, counting from one over the three
		// pictures.
		assertEquals(1, ((ViewPager) view(viewer.getWindow().getDecorView(), "vp_img_container")).getCurrentItem());
		assertEquals("2/3", ((TextView) view(viewer.getWindow().getDecorView(), "tv_img_index_and_count")).getText().toString());

		view(viewer.getWindow().getDecorView(), "tv_save").performClick();
		// Saving writes into userimage under the app's files directory, where exactly one file
		// must appear.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "userimage");
		waitFor("saved image", () -> dir.list() != null && dir.list().length == 1);
	}

	@Test
	public void imageOpenedASecondTimeShowsFromTheCache() {
		FindTieziDetailUI detail = open(2003);
		ImageViewDetailUI first = openSecondImage(detail);
		waitForPictures(first);
		// The first viewer is finished before the same picture is opened again from the same post.
		first.finish();
		ImageViewDetailUI again = openSecondImage(detail);
		waitForPictures(again);
		assertEquals("2/3", ((TextView) view(again.getWindow().getDecorView(), "tv_img_index_and_count")).getText().toString());
	}

	@Test
	public void shareHandsTheLinkToTheShareSheet() {
		logIn("zhangsan");
		FindTieziDetailUI detail = open(2001);
		detail.tv_share.performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text carries the post's web address on the test server.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "/sns/msg/detail/2001"));
	}

	@Test
	public void textIsSplitAtImageMarksAndABadMarkDropsItsImage() throws Exception {
		// The server answering returns is stopped in finally with no delay, even when an assertion
		// fails.
		HttpServer http = answering("{\"ro\":{\"respCode\":\"0000\"},\"msgInfo\":{\"id\":9,\"msgType\":1,\"title\":\"t\",\"content\":\"abcdef\","
				+ "\"mediaOptionList\":[{\"path\":\"/img/a.png\",\"mark\":\"two\",\"width\":100,\"height\":50},"
				+ "{\"path\":\"/img/b.png\",\"mark\":\"2\",\"width\":100,\"height\":50}]}}");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindTieziDetailUI.class).putExtra("msgId", "9");
			FindTieziDetailUI detail = Robolectric.buildActivity(FindTieziDetailUI.class, intent).setup().get();
			// Content abcdef with one usable mark at 2 splits into three children: the text ab,
			// the image, and the text cdef. The mark two is not a number, so its image is dropped
			// and kept out of imgPaths.
			waitFor("post", () -> detail.ll_tiezi_content_container.getChildCount() == 3);
			ViewGroup body = detail.ll_tiezi_content_container;
			assertEquals("ab", ((TextView) body.getChildAt(0)).getText().toString());
			assertTrue(body.getChildAt(1) instanceof RatioLayout);
			// Tag 0 is the image's index among the pictures kept.
			assertEquals(0, body.getChildAt(1).getTag());
			assertEquals("cdef", ((TextView) body.getChildAt(2)).getText().toString());
			assertEquals(1, detail.imgPaths.size());
			assertFalse(detail.imgPaths.contains("/img/a.png"));
		} finally {
			http.stop(0);
		}
	}

	/** The position of the first reply that the condition picks. */
	private static int replyWhere(FindTieziDetailUI detail, java.util.function.Predicate<FindReplayBean.ReplayItemBean> which) {
		// Scans replies in list order and returns the first match; throws an AssertionError when
		// none matches.
		for (int i = 0; i < replies(detail); i++) {
			if (which.test(reply(detail, i))) {
				return i;
			}
		}
		throw new AssertionError("no such reply");
	}

	@Test
	public void recycledReplyRowShowsOnlyItsOwnAuthorsBadge() {
		FindTieziDetailUI detail = open(2001);
		waitFor("replies", () -> replies(detail) == 21);
		Adapter adapter = ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter();
		// wangwu is verified at level 2, zhangsan is not
		View row = adapter.getView(replyWhere(detail, r -> r.memberId == 1003), null, detail.lv_content_container);
		assertEquals(View.VISIBLE, view(row, "icon_v").getVisibility());
		// Passing the first row as convertView makes the adapter reuse it for another author's
		// reply, so the badge has to be set back to GONE and not kept.
		row = adapter.getView(replyWhere(detail, r -> r.memberId == 1001), row, detail.lv_content_container);
		assertEquals(View.GONE, view(row, "icon_v").getVisibility());
	}

	@Test
	@Config(qualifiers = "w600dp")
	public void replyImageWithinTheWidthRangeKeepsItsSize() {
		// The w600dp qualifier applies to this test alone, giving the wider screen the size check
		// needs.
		FindTieziDetailUI detail = open(2001);
		waitFor("replies", () -> replies(detail) == 21);
		Adapter adapter = ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter();
		// 480x320 on a 600 px screen, where a reply's image may be 530 px wide
		View row = adapter.getView(replyWhere(detail, r -> r.id == 3007), null, detail.lv_content_container);
		ViewGroup.LayoutParams size = view(row, "rl_comment_img").getLayoutParams();
		assertEquals(480, size.width);
		assertEquals(320, size.height);
	}
}
