package com.cysabex.widget;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.cysabex.widget.matchdetail.ui.MatchDetailUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's second start command: MatchDetailUI under Robolectric as the host starts it, for
 * the running match 880001 of the data file against the replacement server, printing what the
 * screen shows. Not part of the test suite (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
public class MatchStart extends AppTestBase {

	@Test
	public void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailUI.class);
		intent.putExtra("betId", 880001L);
		intent.putExtra("matchType", 1);
		ActivityController<MatchDetailUI> controller = Robolectric.buildActivity(MatchDetailUI.class, intent).setup();
		MatchDetailUI ui = controller.get();
		View root = ui.getWindow().getDecorView();
		waitFor("the match", () -> {
			root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 1600);
			return texts(root).contains("比赛开始，阿森纳开球。");
		});
		System.out.println("MatchDetailUI shows, against " + server.baseUrl() + ":");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// closing the screen stops its refresh timers
		controller.pause().stop().destroy();
	}
}
