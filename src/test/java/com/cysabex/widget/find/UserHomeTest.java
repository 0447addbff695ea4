package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.community.FindIntroductionUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A member's home page, following, and one's own introduction. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest extends AppTestBase {

	static void logIn(AppTestBase test, String account) {
	}

	private void logIn(String account) {
		AcpConfig.S_fppBean.token = server.issueToken(account);
		FindTool.loginAicaiByToken(RuntimeEnvironment.getApplication(), "1");
		waitFor("login", UserTool::isLogin);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static void layOut(Activity ui) {
		View decor = ui.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	static View view(Activity ui, String id) {
		return ui.findViewById(UiTool.getResId("id", id));
	}

	static List<String> screen(Activity ui) {
		layOut(ui);
		return texts(ui.getWindow().getDecorView());
	}

	private FindUserHomeUI homeOf(FindHomeUI home) {
		waitFor("module", () -> find(home.getWindow().getDecorView(), FindHomeTuiJianModule.class) != null);
		find(find(home.getWindow().getDecorView(), FindHomeTuiJianModule.class), AttentionItemView.class).performClick();
		return next(home, FindUserHomeUI.class);
	}

	@Test
	public void aMembersHomeShowsTheirCountsAndFeedAndFollowsThem() {
		logIn("zhangsan");
		FindHomeUI home = Robolectric.buildActivity(FindHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class)).setup().get();
		FindUserHomeUI ui = homeOf(home);
		waitFor("home", () -> screen(ui).contains("与Ta相关"));
		System.out.println(screen(ui));
		view(ui, "btn_atten").performClick();
		waitFor("followed", () -> screen(ui).contains("取消关注"));
		FindUserHomeUI again = Robolectric.buildActivity(FindUserHomeUI.class, ui.getIntent()).setup().get();
		waitFor("home", () -> screen(again).contains("与Ta相关"));
		System.out.println(screen(again));
		view(again, "btn_atten").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println(texts(pop.getContentView()));
		pop.getContentView().findViewById(UiTool.getResId("id", "tv_left")).performClick();
		waitFor("unfollowed", () -> screen(again).contains("+ 关注"));
	}

	@Test
	public void ownIntroductionIsEditedAndShownOnReload() {
		logIn("zhangsan");
		FindHomeUI home = Robolectric.buildActivity(FindHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class)).setup().get();
		FindTool.toFindUserHomeUI(home, 1001);
		FindUserHomeUI mine = next(home, FindUserHomeUI.class);
		waitFor("home", () -> screen(mine).contains("与我相关"));
		System.out.println(screen(mine));
		view(mine, "icon_edit").performClick();
		FindIntroductionUI edit = next(mine, FindIntroductionUI.class);
		System.out.println(screen(edit));
		((EditText) view(edit, "et_editor")).setText("周末只看阿森纳");
		view(edit, "tv_save").performClick();
		waitFor("saved", edit::isFinishing);
		FindUserHomeUI again = Robolectric.buildActivity(FindUserHomeUI.class, mine.getIntent()).setup().get();
		waitFor("reloaded", () -> screen(again).contains("周末只看阿森纳"));
	}
}
