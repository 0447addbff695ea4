/*
 * Row for ordinary clubs: inflates the normal layout and binds its child views so setContentData
 * can fill the recent post count.
 */
package com.cysabex.widget.find.ui.control.bar;

import android.content.Context;
import android.view.LayoutInflater;

import com.acpbase.common.util.UiTool;

public class NormalBarView extends BaseBarView {


    public NormalBarView(Context context) {
        super(context);
    }

    protected void initViews() {
        barView = LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_jh_bar_normal"), null, false);
    	findBarViewById();
    }

}
