/*
 * Row used as a divider: inflates the divider layout only and looks up no child views, so
 * setContentData must skip this type.
 */
package com.cysabex.widget.find.ui.control.bar;

import android.content.Context;
import android.view.LayoutInflater;

import com.acpbase.common.util.UiTool;

public class DividerBarView extends BaseBarView {
	

    public DividerBarView(Context context) {
        super(context);
    }

    protected void initViews() {
        barView = LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_jh_bar_divider"), null, false);
    }

}
