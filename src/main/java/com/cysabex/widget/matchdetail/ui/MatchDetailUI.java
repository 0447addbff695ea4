/*
 * Match detail activity that gives its launching intent's extras, unchanged, to a new
 * MatchDetailFragment as its arguments.
 */
package com.cysabex.widget.matchdetail.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.matchdetail.fragment.MatchDetailFragment;

/**
 * 赛事详情
 */


public class MatchDetailUI extends FragmentContainerUI {
	@Override
	protected Fragment getFragment() {
		FindTool.initJcgcsSet(this, null);
		Fragment mFragment = new MatchDetailFragment();
		Bundle bd = this.getIntent().getExtras();
		// If the intent carried no extras, getExtras gives null and the fragment gets null
		// arguments.
		mFragment.setArguments(bd);
		return mFragment;
	}
}
