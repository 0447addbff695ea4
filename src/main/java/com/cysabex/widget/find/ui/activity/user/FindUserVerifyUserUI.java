/*
 * Collects a real-name verification form (name, ID number, phone and SMS check code), requests an
 * SMS code, and submits the form as JSON through NetConnect. Each input watcher reports through
 * onTextChange or onInputError with its flag. Those methods store or clear the field value and
 * switch the commit button between a yellow clickable look and a grey non-clickable look. Two
 * BaseNetHandler subclasses parse each response into UserVerifyBeen. The code handler starts a
 * 120-second resend countdown. The commit handler copies the form into AppData.userData, opens an
 * H5 page and closes the screen a second later.
 */
package com.cysabex.widget.find.ui.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.find.domain.user.UserVerifyBeen;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.tool.TextWatcherTool;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.HostTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.aicai.yingqiu.plugins.OpenH5ParamBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 实名认证界面
 *
 */
public class FindUserVerifyUserUI extends BaseUI implements TextWatcherTool.ITextChange {

	/**
	 * These flag values match the literals 0 to 3 passed to the watchers in
	 * setEditChangedListener, so changing one means changing both.
	 */
	private static final int FLAG_VERIFY_NAME = 0;
	private static final int FLAG_VERIFY_ID_NUMBER = 1;
	private static final int FLAG_VERIFY_PHONE_NUMBER = 2;
	private static final int FLAG_VERIFY_CHECK_CODE = 3;
	//发送消息的Textview即按钮
	private TextView mTvSendCheckCode;
	private Button mBtnCommit;
	private EditText mEtVerifyName;
	private EditText mEtVerifyIdNum;
	private EditText mEtVerifyPhoneNum;
	private EditText mEtVerifyCheckCode;
	private FrameLayout mPbLoading;
	private String mName;
	private String mIDNumber;
	private String mPhoneNum;
	private String mCheckNum;
	private Handler mSendMsgTimmerHandler;
	/**
	 * Seconds left before another code can be requested; the countdown runnable decrements it once
	 * per tick.
	 */
	private int sendMsgTimmer;
	private NetConnect mNetConnect;
	private SendCheckCodeHandler mSendCheckCodeHandler;
	
	/**
	 * A boxed Boolean that getPhoneNumber must set before initView and setEditChangedListener read
	 * it, because unboxing null would throw.
	 */
	private Boolean mHasPhoneNumber;
	private String mShowPhonwNum;
	private CommitVerifyHandler mCommitVerifyHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_user_verify_ui"));
		// Runs before initView because initView uses mHasPhoneNumber and mShowPhonwNum to prefill
		// and lock the phone field.
		getPhoneNumber();
		initView();
		// 初始化handler
		intHandler();
		// 设置输入监听事件
		setEditChangedListener();
		// 设置点击事件
		setOnclickEvent();
	}
	
	
	/**
	 * 初始化handler对象
	 */
	private void intHandler() {
		mSendMsgTimmerHandler = new Handler();
		mNetConnect = new NetConnect();
		mSendCheckCodeHandler = new SendCheckCodeHandler(super.context);
		mCommitVerifyHandler = new CommitVerifyHandler(context);
	}

	/**
	 * 设置点击事件
	 */
	private void setOnclickEvent() {
		//验证码按钮
		mTvSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPbLoading.setVisibility(View.VISIBLE);
				// Stays disabled until a handler re-enables it, either when the countdown ends or
				// when the request fails.
				mTvSendCheckCode.setEnabled(false);
				//判断是否有电话号码的URL
				String url;
				if(mHasPhoneNumber){
					url=FindUrlTool.SendVerifyMessageHasPhoneUrl();
				}else {	
					url=FindUrlTool.SendVerifyMessageHasNotPhoneUrl();
				}
				JSONObject jo = new JSONObject();
				// With a stored phone, mPhoneNum still holds the number read from AppData, because
				// the phone watcher is never attached in that case.
				jo.put("phone", mPhoneNum);
				String postParams = jo.toString();
				NetParam netParam = new NetParam(FindUserVerifyUserUI.this, url, postParams, null, mSendCheckCodeHandler, 0, NetParam.TYPE_JSON);
				mNetConnect.addNet(netParam);
			}
		});
		
		//提交认证按钮
		mBtnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPbLoading.setVisibility(View.VISIBLE);
				// Uses setEnabled rather than setClickable, so each CommitVerifyHandler path
				// except success turns it back on.
				mBtnCommit.setEnabled(false);
				String url = FindUrlTool.commitVerifyInfoUrl();
				JSONObject jo=new JSONObject();
				jo.put("realName", mName);
				jo.put("idCard", mIDNumber);
				jo.put("phone", mPhoneNum);
				jo.put("verifyCode", mCheckNum);
				NetParam netParam = new NetParam(FindUserVerifyUserUI.this, url, jo.toJSONString(), null, mCommitVerifyHandler, 0, NetParam.TYPE_JSON);
				mNetConnect.addNet(netParam);
			}
		});
		// setOnClickListener makes the button clickable again; it takes taps only once onTextChange
		// finds every field filled.
		mBtnCommit.setClickable(false);
	}
	
	/**
	 * 设置输入事件监听
	 */
	private void setEditChangedListener() {
		//姓名
		mEtVerifyName.addTextChangedListener(new TextWatcherTool.VerifyNameWatcher(mEtVerifyName, null, 0, this));
		//身份证号码
		mEtVerifyIdNum.addTextChangedListener(new TextWatcherTool.VerifyIDWatcher(mEtVerifyIdNum, null, 1, this));
		//如果没有号码
		if (!mHasPhoneNumber) {
			//手机号码
			mEtVerifyPhoneNum.addTextChangedListener(new TextWatcherTool.VerifyPhoneWatcher(mEtVerifyPhoneNum, null, 2, this));
		}
		//验证码
		mEtVerifyCheckCode.addTextChangedListener(new TextWatcherTool.VerifyCheckCodeWatcher(mEtVerifyCheckCode, null, 3, this));
	}

	/**
	 * 按id获取对象
	 */
	private void initView() {
		mEtVerifyName = (EditText)findViewById(UiTool.getResId("id", "find_verify_name"));
		mEtVerifyIdNum = (EditText)findViewById(UiTool.getResId("id", "find_verify_idNumber"));
		mEtVerifyPhoneNum = (EditText)findViewById(UiTool.getResId("id", "find_verify_phoneNum"));
		mEtVerifyCheckCode = (EditText)findViewById(UiTool.getResId("id", "find_verify_checkCode"));
		mTvSendCheckCode = (TextView)findViewById(UiTool.getResId("id", "find_verify_send_checkCode"));
		mBtnCommit = (Button)findViewById(UiTool.getResId("id", "find_verify_commitinfo"));
		mPbLoading = (FrameLayout)findViewById(UiTool.getResId("id", "pb_loading"));
		// A known phone is shown masked and locked; otherwise the user types it and the phone
		// watcher supplies mPhoneNum.
		if (mHasPhoneNumber) {
			mEtVerifyPhoneNum.setText(mShowPhonwNum+"");
			mEtVerifyPhoneNum.setEnabled(false);
		}else {
			mEtVerifyPhoneNum.setEnabled(true);
		}
		// 设置提交按钮的默认背景，字体颜色，点击事件
		mBtnCommit.setBackgroundColor(Color.parseColor("#dddddd"));
		mBtnCommit.setTextColor(Color.parseColor("#ffffff"));
		mBtnCommit.setClickable(false);

		if (mHasPhoneNumber) {
			// 设置手机号的颜色
			mEtVerifyPhoneNum.setTextColor(Color.parseColor("#999999"));
		}
		
		// 处理标题的返回按钮
		findViewById(UiTool.getResId("id", "user_verify_back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取手机号码
	 */
	public void getPhoneNumber() {
		if (AppData.userData!=null) {
			try{
				
				mPhoneNum = AppData.userData.getMobile();
				// Shows the first seven characters followed by four asterisks, so an 11-digit
				// mobile number is displayed as its first seven digits and ****. An exception here
				// is only logged, and mPhoneNum keeps the value already assigned.
				mShowPhonwNum = mPhoneNum.substring(0,7)+"****";
			}catch(Exception e){
				DebugLog.logInfo("实名认证读取手机号出现问题");
			}
		}
		// This decides the send-code URL, whether the phone field is editable, and whether a phone
		// watcher exists.
		if (StringTool.isNotNull(mPhoneNum)) {
			mHasPhoneNumber = true;
		}else {
			mHasPhoneNumber = false;
		}
	}

	@Override
	public void onTextChange(int flag, String afterString) {
		// Stores the text under the field named by the watcher's flag; unknown flags store nothing
		// but still run the check below.
		switch (flag) {
		case FLAG_VERIFY_NAME:
			mName = afterString;
			break;
		case FLAG_VERIFY_ID_NUMBER:
			mIDNumber = afterString;
			break;
		case FLAG_VERIFY_PHONE_NUMBER:
			mPhoneNum = afterString;
			break;
		case FLAG_VERIFY_CHECK_CODE:
			mCheckNum = afterString;
			break;
		default:
			break;
		}
		// 如果姓名、身份证号、手机号、验证码信息都输入正确，则提交按钮修改为可以提交的状态
		if (StringTool.isNotNull(mName) && StringTool.isNotNull(mIDNumber) && StringTool.isNotNull(mPhoneNum) && StringTool.isNotNull(mCheckNum)) {
			// Enables the button only once all four values are non-empty. This method never
			// disables it; onInputError does that.
			mBtnCommit.setBackgroundColor(Color.parseColor("#f4d145"));
			mBtnCommit.setTextColor(Color.parseColor("#333333"));
			mBtnCommit.setClickable(true);
		}
	}

	@Override
	public void onInputError(int flag, String error) {
		// Clears the invalid field so that a later onTextChange from another field cannot
		// re-enable the button until this one is valid again.
		switch (flag) {
		case FLAG_VERIFY_NAME:
			mName = "";
			break;
		case FLAG_VERIFY_ID_NUMBER:
			mIDNumber = "";
			break;
		case FLAG_VERIFY_PHONE_NUMBER:
			mPhoneNum = "";
			break;
		case FLAG_VERIFY_CHECK_CODE:
			mCheckNum = "";
			break;
		default:
			break;
		}
		// 有一项不正确时, 提交按钮回到不可提交的状态
		mBtnCommit.setBackgroundColor(Color.parseColor("#dddddd"));
		mBtnCommit.setTextColor(Color.parseColor("#ffffff"));
		mBtnCommit.setClickable(false);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * 点击发送验证码接收信息的handle
	 *
	 */
	private class SendCheckCodeHandler extends BaseNetHandler {

		public SendCheckCodeHandler(Context context) {
			super(context);
		}

		@Override
		public void handleFirst() {
		}
		
		@Override
		public void handleBean(int returnCode, BaseBean baseBean) {
			// Hides the loading overlay before parsing. If baseBean or the parsed bean is null,
			// the send button stays disabled.
			mPbLoading.setVisibility(View.GONE);
			if (baseBean!=null) {
				String respMesg = baseBean.getRespMesg();
				
				// The response message is JSON holding at least success and errorMsg.
				UserVerifyBeen userVerifyBeen = JSON.parseObject(respMesg, UserVerifyBeen.class);
				if (userVerifyBeen!=null) {
					if (userVerifyBeen.success) {
						// Starts at 120. The runnable is posted at once, so the first tick shows
						// 120 immediately and the button unlocks on the tick that sees 0, about
						// 120 seconds later.
						sendMsgTimmer=120;
						mSendMsgTimmerHandler.post(new Runnable() {

							@Override
							public void run() {
								if (sendMsgTimmer<=0) {
									mSendMsgTimmerHandler.removeCallbacks(this);
									mTvSendCheckCode.setEnabled(true);
									mTvSendCheckCode.setTextColor(Color.parseColor("#f39700"));
									mTvSendCheckCode.setText("发送验证码");
								}else {
									// Reschedules itself every 1000 ms while time remains; the
									// tick that sees 0 or less does not repost, so the loop stops.
									mSendMsgTimmerHandler.postDelayed(this, 1000);
									SpannableStringBuilder builder = new SpannableStringBuilder(sendMsgTimmer+"后重发");
									ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#14ba33"));
									// Colours only the digits: for 120 the span covers characters
									// 0 to 3, leaving the suffix in the grey text colour.
									builder.setSpan(redSpan, 0, (sendMsgTimmer+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									mTvSendCheckCode.setTextColor(Color.parseColor("#999999"));
									mTvSendCheckCode.setText(builder);
								}
								// Runs on every tick, including the final one, so the counter ends
								// at -1.
								sendMsgTimmer--;
							}
						});
						
					}else {
						// On server refusal the button resets at once and shows the server's error
						// message.
						mTvSendCheckCode.setText("发送验证码");
						mTvSendCheckCode.setEnabled(true);
						mTvSendCheckCode.setTextColor(Color.parseColor("#f39700"));
						Toast.makeText(context, userVerifyBeen.errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}

		@Override
		public void handleNetError() {
			mPbLoading.setVisibility(View.GONE);
			// Resets the send button after the base class's own network-error handling.
			super.handleNetError();
			mTvSendCheckCode.setText("发送验证码");
			mTvSendCheckCode.setEnabled(true);
			mTvSendCheckCode.setTextColor(Color.parseColor("#f39700"));
		}
		
	}
	
	/**
	 * 实名认证的handle
	 *
	 */
	private class CommitVerifyHandler extends BaseNetHandler{

		public CommitVerifyHandler(Context context) {
			super(context);
		}

		@Override
		public void handleFirst() {
			
		}

		@Override
		public void handleBean(int returnCode, BaseBean baseBean) {
			mPbLoading.setVisibility(View.GONE);
			if (baseBean!=null) {
				String respMesg = baseBean.getRespMesg();
				UserVerifyBeen userVerifyBeen = JSON.parseObject(respMesg, UserVerifyBeen.class);
				if (userVerifyBeen!=null) {
					//处理成功的逻辑
					if (userVerifyBeen.success) {
						// Keeps the commit button disabled on success, because this path returns
						// before the re-enable at the end.
						mBtnCommit.setText("认证成功");
						
						//修改本地信息
						// 姓名信息放在AppData.userData.name 中
						AppData.userData.setName(mName);
						// 手机号码放在AppData.userData.mobile中
						AppData.userData.setMobile(mPhoneNum);
						// 身份证号码放在 AppData.userData.certNo中
						AppData.userData.setCertNo(mIDNumber);
						// Opens the H5 page named identitySuccess with the token from HostTool.
						AicaiClient.nativeOpenH5(null, new OpenH5ParamBean("identitySuccess", null, HostTool.getJcgcsToken()));
						
						// Closes the screen one second later, so "认证成功" stays visible for that
						// time; the posting view is only a handle for the delay.
						mEtVerifyCheckCode.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 1000);
						return;
					}else {
						Toast.makeText(context, userVerifyBeen.errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			// Reached on server refusal or on an unparseable or null response, so the user can
			// submit again.
			mBtnCommit.setEnabled(true);
		}
	
		@Override
		public void handleNetError() {
			mPbLoading.setVisibility(View.GONE);
			// The button is re-enabled after the base error handling, while the entered values are
			// kept for a retry.
			super.handleNetError();
			mBtnCommit.setEnabled(true);
		}
	}
}
