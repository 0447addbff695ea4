/*
 * Starts the launcher activity under Robolectric, with or without a tabIndex extra, and checks
 * which pager page it shows. It also checks the three tab titles, the local broadcast that
 * switches pages and the bottom tab that calls the host bridge. Views are looked up by resource
 * name through UiTool.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.acpbase.common.util.UiTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.ui.activity.FindHomeUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: its three pages, the tabIndex extra and the bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class FindHomeUITest extends AppTestBase {

	private FindHomeUI start(String tabIndex) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class);
		// Leaving the extra out is a separate case from passing a bad value.
		if (tabIndex != null) {
			intent.putExtra("tabIndex", tabIndex);
		}
		return Robolectric.buildActivity(FindHomeUI.class, intent).setup().get();
	}

	private static ViewPager pager(FindHomeUI ui) {
		return (ViewPager) ui.findViewById(UiTool.getResId("id", "lvp_container"));
	}

	@Test
	public void launcherShowsThreeTabTitles() {
		FindHomeUI ui = start(null);
		assertTrue(texts(ui.findViewById(UiTool.getResId("id", "vp_indicator")))
				.containsAll(java.util.Arrays.asList("关注", "热点", "聊吧")));
		assertEquals(0, pager(ui).getCurrentItem());
	}

	@Test
	public void tabIndexChoosesPageAndBadIndexKeepsFirst() {
		// An index out of range (7) or not a number (x) leaves the pager on page 0.
		assertEquals(2, pager(start("2")).getCurrentItem());
		assertEquals(0, pager(start("7")).getCurrentItem());
		assertEquals(0, pager(start("x")).getCurrentItem());
	}

	@Test
	public void broadcastChangesPage() {
		FindHomeUI ui = start(null);
		// LocalBroadcastManager delivers on the main looper after this call returns, hence the
		// wait below.
		android.support.v4.content.LocalBroadcastManager.getInstance(ui).sendBroadcast(
				new Intent("find_container_fragment_change").putExtra("index", 1));
		waitFor("page 2", () -> pager(ui).getCurrentItem() == 1);
	}

	@Test
	public void bottomTabReachesHostBridge() {
		FindHomeUI ui = start(null);
		ui.findViewById(UiTool.getResId("id", "tvBottomTab2")).performClick();
		// The request list is static, so the count of 1 relies on it being empty when this test
		// starts.
		assertEquals(1, AicaiClient.S_openH5Requests.size());
		assertEquals("viewChange", AicaiClient.S_openH5Requests.get(0).type);
		assertEquals("match", AicaiClient.S_openH5Requests.get(0).name);
	}
}
