/*
 * Base activity that shows one fragment: onCreate makes a title-less window, inflates the
 * container layout and places whatever getFragment returns into fragmentContainer, or leaves it
 * empty on null.
 */
package com.cysabex.widget.matchdetail.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.cysabex.widget.find.tool.FindTool;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;

public abstract class FragmentContainerUI extends BaseUI{
	/***
	 * 为fragment做容器用，注意生命周期
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FindTool.initJcgcsSet(context, null);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the next line.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(UiTool.getResId("layout", "matchdetail_container_page"));

		Fragment fragment = getFragment();
		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(UiTool.getResId("id", "fragmentContainer"), fragment)
					.commit();
		}
	}

	protected abstract Fragment getFragment();

}
