/*
 * Lists recommended members one per row and five rows per page, each row with a follow button and
 * an avatar that opens the member's home page. getData queries hot data, stores its follow list as
 * the single group in datas and notifies the base class, and rows are bound through setItemView.
 * Tapping follow sends a request whose type depends on the member's current isFocus. On success it
 * flips the flag, restyles the button and tells the host callback that the follow status changed.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.cysabex.widget.find.domain.content.FindHotBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;
import com.cysabex.widget.find.tool.FindQueryHotTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.homepage.TuiJianAttentionUI;
import com.cysabex.widget.find.ui.control.content.AttentionItemView;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;

import java.util.ArrayList;

/**
 * Describe:推荐人
 */
public class FindTuijianPersonFragment  extends BaseFindAttentionFragment<FindSnsMemberBean.SnsMember> {
    public FindTuijianPersonFragment(TuiJianAttentionUI tuiJianAttentionUI) {
        super(tuiJianAttentionUI);
    }

    @Override
    protected void getData() {
        FindQueryHotTool.queryHotData(baseUI, baseUI.getNetConnect(), 1, new FindQueryHotTool.QueryHotCallback() {

            @Override
            public void queryHotSuccess(FindHotBean hotBean) {
                // Rebuilt on each result; with a missing or empty follow list datas stays empty,
                // and the base class is still notified.
                datas = new ArrayList<>();
                datas.clear();
                if (hotBean.followList != null && !hotBean.followList.isEmpty()) {
                    // Only one group is ever added, so a valid type index in setItemView is 0.
                    datas.add(hotBean.followList);
                }
                notifyDataLoadCompletet();
            }

            @Override
            public void queryHotFail(String respMsg) {
                // Failure only shows a toast, with a generic message when the response text is
                // empty; datas is left as it was.
                String megTxt=StringTool.isNull(respMsg)?"获取数据失败,请稍后再试":respMsg;
                UiTool.DisplayToast(baseUI, megTxt);
            }
        });
    }

    @Override
    protected int setPerRowSize() {
        return 1;
    }

    @Override
    protected int setPerPageLines() {
        return 5;
    }

    /**
     * Shared by every row: full width and 90 dp tall, created on first use.
     */
    private LinearLayout.LayoutParams params;

    @Override
    protected View setItemView(View reUseView, int position, int type, LinearLayout parent) {
        // type selects the group in datas, and position selects the member inside it.
        final FindSnsMemberBean.SnsMember snsMember = datas.get(type).get(position);

        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiTool.dpToPx(baseUI, 90));
        }
        AttentionItemView attenView;
        if (reUseView == null) {
            attenView = new AttentionItemView(baseUI);
        } else {
            attenView = (AttentionItemView) reUseView;
        }

        attenView.setBean(snsMember);

        // The avatar is requested at 100 by 100 dp.
        ImageBean data = new ImageBean(snsMember.logoUrl, UiTool.dpToPx(baseUI, 100), UiTool.dpToPx(baseUI, 100), 1);
        baseUI.getImageLoaderUtils().loadImage(data, attenView.headImg);
        // The row is added to parent here and also returned to the caller.
        parent.addView(attenView, params);
        // The row is stored as the button's tag so the click handler gets its row back from the
        // clicked view.
        attenView.tv_atten_btn.setTag(attenView);
        attenView.tv_atten_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionItemView view = (AttentionItemView) v.getTag();
                // A reused row gets a new listener on each bind, so snsMember is the member from
                // the latest bind.
                focus(view, snsMember);
            }
        });
        attenView.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindTool.toFindUserHomeUI(baseUI,snsMember.memberId);
            }
        });
        return attenView;
    }
    /**
     * 点击关注取消关注事件
     */
    protected void focus(final AttentionItemView holder, final FindSnsMemberBean.SnsMember snsMember) {
        // type starts at 1 and becomes 0 only when isFocus is 1: isFocus 1 sends 0, and isFocus 0
        // sends 1.
        int type = 1;
        // Created on the first tap and kept in the base-class field for later taps.
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }
        if (snsMember.isFocus == 1) {
            type = 0;
        }
        mFindSnsMemberTool.memberFocus(baseUI, baseUI.getNetConnect(), 0, snsMember.memberId,
                type, 0, new FindSnsMemberTool.MemberFocusCallBack() {

            @Override
            public void memberFocusSuccess(String respMsg) {
                // 0 becomes 1 and any other value becomes 0; the button text, colour and selected
                // state then follow the new value.
                snsMember.isFocus = snsMember.isFocus == 0 ? 1 : 0;
                if (holder.tv_atten_btn != null) {
                    holder.tv_atten_btn.setText(snsMember.isFocus == 1 ? "√ 已关注" : "+ 关注");
                    holder.tv_atten_btn.setTextColor(snsMember.isFocus == 1 ? Color.parseColor("#999999") : Color.parseColor("#ff9b26"));
                    holder.tv_atten_btn.setSelected(snsMember.isFocus == 1);
                }
                UiTool.DisplayToast(baseUI, respMsg);
                // Reports true after both a follow and an unfollow.
                if(callback!=null){
                    callback.changeHasAttenStatus(true);
                }
            }

            @Override
            public void memberFocusFail(String respMsg) {
                // On failure isFocus and the button stay unchanged, and only a toast is shown.
                String megTxt=StringTool.isNull(respMsg)?"操作失败":respMsg;
                UiTool.DisplayToast(baseUI, megTxt);
            }
        });
    }

}
