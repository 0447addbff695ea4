/*
 * Shows the wallet balance passed in after a successful tip, formatted with two decimals, or a
 * failure text if it cannot be parsed. A Handler ticks once a second to count the back button down
 * from 3 and then closes the page. Tapping the button closes it sooner, and onDestroy removes the
 * pending tick.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.UiTool;

import java.text.DecimalFormat;

public class FindDashangResultUI extends BaseUI {

	public static final String WALLET_BALANCE = "wallet_balance";

	private Button mBtnRewardSuccBack;

	/**
	 * Seconds left before the page closes. It is set to 3 before the first tick is posted.
	 */
	private int timmer;
	private Handler timmerHandler;
	Runnable timmerRuannable = new Runnable() {
		@Override
		public void run() {
			// 每秒倒计时一次，到时关闭页面
			if (timmer > 1) {
				timmer--;
				mBtnRewardSuccBack.setText(timmer + "秒后返回");
				timmerHandler.postDelayed(this, 1000);
			} else {
				timmerHandler.removeCallbacks(this);
				FindDashangResultUI.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_dashang_result_ui"));

		mBtnRewardSuccBack = (Button) findViewById(UiTool.getResId(context,
				"id", "reward_success_result"));
		final TextView tvWalleBalan = (TextView) findViewById(UiTool.getResId(
				"id", "tv_wallet_balance"));

		Intent intent = this.getIntent();
		String walletSum = "";
		if (intent != null) {
			walletSum = intent.getStringExtra(WALLET_BALANCE);
		}
		try {
			// A missing extra makes trim throw. The catch then shows the failure text. The
			// balance is shown with two decimals.
			double dWalletSum = Double.parseDouble(walletSum.trim());
			// The integer part is optional in this pattern: 12.5 shows as "12.50" and 0.5 as
			// ".50".
			DecimalFormat df = new DecimalFormat("#.00");
			String result = df.format(dWalletSum);
			tvWalleBalan.setText(result);
		} catch (Exception ex) {
			DebugLog.logInfo("FindDashangResult", "返回余额错误");
			tvWalleBalan.setText("余额获取失败");
		}

		timmerHandler = new Handler();
		timmer = 3;

		mBtnRewardSuccBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FindDashangResultUI.this.finish();
			}
		});

		timmerHandler.postDelayed(timmerRuannable, 1000);
	}

	@Override
	protected void onDestroy() {
		// 页面已关闭(返回键或按钮), 倒计时不再进行
		timmerHandler.removeCallbacks(timmerRuannable);
		super.onDestroy();
	}
}
