/*
 * Shows a BarJhTopFragment as a child fragment inside this view's layout_container, once the
 * activity is created.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysabex.widget.find.ui.fragment.bar.BarJhTopFragment;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.UiTool;

public class FindBarFragment extends BaseFragment
{
    private View viewFragment;
    private String FRAGMENT_TAG = "find_bar_tag";
    private BarJhTopFragment barJh;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        viewFragment = inflater.inflate(UiTool.getResId("layout","find_bar_ui"), null);
        return viewFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    private void initFragment()
    {
        // Looking the fragment up by tag first lets an existing instance be reused instead of a
        // second one being created.
        barJh = (BarJhTopFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if(barJh == null)
        {
            barJh = new BarJhTopFragment();
        }
        replaceChildFragment(UiTool.getResId("id","layout_container"),barJh,FRAGMENT_TAG,false);
    }
}
