/*
 * Opens a community secondary page whose title and content depend on the pageType of a
 * FindParamBean passed in the launching intent under "findParamBean". onCreate sets the layout,
 * reads the extra, then sets the title and puts the matching fragment into layout_container, and
 * finally wires the back button. The bean must be read before initViews, because both the title
 * and the choice of fragment come from it. When the bean is missing or unreadable, the title stays
 * empty and no fragment is added.
 */
package com.cysabex.widget.find.ui.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.ui.fragment.bar.HisBarFragment;
import com.cysabex.widget.find.ui.fragment.community.FindFansFragment;
import com.cysabex.widget.find.ui.fragment.community.FindTeamFragment;
import com.cysabex.widget.find.ui.fragment.homepage.FindContentFragment;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.UiTool;

/**
 * 社区常用Activity,根据传入的pageType统一处理社区二级页面
 * <p>
 * 3 / 4 / 10 / 13 : 内容列表 (10 为话题,标题前加#)
 * 5 : 关注列表
 * 6 : 粉丝列表
 * 7 : Bar列表
 * 8 : 群组
 */


public class CommunityCommonUI extends BaseUI {

    /**
     * Set in getIntents and read only in initViews; stays null when the extra is absent or cannot
     * be cast to FindParamBean.
     */
    public FindParamBean findParamBean;//接收父亲的bean

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId("layout", "find_mycommunitycommon"));
        getIntents();
        initViews();
        setClickListener();
    }

    /**
     * 获取父亲的intent
     */
    private void getIntents() {
        Intent intent = getIntent();
        try {
            // An exception here, such as a ClassCastException from an extra of another type, is
            // swallowed and leaves findParamBean null, so initViews shows an empty page.
            findParamBean = (FindParamBean) intent.getSerializableExtra("findParamBean");
        } catch (Exception e) {
            // 参数异常时不显示内容
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {

        TextView tv_name_bar = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
        // Cleared first so the title stays empty when no bean arrived.
        tv_name_bar.setText("");

        if (findParamBean != null) {

            String uiTitle = findParamBean.title;
            // Example: title "abc" with pageType 10 shows "#abc"; every other type shows the title
            // unchanged.
            if (findParamBean.pageType == 10) {//话题页面,标题前添加#号
                uiTitle = "#" + uiTitle;
            }

            tv_name_bar.setText(uiTitle);

            BaseFragment fagment = null;
            switch (findParamBean.pageType) {
                case 5://关注的
                    // Type 5 passes mode 2 and type 6 passes mode 1 to the same fans fragment;
                    // both get the bean's memberId.
                    fagment = FindFansFragment.getInstance(findParamBean.memberId, 2);
                    break;
                case 6://粉丝
                    fagment = FindFansFragment.getInstance(findParamBean.memberId, 1);
                    break;
                case 7://bar
                    fagment = new HisBarFragment(findParamBean.memberId);
                    break;
                case 8:
                    fagment = new FindTeamFragment(findParamBean);
                    break;
                case 3:
                case 4:
                case 10:
                case 13:
                    fagment = new FindContentFragment(findParamBean);
                    break;
            }
            // Reached only inside the bean check, so nothing is added to the container without a
            // bean.
            addFragment(UiTool.getResId("id", "layout_container"), fagment, null, false);
        }
    }

    /**
     * 设置点击事件
     */
    private void setClickListener() {
        findViewById(UiTool.getResId("id", "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
