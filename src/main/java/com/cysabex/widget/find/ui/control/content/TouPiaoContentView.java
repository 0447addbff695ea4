/*
 * Shows a vote post with the Tiezi0ContentView layout and adds a TouPiaoOptionContainerView below
 * tvContent to list the options. setContent sets the author flag before building the options,
 * because in list style the container reads isAuthor to decide whether to hide percentages.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Space;

import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

/**
 * 投票布局（类似于帖子0图的）
 */
public class TouPiaoContentView extends Tiezi0ContentView {
    
    private TouPiaoOptionContainerView view;

    public TouPiaoContentView(Context context, int pageType) {
        super(context, pageType);
    }

    @Override
    public void setContent(FindContentBean findContentParam) {
        if (findContentParam != null) {
            findContent = findContentParam;
            setViewsByMsgType();
            setViewValues();
            setAllImgSrc();
            // findContentParam.vote must be non-null here. Its author flag has to be set before
            // setTouPiaoContent, because addOption reads it while building the rows.
            findContentParam.vote.setIsAuthor(UserTool.isUserSelf(findContentParam.memberId));
            setTouPiaoContent(findContentParam.vote);
            //添加打赏栏
			addDashangContent(findContentParam);
        }
    }
    
    /**
     * The first call adds an option container and a 16dp Space to tvContent's parent, which must
     * be a LinearLayout; later calls fill the same container again.
     */
    public void setTouPiaoContent(TouPiaoDetailBean detailBean) {
    	// The title prefix is applied on every bind, including binds that reuse the existing
    	// container.
    	tvTitle.setText("[投票]" + findContent.title);
		if (view != null) {
			view.setContent(detailBean);
			return;
		}
		LinearLayout parent = (LinearLayout) tvContent.getParent();
		view = new TouPiaoOptionContainerView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(view, params);
		//投票位置的下方间隔
		Space space = new Space(context);
		parent.addView(space, LinearLayout.LayoutParams.MATCH_PARENT, UiTool.dpToPx(context, 16));
		view.setContent(detailBean);
    }
    
    /**
     * Needs setTouPiaoContent to have run first, since it uses the container created there; it
     * forces list style, so at most three options are shown.
     */
    public void updateTouPiaoContent(TouPiaoDetailBean detailBean) {
		if (detailBean != null) {
			// 设置投票列表样式
			detailBean.style = TouPiaoDetailBean.ListStyle;
			view.setContent(detailBean);
		}
    }
    
}
