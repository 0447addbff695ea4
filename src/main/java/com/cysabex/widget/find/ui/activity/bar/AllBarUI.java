package com.cysabex.widget.find.ui.activity.bar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.fragment.bar.BarJhTopFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;

/**
 * 全部聊吧: 标题栏 + 聊吧列表(BarJhTopFragment, 热门吧和其他吧, 点击进入吧主页)
 * 布局 find_all_bar_ui: tv_back, tv_name_bar(TextView), layout_container
 */
public class AllBarUI extends BaseUI {

	private static final String FRAGMENT_TAG = "all_bar_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The club list only loads once the host settings (agent value) are known.
		FindTool.initJcgcsSet(context, null);
		setContentView(UiTool.getResId("layout", "find_all_bar_ui"));

		TextView tvTitle = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
		if (tvTitle != null) {
			tvTitle.setText("全部聊吧");
		}
		View tvBack = findViewById(UiTool.getResId("id", "tv_back"));
		if (tvBack != null) {
			tvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// After a re-creation the fragment manager already holds the list.
		if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
			replaceFragment(UiTool.getResId("id", "layout_container"), new BarJhTopFragment(), FRAGMENT_TAG, false);
		}
	}
}
