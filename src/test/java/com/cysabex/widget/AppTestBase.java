package com.cysabex.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.aicai.yingqiu.plugins.FindPluginParamBean;
import com.cysabex.stub.FindStubServer;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.FindHomeUI;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindContentFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindHomeFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Starts the replacement server for each test and points the app's settings at it, as the host
 * would; the screens are then started the way Android starts them.
 */
public abstract class AppTestBase {

	protected FindStubServer server;

	/**
	 * The server's address, set once before any screen starts, as the host sets it before the
	 * module starts: FindUrlTool builds its web pages' addresses from it when that class loads, so
	 * every test's server listens on this one port.
	 */
	private static final int PORT = freePort();

	static {
		AcpConfig.S_urlAicai = "http://127.0.0.1:" + PORT;
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void startServer() {
		server = FindStubServer.start(PORT);
		AcpConfig.S_serverScoreURL = server.baseUrl();
		AcpConfig.S_urlAicai = server.baseUrl();
		AcpConfig.S_fppBean = new FindPluginParamBean();
		AcpConfig.S_fppBean.apiHost = server.baseUrl();
		AppData.userData = null;
		AicaiClient.S_openH5Requests.clear();
		AicaiClient.S_hostUiRequests.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the launcher as Android starts it. */
	protected static FindHomeUI launcher() {
		return Robolectric.buildActivity(FindHomeUI.class,
				new Intent(RuntimeEnvironment.getApplication(), FindHomeUI.class)).setup().get();
	}

	/** The launcher's home feed (FindHomeFragment's list), once its first page of 20 rows is in. */
	protected static BaseFindContentFragment homeFeed(FindHomeUI launcher) {
		for (android.support.v4.app.Fragment f : launcher.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindHomeFragment) {
				BaseFindContentFragment feed = ((FindHomeFragment) f).findContentFragment;
				waitFor("home feed", () -> feed.contentList.size() == 20);
				return feed;
			}
		}
		throw new AssertionError("no home feed");
	}

	/** The view with that id name under root. */
	protected static View view(View root, String id) {
		return root.findViewById(UiTool.getResId("id", id));
	}

	protected static View view(Activity activity, String id) {
		return view(activity.getWindow().getDecorView(), id);
	}

	/** Logs in as the host does, with a token the sign-in stand-in issued; returns the token. */
	protected String logIn(String account) {
		AppData.userData = null;
		String token = server.issueToken(account);
		AcpConfig.S_fppBean.token = token;
		FindTool.loginAicaiByToken(RuntimeEnvironment.getApplication(), "1");
		waitFor("login", UserTool::isLogin);
		return token;
	}

	/** Runs the main looper until the condition holds; answers arrive from the network threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Every visible text under the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A server that gives one fixed answer to every call, for the client-side rules. */
	protected static HttpServer answering(String body) throws Exception {
		return serving(uri -> body);
	}

	/** A server whose answer to each call is computed from the call's address; the app is pointed at it. */
	protected static HttpServer serving(Function<String, String> answer) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = answer.apply(exchange.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
		AcpConfig.S_serverScoreURL = "http://127.0.0.1:" + http.getAddress().getPort();
		return http;
	}
}
