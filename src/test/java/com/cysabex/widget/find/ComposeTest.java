/*
 * Robolectric tests for writing posts and replies in FindFaTieUI. The tests cover emoji, gallery
 * and camera images, votes, choosing a club, drafts, limits and server refusals, and check what
 * the feeds and detail screen then show. Screens are chained as the app chains them. A test takes
 * the Intent the current activity started, builds the next activity from it, and hands the result
 * back with receiveResult. Delayed steps in the screens run only when the main looper clock is
 * advanced through later, so many waits interleave later with waitFor.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.detail.FindReplayBean;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindSelectChatBarUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTouPiaoUI;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Composing and publishing a post, and replying to a post or a reply, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest extends AppTestBase {

	/**
	 * Measures v at exactly w by h and lays it out at the origin, so code that depends on view
	 * sizes and children has them.
	 */
	private static void layOut(View v, int w, int h) {
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/** Lets the main looper's clock run on, for the screens' delayed steps. */
	private static void later(long ms) {
		// Runs every main-looper task due within the next ms milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Fails unless the next started activity is of the expected class, then builds that activity
	 * from the started Intent and runs it through setup.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static List<String> popupTexts() {
		// Gives an empty list when no popup has been shown yet.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop == null ? new ArrayList<String>() : texts(pop.getContentView());
	}

	/** A small picture on the device, as the gallery or the camera leaves it. */
	private static File picture(File file, int color) throws Exception {
		// The 40 by 30 size is what the publish test later checks on the image the server serves
		// back.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Opens the composer the way the launcher does. The controller is returned so that tests can
	 * also pause, stop and destroy the screen.
	 */
	private static ActivityController<FindFaTieUI> openComposer() {
		FindHomeUI home = launcher();
		view(home, "tv_fatie").performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FindFaTieUI.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FindFaTieUI.class, next).setup();
	}

	private static void type(FindFaTieUI ui, String title, String text) {
		((EditText) view(ui, "et_title")).setText(title);
		((EditText) view(ui, "et_content_default")).setText(text);
	}

	/** Picks the file in the gallery: the answer carries its address, as the screen reads it. */
	private static void pick(FindFaTieUI ui, File file) {
		// Tapping the image button must ask for a result with ACTION_PICK. The answer is a file
		// Uri to the picture.
		view(ui, "tv_img").performClick();
		IntentForResult pick = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Picks an image in the gallery and waits until the screen holds it. */
	private static void addFromGallery(FindFaTieUI ui, int n) throws Exception {
		// n is the image count expected after this pick, so calls must go 1, 2, 3 and so on. The
		// 600 ms run lets the screen's delayed display steps finish.
		pick(ui, picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + n + ".jpg"), Color.RED));
		waitFor("image " + n, () -> ui.tieziManager.mImageFiles.size() == n);
		later(600);
	}

	/** Chooses a club in FindSelectChatBarUI and hands its answer back to the composer. */
	private static void chooseClub(FindFaTieUI ui, long clubId) {
		// The composer must have asked FindSelectChatBarUI for a result. The row whose club id
		// matches is tapped, and the select screen's result code and Intent go back to the
		// composer. If no row matches, whatever result the select screen holds is sent.
		IntentForResult asked = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(FindSelectChatBarUI.class.getName(), asked.intent.getComponent().getClassName());
		FindSelectChatBarUI select = Robolectric.buildActivity(FindSelectChatBarUI.class, asked.intent).setup().get();
		ListAdapter clubs = ((ListView) view(select, "lv_list")).getAdapter();
		waitFor("clubs", () -> clubs.getCount() > 0);
		for (int i = 0; i < clubs.getCount(); i++) {
			if (((SnsClubResponse) clubs.getItem(i)).id == clubId) {
				clubs.getView(i, null, (ListView) view(select, "lv_list")).performClick();
			}
		}
		shadowOf(ui).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void waitUntilPosted(FindFaTieUI ui) {
		// the screen closes once its "发表成功" notice has shown for its time
		waitFor("posted", () -> {
			later(100);
			return ui.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
	}

	private static BaseFindContentFragment feedOf(FragmentActivity ui) {
		// The home screen's feed sits inside FindHomeFragment. Other screens such as BarHomeUI
		// hold a BaseFindContentFragment directly. The first match in fragment order wins.
		for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindHomeFragment) {
				return ((FindHomeFragment) f).findContentFragment;
			}
			if (f instanceof BaseFindContentFragment) {
				return (BaseFindContentFragment) f;
			}
		}
		throw new AssertionError("no feed");
	}

	private static FindContentBean firstOf(FragmentActivity ui) {
		// Waits until the feed has at least one post and returns the top one.
		BaseFindContentFragment feed = feedOf(ui);
		waitFor("feed", () -> feed.contentList.size() > 0);
		return feed.contentList.get(0);
	}

	private static void collectEdits(View v, List<EditText> out) {
		// Collects every EditText under v in depth-first order, parents before children.
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectEdits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void publishAPostWithEmojiImageAndVoteIntoAClub() throws Exception {
		logIn("lisi");
		FindFaTieUI ui = openComposer().get();
		// the keyboard opens: the window shows less than the root view, and the picker is set up
		View decor = ui.getWindow().getDecorView();
		// The decor view is laid out taller than the window shows and a global layout is
		// dispatched. This lets the screen see the keyboard as open and set up its emoji picker.
		layOut(decor, 480, 1600);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();

		type(ui, "新帖标题", "开场");
		EditText body = (EditText) view(ui, "et_content_default");
		body.requestFocus();
		// The cursor goes to the end, so the emoji is inserted after the typed text.
		body.setSelection(body.length());
		view(ui, "tv_face").performClick();
		later(10);
		GridView grid = (GridView) view(ui.popUpView, "emoticons_grid");
		layOut(grid, 480, 400);
		// The first grid item inserts its tag at the cursor, so the body becomes the typed text
		// followed by the tag.
		view(grid.getChildAt(0), "item").performClick();
		assertEquals("开场<aicai_emoji_angry>", body.getText().toString());

		addFromGallery(ui, 1);

		view(ui, "tv_toupiao").performClick();
		FindTouPiaoUI vote = next(ui, FindTouPiaoUI.class);
		List<EditText> options = new ArrayList<EditText>();
		collectEdits(view(vote, "touPiaoView"), options);
		options.get(0).setText("主胜");
		options.get(1).setText("客胜");
		view(vote, "tv_fabiao").performClick();
		later(10);
		// Publishing the vote with two options closes the vote screen.
		assertTrue(vote.isFinishing());

		view(ui, "tv_select_bar_container").performClick();
		chooseClub(ui, 11);
		assertEquals("英超", ((TextView) view(ui, "tv_select_bar")).getText().toString());

		view(ui, "tv_fabiao").performClick();
		waitUntilPosted(ui);

		// The new post must be first both in the home feed and in club 11's own feed, with the
		// same id.
		FindContentBean first = firstOf(launcher());
		assertEquals("新帖标题", first.title);
		assertEquals("开场<aicai_emoji_angry>", first.content);
		assertEquals("主胜", first.vote.voteOptionList.get(0).description);
		assertEquals("客胜", first.vote.voteOptionList.get(1).description);
		Intent club = new Intent(RuntimeEnvironment.getApplication(), BarHomeUI.class).putExtra("clubId", 11L);
		assertEquals(first.id, firstOf(Robolectric.buildActivity(BarHomeUI.class, club).setup().get()).id);

		// the image is served back as the picture that was sent, after the text it follows
		assertEquals("21", first.mediaOptionList.get(0).mark);
		HttpURLConnection c = (HttpURLConnection) new URL(first.mediaOptionList.get(0).path).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			BufferedImage img = ImageIO.read(in);
			assertEquals(40, img.getWidth());
			assertEquals(30, img.getHeight());
		}
	}

	private static ListAdapter replies(FindTieziDetailUI detail) {
		// The wrapped adapter holds only the replies, without the list's header and footer.
		return ((HeaderViewListAdapter) detail.lv_content_container.getAdapter()).getWrappedAdapter();
	}

	/** Writes the reply in the composer the detail screen started, and hands the result back. */
	private static void replyFrom(FindTieziDetailUI detail, String text, boolean photo) throws Exception {
		// The detail screen starts the composer for a result. That started Intent builds the
		// composer, and its result goes back to the detail screen once the reply is posted.
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		FindFaTieUI ui = Robolectric.buildActivity(FindFaTieUI.class, asked.intent).setup().get();
		((EditText) view(ui, "et_content_default")).setText(text);
		if (photo) {
			view(ui, "tv_paizao").performClick();
			Intent camera = shadowOf(ui).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// the camera gets a content address of the provider for the file the screen keeps
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals("content", out.getScheme());
			assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", out.getAuthority());
			assertEquals(ui.captureImgfile.getName(), out.getLastPathSegment());
			picture(ui.captureImgfile, Color.BLUE);
			shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
			waitFor("photo", () -> ui.tieziManager.mImageFiles.size() == 1);
			later(600);
		}
		view(ui, "tv_fabiao").performClick();
		waitUntilPosted(ui);
		shadowOf(detail).receiveResult(asked.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
	}

	@Test
	public void replyToAPostAndToAReply() throws Exception {
		logIn("lisi");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindTieziDetailUI.class).putExtra("msgId", "2006");
		// msgId is passed as a String extra.
		FindTieziDetailUI detail = Robolectric.buildActivity(FindTieziDetailUI.class, intent).setup().get();
		TextView count = (TextView) view(detail.commentWidget, "tv_comment_count");
		waitFor("replies", () -> replies(detail).getCount() == 1);
		assertEquals("1", count.getText().toString());

		view(detail.commentWidget, "tv_comment_editor").performClick();
		replyFrom(detail, "拍得不错", true);
		waitFor("reply listed", () -> replies(detail).getCount() == 2);
		// The new reply is listed first, with its one photo, and the count goes from 1 to 2.
		FindReplayBean.ReplayItemBean mine = (FindReplayBean.ReplayItemBean) replies(detail).getItem(0);
		assertEquals("拍得不错", mine.content);
		assertEquals(1, mine.mediaOptionList.size());
		assertEquals("2", count.getText().toString());

		// "回复" in the menu of the seed reply
		ListView list = detail.lv_content_container;
		// The row after the new reply is the seed reply. Tapping it opens a menu whose tv_btn2
		// starts a reply to it.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "tv_btn2").performClick();
		replyFrom(detail, "同意", false);
		waitFor("reply to the reply listed", () -> replies(detail).getCount() == 3);
		assertEquals("3", count.getText().toString());
		// The newest row sits right after the header and shows the reply together with the quoted
		// reply it answers.
		List<String> row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		assertTrue(row.toString(), row.contains("同意"));
		assertTrue(row.toString(), row.contains("lisi: 萨卡那脚太漂亮了"));
	}

	@Test
	public void publishingWaitsForEveryPictureAndClosingMeanwhileIsSafe() throws Exception {
		logIn("lisi");
		ActivityController<FindFaTieUI> composer = openComposer();
		FindFaTieUI ui = composer.get();
		type(ui, "两张图", "内容");
		// a large photo, whose compression takes a while, then a small one right after it
		File large = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
		// A 6000 by 6000 image takes a while to compress, so the small picture picked right after
		// it is shown first.
		ImageIO.write(new BufferedImage(6000, 6000, BufferedImage.TYPE_BYTE_GRAY), "jpg", large);
		pick(ui, large);
		pick(ui, picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.jpg"), Color.RED));
		ImageView small = (ImageView) view(ui.tieziManager.mImgContentList.get(1), "iv_img");
		Drawable placeholder = small.getDrawable();
		waitFor("small one shown", () -> small.getDrawable() != placeholder);
		view(ui, "tv_fabiao").performClick();
		// Publishing while an image is not fully shown is refused with a popup, not sent.
		assertEquals("[图片显示完全后,请再次发表]", popupTexts().toString());

		// closed while the large one is still compressing: nothing fails when it ends
		List<Throwable> failed = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Background failures are caught with a default handler, which the finally block restores.
		// This way an exception thrown after the screen is destroyed shows up as a test failure.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			composer.pause().stop().destroy();
			File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "find_upload");
			// Both compressions must still finish into find_upload after the screen is gone. The
			// 500 ms of wall-clock time afterwards gives any late failure time to be reported.
			waitFor("both compressed", () -> out.list().length == 2);
			long quiet = System.currentTimeMillis() + 500;
			waitFor("quiet", () -> System.currentTimeMillis() > quiet);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", failed.toString());
	}

	@Test
	public void emptyTextIsRefusedWithTheCodesMessage() {
		logIn("lisi");
		FindFaTieUI ui = openComposer().get();
		// The body is only spaces, so it counts as empty. The screen shows the toast, starts
		// nothing and stays open.
		type(ui, "只有标题", "  ");
		view(ui, "tv_fabiao").performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ui).getNextStartedActivity());
		assertFalse(ui.isFinishing());
	}

	@Test
	public void sixImagesAtMost() throws Exception {
		logIn("lisi");
		FindFaTieUI ui = openComposer().get();
		for (int i = 1; i <= 6; i++) {
			addFromGallery(ui, i);
		}
		// Drains the started-activity queue left by the six picks, so the next check sees only
		// what the seventh tap starts.
		while (shadowOf(ui).getNextStartedActivity() != null) {
			// the pickers already answered
		}
		view(ui, "tv_img").performClick();
		assertNull(shadowOf(ui).getNextStartedActivity());
		// The seventh tap opens no picker, shows the limit popup and leaves six images.
		assertEquals("[图片最多不能超过6张]", popupTexts().toString());
		assertEquals(6, ui.tieziManager.mImgContentList.size());
	}

	@Test
	public void aMutedMemberIsStoppedWithTheServersMessage() throws Exception {
		// wangwu, an admin of 西甲, mutes lisi there from the management page of lisi's post 2011
		String admin = server.issueToken("wangwu");
		// wangwu's own token is used for the management call, which the following comment
		// describes as muting lisi in 西甲.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/info/sns/doMgr.do?type=2&msgId=2011&sid=" + admin).openConnection();
		assertEquals(200, c.getResponseCode());
		logIn("lisi");
		FindFaTieUI ui = openComposer().get();
		type(ui, "新帖", "内容");
		// no club yet: publishing asks for one, then publishes in it
		view(ui, "tv_fabiao").performClick();
		// the button takes taps again after 3 s; the chosen club's answer taps it again
		later(3000);
		chooseClub(ui, 12);
		// The refusal shows the server's message. Two seconds on the screen is still open, and the
		// post does not appear first in the home feed.
		waitFor("refusal", () -> popupTexts().contains("您在本吧已被禁言"));
		later(2000);
		assertFalse(ui.isFinishing());
		assertFalse("新帖".equals(firstOf(launcher()).title));
	}

	@Test
	public void aDraftIsKeptAndOfferedAgain() {
		logIn("lisi");
		ActivityController<FindFaTieUI> first = openComposer();
		type(first.get(), "草稿标题", "草稿内容");
		// Cancelling with text and closing the screen saves a draft and says so in a toast.
		view(first.get(), "tv_quxiao").performClick();
		first.pause().stop().destroy();
		assertEquals("已保存草稿", ShadowToast.getTextOfLatestToast());

		FindFaTieUI again = openComposer().get();
		later(300);
		// A new composer offers the draft after its delay. tv_right, "继续编辑", puts back the title
		// and body.
		assertEquals("[您有未发表的帖子,是否继续编辑, 清空草稿, 继续编辑]", popupTexts().toString());
		view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "tv_right").performClick();
		assertEquals("草稿标题", ((EditText) view(again, "et_title")).getText().toString());
		assertEquals("草稿内容", ((EditText) view(again, "et_content_default")).getText().toString());
	}

	/** Opens a composer and takes up its draft through the prompt's "继续编辑". */
	private static ActivityController<FindFaTieUI> resumeDraft() {
		// Opens a composer, lets its delayed draft prompt appear, and taps "继续编辑".
		ActivityController<FindFaTieUI> c = openComposer();
		later(300);
		view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "tv_right").performClick();
		return c;
	}

	@Test
	public void aResumedDraftKeepsItsImageAndTextsWhenSavedAgain() throws Exception {
		logIn("lisi");
		ActivityController<FindFaTieUI> first = openComposer();
		type(first.get(), "草稿标题", "第一段");
		addFromGallery(first.get(), 1);
		List<EditText> edits = first.get().tieziManager.mEditTexts;
		// The image splits the body. The EditText after the image, the last one, gets the second
		// paragraph.
		edits.get(edits.size() - 1).setText("第二段");
		first.pause().stop().destroy();

		// taken up and closed again at once, before the screen recounts its rows
		resumeDraft().pause().stop().destroy();

		FindFaTieUI third = resumeDraft().get();
		// The third opening still has one image, the first paragraph at index 1 and the second
		// paragraph last.
		assertEquals(1, third.tieziManager.mImgContentList.size());
		edits = third.tieziManager.mEditTexts;
		assertEquals("第一段", edits.get(1).getText().toString());
		assertEquals("第二段", edits.get(edits.size() - 1).getText().toString());
	}
}
