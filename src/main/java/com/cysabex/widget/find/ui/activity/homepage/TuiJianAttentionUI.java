/*
 * Shows a recommended-follow page with two tabs, team and person, each backed by a fragment that
 * lives in the same container. The "tuijian_type" launch extra picks which fragment is added
 * first. A tab tap restyles the tab row, hides the other fragment and shows or adds the chosen
 * one. The change button asks whichever fragment is current to change its data. Both fragments are
 * built with this activity as the callback, so they can set the attention flag. When the page is
 * destroyed with that flag set, it sends a "com.find.home_refresh" message.
 */
package com.cysabex.widget.find.ui.activity.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.service.community.TuiJianAttentionCallBack;
import com.cysabex.widget.find.ui.fragment.homepage.BaseFindAttentionFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindTuijianPersonFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindTuijianTeamFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 推荐关注
 * 
 */
public class TuiJianAttentionUI extends BaseUI implements
		TuiJianAttentionCallBack {

	// 返回按钮
	private View back_btn;

	private TextView tv_title;
	// 切换按钮
	private View change_btn;
	// 两个TextView
	private TextView team_btn, person_btn;
	// 两条线
	private View tv_person_line, tv_team_line;
	// teamFragment
	private FindTuijianTeamFragment teamFragment;
	// personFragment
	private FindTuijianPersonFragment personFragment;

	/**
	 * Tab to open first, read from the launch intent. Only PERSON selects the person tab, and any
	 * other value falls through to team.
	 */
	private int firstType;
	/**
	 * TEAM and PERSON serve both as style codes and as indexes into tabs, fragments and tags, so
	 * those lists must be filled team first.
	 */
	public final int TEAM = 0;
	public final int PERSON = 1;

	/**
	 * The three lists are parallel: index 0 is team and index 1 is person in each.
	 */
	private ArrayList<TextView> tabs = new ArrayList<TextView>(2);
	private ArrayList<BaseFindAttentionFragment> fragments = new ArrayList<BaseFindAttentionFragment>(
			2);
	private ArrayList<String> tags = new ArrayList<String>(2);
	// 当前Fragment
	private BaseFindAttentionFragment mCurrentFragment;
	// 是否进行了关注的操作
	private boolean hasAttention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView fills tabs before setClickListener loops over it, getIntents
		// sets firstType before initFragment switches on it, and mCurrentFragment is set before
		// the change button can be tapped.
		initView();
		getIntents();
		initFragment();
		setClickListener();
	}

	private void initView() {

		setContentView(UiTool.getResId("layout", "find_tuijian_attention_ui"));

		back_btn = findViewById(UiTool.getResId("id", "navigation_container"))
				.findViewById(UiTool.getResId("id", "tv_back"));
		change_btn = findViewById(UiTool.getResId("id", "tv_change"));
		team_btn = (TextView) findViewById(UiTool.getResId("id", "tv_team"));
		person_btn = (TextView) findViewById(UiTool.getResId("id", "tv_person"));
		tv_person_line = findViewById(UiTool.getResId("id",
				"tv_person_line"));
		tv_team_line = findViewById(UiTool.getResId("id", "tv_team_line"));

		tabs.add(team_btn);
		tabs.add(person_btn);

		tv_title = (TextView) findViewById(UiTool.getResId("id",
				"navigation_container")).findViewById(UiTool.getResId("id",
				"tv_name_bar"));
		tv_title.setText("推荐关注");

	}

	private void getIntents() {
		firstType = getIntent().getIntExtra("tuijian_type", TEAM);

	}

	private void initFragment() {
		teamFragment = new FindTuijianTeamFragment(this);
		personFragment = new FindTuijianPersonFragment(this);

		fragments.add(teamFragment);
		fragments.add(personFragment);

		tags.add("team");
		tags.add("person");
		// The default branch also catches unexpected values; for example, 5 or -1 opens the team
		// tab. The tag used here matches tags, so showFragment can later find this fragment by
		// tag.
		switch (firstType) {
		default:
			addFragment(UiTool.getResId("id", "fl_container"), teamFragment, "team",
					false);
			mCurrentFragment = teamFragment;
			changeColor(TEAM);
			break;
		case PERSON:
			addFragment(UiTool.getResId("id", "fl_container"), personFragment,
					"person", false);
			mCurrentFragment = personFragment;
			changeColor(PERSON);
			break;
		}

	}

	private void setClickListener() {

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		change_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentFragment.changeData();
			}
		});

		int size = tabs.size();
		for (int i = 0; i < size; i++) {
			final int j = i;
			// The listener goes on each label's parent, so the whole tab cell reacts to taps. The
			// index is copied into j because the anonymous class needs a final value.
			View parent = (View) tabs.get(i).getParent();
			parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeColor(j);
					showFragment(j);

				}
			});

		}

	}

	/**
	 * 更换样式
	 * 
	 * @param i
	 */
	private void changeColor(int i) {
		// Any value other than TEAM is styled as the person tab.
		if (i == TEAM) {
			tv_team_line.setVisibility(View.VISIBLE);
			team_btn.setTextColor(Color.parseColor("#2eb670"));
			tv_person_line.setVisibility(View.INVISIBLE);
			UiTool.changeTxtColor(person_btn, UiTool.getResId("color",
					"find_tiezi_detail_gray"), getApplicationContext());
		} else {
			tv_team_line.setVisibility(View.INVISIBLE);
			UiTool.changeTxtColor(team_btn, UiTool.getResId("color",
					"find_tiezi_detail_gray"), getApplicationContext());
			tv_person_line.setVisibility(View.VISIBLE);
			person_btn.setTextColor(Color.parseColor("#2eb670"));
		}
	}

	private void showFragment(int index) {
		// Shows the chosen fragment and hides the other one if it was added. A fragment that was
		// never added is added now under its tag.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		int size = fragments.size();

		for (int i = 0; i < size; i++) {
			// Hide All Fragment And Show The Index One
			if (i == index) {
				Fragment fragment = fragmentManager.findFragmentByTag(tags
						.get(i));
				if (fragment != null) {
					transaction.show(fragment);
				} else {
					transaction.add(UiTool.getResId("id", "fl_container"),
							fragments.get(i), tags.get(i));

				}
			} else if (fragments.get(i).isAdded()) {
				transaction.hide(fragments.get(i));
			}
		}
		transaction.commit();
		// The change button always acts on mCurrentFragment, so it is updated to the fragment just
		// shown.
		mCurrentFragment = fragments.get(index);
	}

	@Override
	protected void onDestroy() {
		// The refresh is sent only if a fragment has reported an attention change during this
		// page's life.
		if (hasAttention) {
			LocalLocalReceiverTool.notifyegisMsg(
					context.getApplicationContext(), "com.find.home_refresh");
		}
		super.onDestroy();
	}

	@Override
	public void changeHasAttenStatus(boolean falg) {
		// Each call overwrites the flag, so a later false clears an earlier true.
		hasAttention = falg;
	}
}
