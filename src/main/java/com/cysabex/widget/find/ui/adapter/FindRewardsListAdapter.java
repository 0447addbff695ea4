/*
 * Binds a list of reward entries to rows that show an avatar, a level badge, a name, an amount and
 * a follow button. Rows are recycled through a RewardsHolder kept in the view tag. The amount
 * column is shown only when the logged-in member's id equals the id set with setTieziMemberID.
 * Tapping the follow button sends a follow or unfollow request when the user is logged in, and
 * opens the login screen otherwise.
 */
package com.cysabex.widget.find.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.FindRewardsListBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

import java.util.LinkedList;

public class FindRewardsListAdapter extends BaseAdapter {

    private BaseUI mBaseUI;
    /**
     * Set through setDatas; the adapter does not call notifyDataSetChanged itself.
     */
    private LinkedList<FindRewardsListBean.RespBean.ListBean> mDataList;
    /**
     * Created on the first follow tap and then shared by every row.
     */
    private FindSnsMemberTool mFindSnsMemberTool;

    public void setDatas(LinkedList<FindRewardsListBean.RespBean.ListBean> dataList) {
        this.mDataList = dataList;
    }

    public FindRewardsListAdapter(BaseUI baseUI) {
        this.mBaseUI = baseUI;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows. getItem and getView check for nothing and rely on
        // this count.
        return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stays 0 until setTieziMemberID is called; getView compares it with the logged-in member's
     * id.
     */
    private long tieziMemberID;
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        RewardsHolder rewardsHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mBaseUI.context).inflate(UiTool.getResId("layout", "find_dashang_list_ui_item"), null);
            rewardsHolder = new RewardsHolder();
            rewardsHolder.iv_rewards_list_logo = (ImageView) convertView.findViewById(UiTool.getResId("id", "iv_rewards_list_logo"));
            rewardsHolder.tv_rewards_list_name = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_rewards_list_name"));
            rewardsHolder.tv_rewards_list_count = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_rewards_list_count"));
            rewardsHolder.bt_rewards_list_attenion = (Button) convertView.findViewById(UiTool.getResId("id", "bt_rewards_list_attenion"));
            rewardsHolder.ll_container_dashang_count = (LinearLayout) convertView.findViewById(UiTool.getResId("id","ll_container_dashang_count"));
            rewardsHolder.icon_v = (TextView) convertView.findViewById(UiTool.getResId("id","bt_rewards_list_icon_v"));
            convertView.setTag(rewardsHolder);
        } else {
            rewardsHolder = (RewardsHolder) convertView.getTag();
        }
        final FindRewardsListBean.RespBean.ListBean refowarsBean = mDataList.get(i);
        // The default head image is set before the async load, so a recycled row never shows the
        // previous member's avatar while the new one loads.
        rewardsHolder.iv_rewards_list_logo.setImageDrawable(mBaseUI.getResources().getDrawable(UiTool.getResId("drawable", "find_user_head_img_default")));
        ImageBean imageBean = new ImageBean(refowarsBean.headUrl, UiTool.dpToPx(mBaseUI, 40), UiTool.dpToPx(mBaseUI, 40), 1);
        mBaseUI.getImageLoaderUtils().loadImage(imageBean, rewardsHolder.iv_rewards_list_logo);

        // Level 1 shows the v1 badge and level 2 shows the v2 badge; any other level hides the
        // badge.
        if(refowarsBean.jcobLevel == 1 || refowarsBean.jcobLevel == 2){
            rewardsHolder.icon_v.setVisibility(View.VISIBLE);
            if(refowarsBean.jcobLevel==1){
                rewardsHolder.icon_v.setBackgroundResource(UiTool.getResId("drawable","find_icon_v1"));
            }else{

                rewardsHolder.icon_v.setBackgroundResource(UiTool.getResId("drawable","find_icon_v2"));
            }
        } else {
            rewardsHolder.icon_v.setVisibility(View.GONE);
        }

        // An empty account clears the name, so a recycled row drops the previous member's.
        if (StringTool.isNotNull(refowarsBean.account)) {
            rewardsHolder.tv_rewards_list_name.setText(refowarsBean.account);
        } else {
            rewardsHolder.tv_rewards_list_name.setText("");
        }

        // If no user is logged in, the amounts stay hidden.
        if(AppData.userData != null && tieziMemberID ==  AppData.userData.getMemberId()) {//自己
            rewardsHolder.ll_container_dashang_count.setVisibility(View.VISIBLE);
        } else {
            rewardsHolder.ll_container_dashang_count.setVisibility(View.GONE);
        }

        if(StringTool.isNotNull(refowarsBean.amount)){
            rewardsHolder.tv_rewards_list_count.setText(refowarsBean.amount);
        } else {
            rewardsHolder.tv_rewards_list_count.setText("");
        }

        // The button's selected state shows whether the member is followed, that is, followed ==
        // 1.
        rewardsHolder.bt_rewards_list_attenion.setSelected(refowarsBean.followed == 1);

        // A row for the logged-in member hides the follow button, so no one can follow themselves.
        if (AppData.userData != null && refowarsBean.memberId == AppData.userData.getMemberId()) {
            rewardsHolder.bt_rewards_list_attenion.setVisibility(View.GONE);
        } else {
            rewardsHolder.bt_rewards_list_attenion.setVisibility(View.VISIBLE);
        }
        rewardsHolder.bt_rewards_list_attenion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserTool.isLogin()) {
                    if (mFindSnsMemberTool == null) {
                        mFindSnsMemberTool = new FindSnsMemberTool();
                    }
                    // The action sent is the opposite of the current state: 0 when followed is 1,
                    // and 1 otherwise.
                    mFindSnsMemberTool.memberFocus(mBaseUI.context
                            , mBaseUI.getNetConnect(), 0,
                            refowarsBean.memberId, refowarsBean.followed == 1 ? 0 : 1,
                            0, new FindSnsMemberTool.MemberFocusCallBack() {

                                @Override
                                public void memberFocusSuccess(String respMsg) {
                                    // The local flag flips only after the server reports success,
                                    // and then the rows are bound again, so the row that shows this
                                    // member now, if any, shows the new state.
                                    refowarsBean.followed = refowarsBean.followed == 1 ? 0 : 1;
                                    notifyDataSetChanged();
                                    UiTool.DisplayToast(mBaseUI.context, respMsg);
                                }

                                @Override
                                public void memberFocusFail(String respMsg) {
                                    // An empty server message falls back to a generic failure
                                    // text; followed stays as it was.
                                    String msg = "操作失败";
                                    if (StringTool.isNotNull(respMsg)) {
                                        msg = respMsg;
                                    }
                                    UiTool.DisplayToast(mBaseUI.context, msg);
                                }
                            });
                } else {
                    // A tap while logged out opens the login screen and sends no request.
                    ActivityTool.forwardTarget(mBaseUI.context, "uikey_user_login", 1);
                }
            }
        });

        return convertView;
    }



    public class RewardsHolder {
        ImageView iv_rewards_list_logo;
        TextView tv_rewards_list_name;
        TextView tv_rewards_list_count;
        Button bt_rewards_list_attenion;

        LinearLayout ll_container_dashang_count;
        TextView icon_v;
    }

    /**
     * Set this before the list binds, because rows already shown keep their amount visibility
     * until they are bound again.
     */
    public void setTieziMemberID(long tieziMemberID) {
        this.tieziMemberID = tieziMemberID;
    }

}
