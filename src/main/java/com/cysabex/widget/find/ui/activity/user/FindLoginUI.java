/*
 * Login screen with an account field and a password field, plus a login button that only accepts
 * taps when both trimmed inputs pass StringTool.isNotNull. Tapping it sets the button to a busy
 * label, disables it and posts the account and password as JSON to the login URL through
 * NetConnect. LoginHandler receives the reply. On success it stores the returned token in the
 * shared AcpConfig.S_fppBean, calls FindTool.loginAicaiByToken and closes the screen. Otherwise it
 * toasts the server's error message. Text watchers show or hide each field's clear button, and an
 * eye control toggles whether the password is masked.
 */
package com.cysabex.widget.find.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.find.domain.user.UserLoginBeen;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.sign.RsaUtils;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.aicai.yingqiu.plugins.FindPluginParamBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FindLoginUI extends BaseUI {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_login_activity"));
		initLoginView();
		setClickListener();
	}

	private View tvDelName, tvDelPwd, ivBack, viewPwd, tvYanjing;
	private TextView tvLogin;
	private EditText etUserName, etPwd;

	private void initLoginView() {
		tvDelName = findViewById(UiTool.getResId("id", "tvDelName"));
		tvDelPwd = findViewById(UiTool.getResId("id", "tvDelPwd"));
		ivBack = findViewById(UiTool.getResId("id", "ivBack"));
		viewPwd = findViewById(UiTool.getResId("id", "viewPwd"));
		tvLogin = ((TextView) findViewById(UiTool.getResId("id", "tvLogin")));
		tvYanjing = findViewById(UiTool.getResId("id", "tvYanjing"));
		etUserName = (EditText) findViewById(UiTool.getResId("id", "etUserName"));
		etPwd = (EditText) findViewById(UiTool.getResId("id", "etPwd"));

		// Starts in the same dimmed, disabled state that changeBtnByInput uses when a field is
		// empty.
		tvLogin.setAlpha(0.3f);
		tvLogin.setEnabled(false);
	}

	private void setClickListener() {
		// Created before the listeners because the login click hands this handler to NetParam to
		// receive the response.
		mLoginHandler = new LoginHandler(this);
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvLogin.setText("登录中...");
				// Disabling the button blocks a second submit, and also stops the editor action
				// below, which checks isEnabled, from posting again while a request is pending.
				tvLogin.setEnabled(false);

				final String userName = etUserName.getText().toString().trim();
				final String userPaswd = etPwd.getText().toString().trim();

				String url = FindUrlTool.getLoginUrl();
				final String s = RsaUtils.RsaYingQiuPublicKey;
				JSONObject jo = new JSONObject();
				jo.put("account", userName);
				jo.put("password", userPaswd);

				// The body is a single JSON object, e.g. {"account":"bob","password":"x1"}, built
				// from the trimmed field values.
				String postCon = jo.toJSONString();
				NetParam netParam = new NetParam(FindLoginUI.this, url, postCon, null,
						mLoginHandler, 0, NetParam.TYPE_JSON);
				NetConnect netConnect = new NetConnect();
				netConnect.addNet(netParam);
			}
		});
		tvDelPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvDelPwd.setVisibility(View.INVISIBLE);
				etPwd.setText("");
			}
		});
		etPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible whenever the field holds at least one character,
				// including spaces that trimming would ignore.
				if (s.length() >= 1) {
					tvDelPwd.setVisibility(View.VISIBLE);
				} else {
					tvDelPwd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-runs the enable check, so clearing a field dims the button again.
				changeBtnByInput();
				etPwd.setSelection(etPwd.getText().length());// 将光标移到输入末尾
			}
		});
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action, such as Done on the keyboard, runs the same path as tapping
				// Login, while Login takes taps (both fields filled, no login pending); returning
				// false leaves the action unconsumed so default handling still happens.
				if (tvLogin.isEnabled()) {
					tvLogin.performClick();
				}
				return false;
			}
		});
		tvDelName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvDelName.setVisibility(View.INVISIBLE);
				etUserName.setText("");
			}
		});
		etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 1) {
					tvDelName.setVisibility(View.VISIBLE);
				} else {
					tvDelName.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeBtnByInput();
				etUserName.setSelection(etUserName.getText().length());// 将光标移到输入末尾
			}
		});
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The password frame's background swaps between two drawables:
				// "user_login_input_corner" while the field has focus and
				// "user_login_input_corner2" after it loses focus.
				if (!hasFocus) {
					UiTool.changeBG(viewPwd,
							UiTool.getResId("drawable", "user_login_input_corner2"),
							FindLoginUI.this);
				} else {
					UiTool.changeBG(viewPwd,
							UiTool.getResId("drawable", "user_login_input_corner"),
							FindLoginUI.this);
				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(UiTool.getResId("id", "layoutYanjing"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each tap flips the flag, then updates the eye drawable and the field's
						// input type together. A true flag selects the visible-password variation,
						// and false restores masked text-password input.
						showPwd = !showPwd;
						UiTool.changeBG(tvYanjing, showPwd ? UiTool
								.getResId("drawable", "user_login_pwdshow") : UiTool
								.getResId("drawable", "user_login_hidden1"), FindLoginUI.this);
						etPwd.setInputType(showPwd ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				});
	}

	/**
	 * Starts false, matching the masked input type that the password field begins with.
	 */
	private boolean showPwd = false;

	/**
	 * 根据输入内容更新登录按钮状态
	 */
	private void changeBtnByInput() {
		// Both values are trimmed first, so a field holding only spaces counts as empty here, e.g.
		// "  " becomes "".
		if (StringTool.isNotNull(getEditUserName())
				&& StringTool.isNotNull(getEditPwd())) {
			tvLogin.setAlpha(1);
			tvLogin.setEnabled(true);
		} else {
			tvLogin.setAlpha(0.3f);
			tvLogin.setEnabled(false);
		}
	}

	private String getEditUserName() {
		return etUserName.getText().toString().trim();
	}

	private String getEditPwd() {
		return etPwd.getText().toString().trim();
	}

	private LoginHandler mLoginHandler;

	class LoginHandler extends BaseNetHandler {

		public LoginHandler(Context context) {
			super(context);
		}

		@Override
		public void handleFirst() {
		}

		@Override
		public void handleBean(int returnCode, BaseBean baseBean) {
			if (baseBean != null) {
				String respMesg = baseBean.getRespMesg();
				// The response message is parsed as JSON into UserLoginBeen; its success flag
				// decides between storing the token and showing errorMsg.
				UserLoginBeen userLoginBeen = JSON.parseObject(respMesg,UserLoginBeen.class);
				if (userLoginBeen != null) {
					if (userLoginBeen.success) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						// The shared bean is created on demand so the token can be stored even if
						// nothing set it up earlier.
						if(AcpConfig.S_fppBean == null){
							AcpConfig.S_fppBean = new FindPluginParamBean();
						}
						AcpConfig.S_fppBean.token = userLoginBeen.token;
						FindTool.loginAicaiByToken(context, "1");
						finish();
					}else{
						Toast.makeText(context, userLoginBeen.errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs after every reply, including a null bean, a parse that yields null and the
			// success path after finish(), so the button always leaves the busy state.
			tvLogin.setText("登录");
			tvLogin.setEnabled(true);
		}

		@Override
		public void handleNetError() {
			// After the base class handles the error, the button is restored so the user can try
			// again.
			super.handleNetError();
			tvLogin.setText("登录");
			tvLogin.setEnabled(true);
		}

	}

}
