/*
 * Drives the login and identity-verification screens through the home screen's compose button,
 * which opens a different screen for each member state. When logged out it opens the login screen,
 * when logged in but not verified the verification screen, and once verified the composer.
 * tapCompose is the one way in, and typeLogin and fillVerify build on it to fill a form. Each test
 * then checks the server's answer through the shared state in UserTool and AppData. The tests that
 * start logged in call logIn before launching the home screen.
 */
package com.cysabex.widget.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.acpbase.common.domain.AppData;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.cysabex.widget.AppTestBase;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;
import com.cysabex.widget.find.ui.activity.user.FindUserVerifyUserUI;
import com.cysabex.widget.find.ui.control.content.FindHomeTuiJianModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the app's own login screen, verifying identity, and what login opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/** Taps the compose button and starts the screen it asks for. */
	private static <T extends Activity> T tapCompose(FindHomeUI home, Class<T> expected) {
		home.findViewById(UiTool.getResId("id", "tv_fatie")).performClick();
		// Reads the intent the click queued on the home screen's shadow. If the click started
		// nothing this is null, and the next line fails with a NullPointerException instead of an
		// assertion.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume with the intent it was
		// started with, so it reads the same extras a real start delivers.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Depth-first search that returns true when any FindHomeTuiJianModule in the tree has its own
	 * visibility set to VISIBLE. Only the module's own flag is read, not its ancestors', so a
	 * module inside a hidden parent still counts as shown.
	 */
	private static boolean showsModule(View view) {
		if (view instanceof FindHomeTuiJianModule) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsModule(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the button's enabling rule along the way. It is disabled with both fields empty,
	 * still disabled with only the account, and enabled once the password is typed too. Returns
	 * right after the click, so callers wait for the answer themselves.
	 */
	private static FindLoginUI typeLogin(FindHomeUI home, String account, String password) {
		FindLoginUI login = tapCompose(home, FindLoginUI.class);
		TextView button = (TextView) view(login, "tvLogin");
		assertFalse(button.isEnabled());
		((EditText) view(login, "etUserName")).setText(account);
		assertFalse(button.isEnabled());
		((EditText) view(login, "etPwd")).setText(password);
		assertTrue(button.isEnabled());
		button.performClick();
		return login;
	}

	@Test
	public void logInShowsTheRecommendationModule() {
		FindHomeUI home = launcher();
		// Before login the home screen shows no recommendation module.
		assertFalse(showsModule(home.getWindow().getDecorView()));
		FindLoginUI login = typeLogin(home, "zhangsan", "123456");
		waitFor("login", UserTool::isLogin);
		assertEquals(1001L, AppData.userData.getMemberId());
		assertTrue(login.isFinishing());
		// Logging in alone does not verify identity, so isAuthen stays false.
		assertFalse(UserTool.isAuthen());
		// The module only appears some time after login, hence a wait here rather than a direct
		// assertion.
		waitFor("recommendation module", () -> showsModule(home.getWindow().getDecorView()));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		FindLoginUI login = typeLogin(launcher(), "zhangsan", "654321");
		TextView button = (TextView) view(login, "tvLogin");
		// The button's text going back to its idle label marks that the answer came back. The
		// refusal leaves the button enabled and the login screen open.
		waitFor("answer", () -> "登录".contentEquals(button.getText()));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());
		assertFalse(UserTool.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void doneOnTheKeyboardLogsInOnlyWhenLoginTakesTaps() {
		FindLoginUI login = tapCompose(launcher(), FindLoginUI.class);
		TextView button = (TextView) view(login, "tvLogin");
		EditText password = (EditText) view(login, "etPwd");
		// With both fields empty, the Done action leaves the label as it was, so no login was
		// started.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("登录", button.getText().toString());
		((EditText) view(login, "etUserName")).setText("zhangsan");
		password.setText("123456");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// With both fields filled, Done starts the login at once: the in-progress label is already
		// set before any wait.
		assertEquals("登录中...", button.getText().toString());
		waitFor("login", UserTool::isLogin);
	}

	/** A finger's tap: a view that is not clickable takes none. */
	private static void tap(View v) {
		// Sends a real down and up pair at (1, 1), ten milliseconds apart, instead of calling
		// performClick. The view's own touch handling then decides whether a click happens, so a
		// view that is not clickable, or is disabled, never reaches its listener.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click that an up event triggers is posted to the main looper and runs only when the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void commitTakesTapsOnlyOnceEveryFieldIsFilled() {
		logIn("zhangsan");
		FindHomeUI home = launcher();
		FindUserVerifyUserUI empty = tapCompose(home, FindUserVerifyUserUI.class);
		// Tapping commit on an empty form starts nothing: the button stays enabled and the loading
		// indicator stays GONE.
		tap(view(empty, "find_verify_commitinfo"));
		assertTrue(view(empty, "find_verify_commitinfo").isEnabled());
		assertEquals(View.GONE, view(empty, "pb_loading").getVisibility());

		// A second verification screen is opened for the real attempt, leaving the empty one as it
		// was.
		FindUserVerifyUserUI verify = fillVerify(home);
		((EditText) view(verify, "find_verify_checkCode")).setText(server.verifyCode("13800000001"));
		tap(view(verify, "find_verify_commitinfo"));
		waitFor("verified", UserTool::isAuthen);
	}

	/**
	 * Opens the verification screen, types a name and an id number, and asks for a code. Returns
	 * once the test server holds a code for the mobile number the tests use, which callers read
	 * back and type in.
	 */
	private FindUserVerifyUserUI fillVerify(FindHomeUI home) {
		FindUserVerifyUserUI verify = tapCompose(home, FindUserVerifyUserUI.class);
		((EditText) view(verify, "find_verify_name")).setText("张三");
		((EditText) view(verify, "find_verify_idNumber")).setText("110101199003071234");
		view(verify, "find_verify_send_checkCode").performClick();
		waitFor("code sent", () -> server.verifyCode("13800000001") != null);
		return verify;
	}

	@Test
	public void verifyIdentityWithTheIssuedCode() {
		logIn("zhangsan");
		FindHomeUI home = launcher();
		FindUserVerifyUserUI verify = fillVerify(home);
		((EditText) view(verify, "find_verify_checkCode")).setText(server.verifyCode("13800000001"));
		view(verify, "find_verify_commitinfo").performClick();
		waitFor("verified", UserTool::isAuthen);
		// Verification stores the mobile number in the user data, and the first H5 request
		// AicaiClient records has type identitySuccess.
		assertEquals("13800000001", AppData.userData.getMobile());
		assertEquals("identitySuccess", AicaiClient.S_openH5Requests.get(0).type);
		// once verified, the compose button opens the composer
		tapCompose(home, FindFaTieUI.class);
	}

	@Test
	public void wrongCodeIsRefused() {
		logIn("zhangsan");
		FindUserVerifyUserUI verify = fillVerify(launcher());
		// Picks a code that cannot match: if the issued code is 000000 the test types 111111,
		// otherwise it types 000000.
		String wrong = "000000".equals(server.verifyCode("13800000001")) ? "111111" : "000000";
		((EditText) view(verify, "find_verify_checkCode")).setText(wrong);
		view(verify, "find_verify_commitinfo").performClick();
		// The commit button turning enabled again marks the refusal. No H5 page is requested and
		// the toast mentions the code.
		waitFor("refusal", () -> view(verify, "find_verify_commitinfo").isEnabled());
		assertFalse(UserTool.isAuthen());
		assertTrue(AicaiClient.S_openH5Requests.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码"));
	}
}
