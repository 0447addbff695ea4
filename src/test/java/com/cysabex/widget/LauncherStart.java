package com.cysabex.widget;

import android.content.Intent;
import android.view.View;

import com.cysabex.widget.find.ui.activity.FindHomeUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the launcher FindHomeUI under Robolectric against the replacement
 * server, printing what the screen shows. Not part of the test suite (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart extends AppTestBase {

	@Test
	public void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class);
		FindHomeUI ui = Robolectric.buildActivity(FindHomeUI.class, intent).setup().get();
		View root = ui.getWindow().getDecorView();
		waitFor("the feeds", () -> texts(root).contains("全部聊吧"));
		System.out.println("FindHomeUI shows, against " + server.baseUrl() + ":");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
	}
}
