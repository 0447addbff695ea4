/*
 * Shows one club's page: a top header fragment, a list of the club's posts, a post button and two
 * title tabs that switch the list's sort rule. The club id comes from the launching intent. It
 * goes into the list fragment's FindParamBean and is also passed on to the post screen. The top
 * fragment is handed to the list fragment both as a constructor argument and as its query
 * callback, and the post button reads the club's name and logo from it once its data is loaded. A
 * tab click changes rule, resets the page to 1 and queries again.
 */
package com.cysabex.widget.find.ui.activity.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.fragment.bar.BarHomeTopFragment;
import com.cysabex.widget.find.ui.fragment.homepage.ExFindContentFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

public class BarHomeUI extends BaseUI {

	private ExFindContentFragment findContentFragment;
	private BarHomeTopFragment barHomeTopFragment;

	private TextView tv_back, tv_title_left, tv_title_right;
	private long clubId;
	private View tv_fatie;

	/**
	 * Selected tab: 0 for the left title, 1 for the right. It is copied into findParamBean.rule
	 * before each query, and the tab handlers use it to ignore a click on the tab already shown.
	 */
	private int rule = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_bar_homepage"));
		// initView must come first because it reads clubId, which initFragment puts into the
		// list's params; reversed, the params would carry 0.
		initView();
		initFragment();
	}

	private void initView() {
		// Falls back to 0 when the intent has no clubId.
		clubId = getIntent().getLongExtra("clubId", 0);
		tv_fatie = findViewById(UiTool.getResId("id", "tv_fatie"));
		tv_fatie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posting requires a login and then authentication; each missing step sends the
				// user to its own screen instead.
				if (!UserTool.isLogin()) {
					ActivityTool.toLoginUi(context);
				} else if (!UserTool.isAuthen()) {
					FindTool.toAuthenUI(context);
				} else {
					Intent intent = new Intent();
					intent.putExtra("clubId", clubId);
					// The top fragment's bean stays null until its data arrives; in that case the
					// post screen opens with only clubId.
					if (barHomeTopFragment.getBarBean() != null && 
							barHomeTopFragment.getBarBean().club != null) {
						SnsClubResponse clubResponse = barHomeTopFragment.getBarBean().club;
						intent.putExtra("barName", clubResponse.name);
						intent.putExtra("iconurl", clubResponse.logoPath);
					}
					ActivityTool.forwardTarget(context, FindFaTieUI.class, intent);
				}
			}
		});
		tv_back = (TextView) findViewById(UiTool.getResId("id", "tv_back"));
		tv_title_left = (TextView) findViewById(UiTool.getResId("id", "tv_title_left"));
		tv_title_right = (TextView) findViewById(UiTool.getResId("id", "tv_title_right"));
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rule != 0) {
					// The selected tab is drawn black and the other gray.
					UiTool.changeTxtColor(tv_title_left, UiTool.getResId("color", "find_tiezi_detail_black"), context);
					UiTool.changeTxtColor(tv_title_right, UiTool.getResId("color", "find_tiezi_detail_gray3"), context);
					rule = 0;
					// Page 1 makes the newly sorted list start from the top instead of appending
					// to the old order.
					findContentFragment.isShowLoading = true;
					findContentFragment.findParamBean.rule = rule;
					findContentFragment.findParamBean.pn = 1;
					findContentFragment.queryData();
				}
			}
		});
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rule != 1) {
					UiTool.changeTxtColor(tv_title_right, UiTool.getResId("color", "find_tiezi_detail_black"), context);
					UiTool.changeTxtColor(tv_title_left, UiTool.getResId("color", "find_tiezi_detail_gray3"), context);
					rule = 1;
					findContentFragment.isShowLoading = true;
					findContentFragment.findParamBean.rule = rule;
					findContentFragment.findParamBean.pn = 1;
					findContentFragment.queryData();
				}
			}
		});
	}

	private void initFragment() {
		// The list fragment builds its queries from this bean, and clubId limits them to this
		// club.
		FindParamBean findParamBean = new FindParamBean(11, "_state_barone");
		findParamBean.clubId = clubId;
		barHomeTopFragment = new BarHomeTopFragment();
		findContentFragment = new ExFindContentFragment(findParamBean, barHomeTopFragment);
		// The top fragment also receives the list's query results, which is how its club data gets
		// filled.
		findContentFragment.queryContentCallBack = barHomeTopFragment;
        // Only the list fragment is added to the container; the top fragment reaches the screen
        // through it.
        addFragment(UiTool.getResId("id", "layout_container"), findContentFragment, null, false);
	}
}
