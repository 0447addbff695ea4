/*
 * Lets the user tip a post with coins, then sends the tip and routes the reply. The post and
 * member ids, title, content and logo come from intent extras. Six preset buttons each set a fixed
 * amount and open a confirm dialog. The "other" button opens the same dialog with an input field
 * held between 1 and 200. Confirm sends a request built by FindUrlTool, and PostRewardHandler
 * reads the JSON reply. On success it opens the result screen with the wallet value; on code
 * "2222" it opens the charge page; on any other code it shows the server message.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.find.domain.user.PostRewardBean;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.aicai.yingqiu.plugins.AicaiClient;
import com.aicai.yingqiu.plugins.OpenH5ParamBean;
import com.alibaba.fastjson.JSON;

public class FindDaShangUI extends BaseUI {

	/**
	 * 帖子ID
	 */
	public static final String TIE_ZI_ID = "tie_zi_id";
	/**
	 * Intent extra keys that callers must use. The ids fall back to -1 when absent.
	 */
	public static final String MEMBER_ID = "member_id";
	public static final String TIEZI_TITLE_TEXT = "tiezi_title_text";
	public static final String TIEZI_CONTENT_TEXT = "tiezi_content_text";
	public static final String TIEZI_LOGO_URL = "tiezi_logo_url";

	/**
	 * Result code set on a successful tip, so a caller that started this screen for a result can
	 * detect it.
	 */
	public static final int DASHANG_SUCCESS = 11;

	private PostRewardHandler mPostRewardHandler;

	/**
	 * 关联的按钮ID
	 */
	private int[] mButtonIDs;
	/**
	 * 6个TextView
	 */
	private TextView[] mDaShangBths;
	/**
	 * 帖子ID, 赞赏金额, 被赞赏的MemberID
	 */
	private long mTieZiID, mMemberID;
	/**
	 * Coin amount to send. A preset tap sets it; in custom mode, confirm overwrites it with the
	 * parsed input.
	 */
	private int mDaShangSum;

	/** 打赏 */
	private AlertDialog alertDialog;
	private View mDashangPopView;
	private TextView mTvPopJinbiSum;
	private TextView mPopWinCancel, mPopWinConfirm;
	private EditText mEtOtherSum;

	/**
	 * Bounds the input watcher enforces on the custom amount.
	 */
	private final int MIN_MARK = 1;
	private final int MAX_MARK = 200;
	/**
	 * True when the dialog is in custom-amount mode. It decides which dialog section shows and
	 * whether confirm parses the input field.
	 */
	private boolean mShowEditText = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(UiTool.getResId("layout", "find_tiezi_dashang_ui"));
		// initView must run before setViewListener, which loops over the button arrays it creates.
		// initAlertDialog must run before setPoopWinListener, which looks up views in the inflated
		// dialog.
		initView();
		initAlertDialog();
		setViewListener();
		setPoopWinListener();
	}

	private void setViewListener() {
		for (int i = 0; i < mButtonIDs.length; i++) {
			mDaShangBths[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the button's index, 0 to 5, set in initView. The tapped button
					// turns white and selected, and the rest revert to red.
					final int tag = (Integer) v.getTag();
					for (int i = 0; i < mDaShangBths.length; i++) {
						if (tag == i) {
							mDaShangBths[i].setTextColor(Color
									.parseColor("#ffffff"));
							mDaShangBths[i].setSelected(true);
						} else {
							mDaShangBths[i].setTextColor(Color
									.parseColor("#f45757"));
							mDaShangBths[i].setSelected(false);
						}
					}
					// The index maps to a fixed amount; for example, tag 3 sends 10 coins.
					switch (tag) {
					case 0:
						mDaShangSum = 2;
						break;
					case 1:
						mDaShangSum = 5;
						break;
					case 2:
						mDaShangSum = 8;
						break;
					case 3:
						mDaShangSum = 10;
						break;
					case 4:
						mDaShangSum = 20;
						break;
					case 5:
						mDaShangSum = 50;
						break;
					}
					mShowEditText = false;
					showDashangPopWin();
				}
			});
		}

		findViewById(UiTool.getResId("id", "tv_other_sum_jinbi"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mShowEditText = true;
						showDashangPopWin();
					}
				});

		findViewById(UiTool.getResId("id", "find_dashang_back_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FindDaShangUI.this.finish();
					}
				});
	}

	private void initAlertDialog() {
		mDashangPopView = View.inflate(context,
				UiTool.getResId("layout", "dashang_popwin_view"), null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setView(mDashangPopView);

		alertDialog = builder.create();

		mTvPopJinbiSum = (TextView) mDashangPopView.findViewById(UiTool
				.getResId("id", "tv_dashang_view_jinbisum"));
		mPopWinCancel = (TextView) mDashangPopView.findViewById(UiTool
				.getResId("id", "tv_dashang_pop_cancel"));
		mPopWinConfirm = (TextView) mDashangPopView.findViewById(UiTool
				.getResId("id", "tv_dashang_pop_confirm"));

		ColorDrawable cd = new ColorDrawable(0x00000000);
	}

	private void setPoopWinListener() {
		mPopWinConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty or non-numeric input throws here: a toast is shown, the dialog stays
				// open and nothing is sent.
				if (mShowEditText) {
					try {
						mDaShangSum = Integer.parseInt(mEtOtherSum.getText()
								.toString().trim());
					} catch (NumberFormatException ex) {
						Toast.makeText(context, "请输入打赏的金额", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}

				// Confirm is disabled before sending so a second tap cannot send another request.
				// showDashangPopWin enables it again the next time the dialog opens.
				mPopWinConfirm.setEnabled(false);
				mPopWinConfirm.setClickable(false);
				if (mDashangPopView != null && mDashangPopView.isShown()) {
					alertDialog.dismiss();
				}
				postReward();
			}
		});
		mPopWinCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDashangPopView != null && mDashangPopView.isShown()) {
					alertDialog.dismiss();
				}
			}
		});

		mEtOtherSum = (EditText) mDashangPopView.findViewById(UiTool
				.getResId("id", "ev_dashang_other_jinbisum"));
		setRegion(mEtOtherSum);
	}

	private void initView() {
		Intent intent = getIntent();
		String tieziTitle = "";
		String tieziContnet = "";
		String logoUrl = "";
		if (intent != null) {
			mTieZiID = intent.getLongExtra(TIE_ZI_ID, -1);
			mMemberID = intent.getLongExtra(MEMBER_ID, -1);
			// getStringExtra returns null for an absent key, so these defaults of "" only hold
			// when there is no intent at all.
			tieziTitle = intent.getStringExtra(TIEZI_TITLE_TEXT);
			tieziContnet = intent.getStringExtra(TIEZI_CONTENT_TEXT);
			logoUrl = intent.getStringExtra(TIEZI_LOGO_URL);
		}

		mButtonIDs = new int[] {
				UiTool.getResId("id", "btn_dashang_huoyan0"),
				UiTool.getResId("id", "btn_dashang_huoyan1"),
				UiTool.getResId("id", "btn_dashang_huoyan2"),
				UiTool.getResId("id", "btn_dashang_huoyan3"),
				UiTool.getResId("id", "btn_dashang_huoyan4"),
				UiTool.getResId("id", "btn_dashang_huoyan5") };
		// Six slots, one for each button id above, in the same order.
		mDaShangBths = new TextView[6];
		for (int i = 0; i < mButtonIDs.length; i++) {
			mDaShangBths[i] = (TextView) findViewById(mButtonIDs[i]);
			mDaShangBths[i].setTag(i);
		}

		((TextView) findViewById(UiTool.getResId("id", "find_dashang_title")))
				.setText("打赏" + tieziTitle);
		((TextView) findViewById(UiTool.getResId("id", "find_dashang_content")))
				.setText(tieziContnet);
		ImageView mDashangLogo = (ImageView) findViewById(UiTool.getResId(
				"id", "dashang_page_logo"));
		// The post logo is requested at 75dp square.
		ImageBean imageBean = new ImageBean(logoUrl, UiTool.dpToPx(75),
				UiTool.dpToPx(75), 1);
		getImageLoaderUtils().loadImage(imageBean, mDashangLogo);
	}

	/**
	 * 完成打赏相关操作
	 */
	private void postReward() {
		mPostRewardHandler = new PostRewardHandler(context);
		NetConnect connect = new NetConnect();
		// The URL carries the post id, the member id, the chosen amount and a constant 1.
		final String url = FindUrlTool.finishDashang(mTieZiID, mMemberID,
				mDaShangSum, 1);
		NetParam param = new NetParam(context, url, null, mPostRewardHandler,
				0);
		connect.addNet(param);
	}

	private void showDashangPopWin() {
		mTvPopJinbiSum.setText(mDaShangSum + "");

		// Custom mode shows the input container and hides the fixed-sum text; preset mode does the
		// reverse.
		if (mShowEditText) {
			mDashangPopView.findViewById(
					UiTool.getResId("id", "ll_jinbi_other_sum_container"))
					.setVisibility(View.VISIBLE);
			mDashangPopView.findViewById(
					UiTool.getResId("id", "ll_jinbi_sum_container")).setVisibility(
					View.GONE);
		} else {
			mDashangPopView.findViewById(
					UiTool.getResId("id", "ll_jinbi_other_sum_container"))
					.setVisibility(View.GONE);
			mDashangPopView.findViewById(
					UiTool.getResId("id", "ll_jinbi_sum_container")).setVisibility(
					View.VISIBLE);
		}

		alertDialog.show();
		// Enables confirm again, since the previous confirm left it disabled.
		mPopWinConfirm.setEnabled(true);
		mPopWinConfirm.setClickable(true);
	}

	/**
	 * Start offset of the pending edit, saved in beforeTextChanged and read in afterTextChanged.
	 */
	int sstart;

	private void setRegion(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				sstart = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (s != null && !s.equals("") && s.length() != 0) {
						// A leading zero is removed: typing 0 in front of "12" gives "012", which
						// is trimmed back to "12". The setText call runs the watcher again on the
						// new text.
						if (sstart == 0
								&& "0".equals(s.subSequence(sstart, sstart + 1)
										.toString())) {
							s.delete(sstart, sstart + 1);
							et.setText(s);
						} else {
							int markVal = Integer.parseInt(s.toString());
							// For example, "350" shows a toast and is replaced by "200". The
							// replacement runs the watcher again, this time within range.
							if (markVal > MAX_MARK) {
								Toast.makeText(getBaseContext(), "金币不能超过200",
										Toast.LENGTH_SHORT).show();

								et.setText(String.valueOf(MAX_MARK));
							} else if (markVal < MIN_MARK) {
								Toast.makeText(getBaseContext(), "金币不能少于1",
										Toast.LENGTH_SHORT).show();
								et.setText(String.valueOf(MIN_MARK));
							}
							et.setSelection(s.length());
						}
					}
				} catch (Exception ex) {
					DebugLog.logInfo("打赏PopWinEditText数值范围判断出错" + ex.toString());
				}
			}
		});
	}

	class PostRewardHandler extends BaseNetHandler {

		public PostRewardHandler(Context context) {
			super(context);
		}

		@Override
		public void handleFirst() {
		}

		@Override
		public void handleBean(int returnCode, BaseBean baseBean) {
			if (baseBean != null) {

				PostRewardBean rewardBean = JSON.parseObject(
						baseBean.respMesg, PostRewardBean.class);
				if (rewardBean != null) {
					// When the status block or its code is missing, the reply is ignored.
					if (rewardBean.ro == null
							|| !StringTool.isNotNull(rewardBean.ro.respCode)) {

					} else {
						if ("0000".equals(rewardBean.ro.respCode.trim())) {
							// 打赏成功
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									FindDashangResultUI.class);
							intent.putExtra(FindDashangResultUI.WALLET_BALANCE,
									rewardBean.wallet);
							// The result is set before finish so the caller gets DASHANG_SUCCESS.
							// The wallet value is passed to the result screen.
							setResult(DASHANG_SUCCESS); // 打赏成功
							startActivity(intent);
							finish();
						} else if ("2222".equals(rewardBean.ro.respCode.trim())) {
							// 金额不够,手动充值
							OpenH5ParamBean bean = new OpenH5ParamBean();
							bean.type = "viewChange";
							bean.name = "charge";
							// The charge page gets the post id as text.
							bean.postId = mTieZiID + "";
							AicaiClient.nativeOpenH5(FindDaShangUI.this, bean);
						} else {
							Toast.makeText(context, rewardBean.ro.respMesg, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}
			}
		}
	}
}
