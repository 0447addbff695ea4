/*
 * A content-list fragment whose list is chosen by a FindParamBean, with the home-page list (type
 * 0) as the default when none is given. The constructors that take a bean also store it in the
 * arguments bundle. onCreateView reads the bean back from there, resets paging to page 1, inflates
 * the list layout and then calls the base class's init.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.service.community.MyCommunityCallBack;
import com.acpbase.common.util.UiTool;

/**
 * Describe:发现内容子Fragment
 */
public class FindContentFragment extends BaseFindContentFragment {

    public FindContentFragment() {
        // No arguments bundle is set here, so onCreateView keeps this default bean unchanged.
        findParamBean = new FindParamBean(0, "_state_homepage"); //首页
    }

    public FindContentFragment(FindParamBean findParamBean) {
        this.findParamBean = findParamBean;
        // A null bean is replaced before it is stored, so onCreateView never reads a null bean
        // from these arguments.
        if (this.findParamBean == null) this.findParamBean = new FindParamBean(0, "_state_homepage");//首页
        Bundle args = new Bundle();
        args.putSerializable("findParamBean", this.findParamBean);
        setArguments(args);
    }

    public FindContentFragment(FindParamBean findParamBean, MyCommunityCallBack callBack) {
        this.findParamBean = findParamBean;
        // Same as the one-argument form, but also hands a community callback to the base-class
        // field.
        this.myCommunityCallBack=callBack;
        if (this.findParamBean == null) this.findParamBean = new FindParamBean(0, "_state_homepage");//首页
        Bundle args = new Bundle();
        args.putSerializable("findParamBean", this.findParamBean);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An instance the system re-created through the no-argument constructor gets its list
        // back from the arguments, from page 1.
        if (getArguments() != null) {
            findParamBean = (FindParamBean) getArguments().getSerializable("findParamBean");
            // Each new view starts loading from the first page, even if an earlier view had paged
            // further.
            findParamBean.pn = 1;
        }
        layoutInflater = inflater;
        viewFragmemt = layoutInflater.inflate(UiTool.getResId("layout", "find_content_list"), null);
        viewFragmemt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        init();
        return viewFragmemt;
    }
}
