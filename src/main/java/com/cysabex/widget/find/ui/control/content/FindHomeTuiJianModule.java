/*
 * Shows one recommendation block under a title row: either one suggested member followed by a grey
 * spacer, or one post. setModuleDatas is the entry point; it drops already-followed members, hides
 * the block when nothing is left, swaps the child views, binds data and wires the more link. In
 * member mode, a successful follow through FindSnsMemberTool advances currentPersonIndex and
 * slides the view out and back in, rebinding the next member in between. Views are cached in
 * fields and reused across calls, and mAddedView records which children the next call must remove.
 */
package com.cysabex.widget.find.ui.control.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindTuiJianModuleBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.community.FindMemberRecommendationUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;
import java.util.Iterator;

public class FindHomeTuiJianModule extends LinearLayout {
    private View layoutMore;
    private BaseUI baseUI;
    private ImageLoaderUtils imageLoaderUtils;
    private View[] mAddedView = new View[2];// 要添加展示的view,索引0是主view; 索引1是辅view
    private AttentionItemView personItemView;// 展示用户的view
    private BaseContentView tieziContentView;// 展示帖子的view
    private FindTuiJianModuleBean moduleBean;
    /**
     * Position in fansList of the member on screen; reset to 0 for each new bean and increased
     * only while below size-1, so it stays a valid index.
     */
    private int currentPersonIndex;
    private FindSnsMemberTool mFindSnsMemberTool;

    public FindHomeTuiJianModule(Context context) {
        super(context);
        init(context);
    }

    private TextView divider;

    public FindHomeTuiJianModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindHomeTuiJianModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The context must be a BaseUI; any other Context throws ClassCastException here.
        baseUI = (BaseUI) context;
        imageLoaderUtils = baseUI.getImageLoaderUtils();
        // The title layout is inflated first, so the content views added later sit below it.
        View.inflate(context, UiTool.getResId("layout", "find_home_tuijian_module_title"), this);
        layoutMore = findViewById(UiTool.getResId("id", "layoutMore"));
    }

    // 处理查看更多的点击逻辑
    private void setMoreClickListener(final int moduleStyle) {
        // The default listener is built only once and reads the style of the latest call.
        // A listener passed to setOnMoreClickListener beforehand replaces this default entirely.
        moreModuleStyle = moduleStyle;
        if (onMoreClickListener == null) {
            onMoreClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreModuleStyle == FindTuiJianModuleBean.STYLE_FANS) {
                        ActivityTool.forwardTarget(baseUI, FindMemberRecommendationUI.class);// 转到推荐用户列表界面
                    } else if (moreModuleStyle == FindTuiJianModuleBean.STYLE_MSG) {
                        Intent intent = new Intent("find_container_fragment_change");
                        intent.putExtra("index", 1);
                        LocalLocalReceiverTool.notifyegisMsg(baseUI.getApplicationContext(), intent);// 直接转到社区界面
                    }
                }
            };
        }
        layoutMore.setOnClickListener(onMoreClickListener);
    }

    private OnClickListener onMoreClickListener;
    private int moreModuleStyle;

    /**
     * 为查看更多配置点击事件
     *
     * @param onMoreClickListener
     */
    public void setOnMoreClickListener(OnClickListener onMoreClickListener) {
        // Only stores the listener; layoutMore picks it up the next time setModuleDatas reaches
        // setMoreClickListener.
        this.onMoreClickListener = onMoreClickListener;
    }

    // 设置模块数据
    public void setModuleDatas(FindTuiJianModuleBean bean) {
        // Made visible first so a valid bean after an earlier hidden one shows the block again;
        // each early exit below hides it.
        setVisibility(View.VISIBLE);
        // A null bean or missing serviceDamnd hides the block and leaves moduleBean and the
        // current views untouched.
        if (bean == null || bean.serviceDamnd == null) {
            setVisibility(View.GONE);
            return;
        }
        int moduleStyle = bean.getModuleStyle();
        if (FindTuiJianModuleBean.STYLE_NONE == moduleStyle) {// 没有更多数据，直接隐藏自己
            setVisibility(View.GONE);
        } else {
            moduleBean = bean;
            // Filtering runs before the emptiness check, so a list where every member is already
            // followed counts as empty here.
            filterData(moduleStyle);
            if (bean.serviceDamnd.msg == null && (bean.serviceDamnd.fansList == null || bean.serviceDamnd.fansList.isEmpty())) {
                setVisibility(View.GONE);
                return;
            }
            // Order matters: views are swapped in before setContent binds them, and member binding
            // needs the personItemView created in handViewAdd.
            handViewAdd(moduleStyle);
            setContent(moduleStyle);
            setMoreClickListener(moduleStyle);
        }
    }

    private void handViewAdd(int moduleStyle) {
        // Removes whatever the previous call added, so switching between member and post style
        // leaves only one on screen.
        removeView(mAddedView[0]);// 0号位置是主view
        removeView(mAddedView[1]);// 1号位置是辅view
        if (FindTuiJianModuleBean.STYLE_FANS == moduleStyle) {
            // The member view and divider are created together once and reused for later beans.
            if (personItemView == null) {
                personItemView = new AttentionItemView(getContext());
                personItemView.setDividerVisiable(View.GONE);
                divider = new TextView(baseUI);
                divider.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
            addView(personItemView);
            addView(divider, LayoutParams.MATCH_PARENT, UiTool.dpToPx(baseUI, 12));
            mAddedView[0] = personItemView;
            mAddedView[1] = divider;
        } else if (moduleStyle == FindTuiJianModuleBean.STYLE_MSG) {
            // Runs before styleType is read, so the choice of view uses the refreshed value.
            moduleBean.serviceDamnd.msg.resetStyleType();// 重置一下样式
            if (tieziContentView == null || tieziContentView.findContent.styleType != moduleBean.serviceDamnd.msg.styleType) {
                // The content view type follows the message's styleType. A later message of the
                // same style is bound into the same instance; another style gets a new one.
                tieziContentView = BaseContentView.getFindContentView(moduleBean.serviceDamnd.msg.styleType, getContext(), "", 0);
                // These two settings are applied only when a new view is created; a reused view
                // keeps them.
                tieziContentView.unbindLocalReceiverTool();
                tieziContentView.setIsForceShowImage(true);
            }
            addView(tieziContentView);
            mAddedView[0] = tieziContentView;
            // Clearing slot 1 means the next call removes only the post view.
            mAddedView[1] = null;// 不显示辅view
        }
    }

    /**
     * 为动态view设置数据
     */
    private void setContent(int moduleStyle) {
        if (FindTuiJianModuleBean.STYLE_FANS == moduleStyle) {
            currentPersonIndex = 0;
            setPersonData();
            handPersonViewClickEvent();
        } else if (moduleStyle == FindTuiJianModuleBean.STYLE_MSG) {
            moduleBean.serviceDamnd.msg.resetStyleType();// 重置一下样式
            // The follow button is hidden when the post's author is the logged-in user.
            tieziContentView.setAttenBtnVisibility(UserTool.isUserSelf(moduleBean.serviceDamnd.msg.memberId) ? View.GONE : View.VISIBLE);
            moduleBean.serviceDamnd.msg.auditStatus = 1;
            tieziContentView.setContent(moduleBean.serviceDamnd.msg);
            tieziContentView.setSelectorVisibility(View.GONE);
        }
    }

    /**
     * 过滤掉已关注的用户
     */
    private void filterPersonData() {
        ArrayList<FindQueryFansBean.FindFansBean> fansList = moduleBean.serviceDamnd.fansList;
        // An explicit Iterator allows removal during the loop, which a for-each over the ArrayList
        // would reject with ConcurrentModificationException; isFocus values 1, 0, 1 leave one
        // member.
        Iterator<FindQueryFansBean.FindFansBean> iterator = fansList.iterator();
        while (iterator.hasNext()) {
            FindQueryFansBean.FindFansBean fansBean = iterator.next();
            if (fansBean.isFocus == 1) {
                iterator.remove();// 删除掉已关注的
            }
        }
    }

    /**
     * 过滤掉已关注的帖子
     */
    private void filterTieziData() {
        // 为动态时，判断是否关注
        if (moduleBean.serviceDamnd.msg.isFocus == 1) {
            moduleBean.serviceDamnd.msg = null;// 设置空数据
        }
    }

    /**
     * Only member style is filtered; a post passes through unchanged.
     */
    private void filterData(int moduleStyle) {
        if (FindTuiJianModuleBean.STYLE_FANS == moduleStyle) {
            filterPersonData();
        }
    }

    /**
     * 为用户view设置数据
     */
    private void setPersonData() {
        ArrayList<FindQueryFansBean.FindFansBean> fansList = moduleBean.serviceDamnd.fansList;
        // Empty after filtering means every recommended member was already followed, so the block
        // hides instead of calling get(0).
        if (fansList.isEmpty()) {
            setVisibility(View.GONE);// 隐藏自己
            return;
        }
        FindQueryFansBean.FindFansBean fansBean = fansList.get(currentPersonIndex);
        personItemView.setBean(fansBean);
        // Requests the avatar at 100dp square, converted to pixels, into the member view's head
        // image.
        ImageBean mImageBean = new ImageBean(fansBean.logoUrl, UiTool.dpToPx(baseUI, 100), UiTool.dpToPx(baseUI, 100),
                1);
        imageLoaderUtils.loadImage(mImageBean, personItemView.headImg);
    }

    /**
     * 处理用户view点击逻辑
     */
    private void handPersonViewClickEvent() {
        personItemView.setAttenButtnOnClickListener(new AttentionItemView.AttenBtnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonViewFocusPerson(v);
            }
        });
        personItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time and is increased before the switch animation, so
                // a tap during the slide already opens the next member.
                FindQueryFansBean.FindFansBean fansBean = moduleBean.serviceDamnd.fansList.get(currentPersonIndex);
                FindTool.toFindUserHomeUI(baseUI, fansBean.memberId);
            }
        });
    }

    private void onPersonViewFocusPerson(View v) {
        // Member and button are captured now, so a late callback still updates this member even if
        // the index has moved.
        final FindQueryFansBean.FindFansBean fansBean = moduleBean.serviceDamnd.fansList.get(currentPersonIndex);
        final TextView tv_attention_btn = (TextView) v;
        // When not logged in, opens the login screen and sends no request.
        if (!UserTool.isLogin()) {
            ActivityTool.toLoginUi(baseUI);
            return;
        }
        if (mFindSnsMemberTool == null) {
            mFindSnsMemberTool = new FindSnsMemberTool();
        }
        // Toggle: a followed member (isFocus 1) sends 0 to unfollow; any other value sends 1 to
        // follow.
        final int focusType = fansBean.isFocus == 1 ? 0 : 1;// 1表示关注 0表示取消
        mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0, fansBean.memberId, focusType, 0, new FindSnsMemberTool.MemberFocusCallBack() {

            @Override
            public void memberFocusSuccess(String respMsg) {
                UiTool.DisplayToast(baseUI, respMsg);
                // isFocus takes the sent type, so the button is selected after a follow and
                // cleared after an unfollow.
                fansBean.isFocus = focusType == 1 ? 1 : 0;
                tv_attention_btn.setSelected(fansBean.isFocus == 1);
                // With 3 members, index 1 moves to 2; at index 2 nothing moves and the last member
                // stays shown with its updated button.
                if (currentPersonIndex < moduleBean.serviceDamnd.fansList.size() - 1) {// 还有下一个用户时，播放切换动画
                    // The view is rebound only in onAnimationEnd, once it has slid out and faded.
                    currentPersonIndex++;
                    Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setPersonData();
                        }
                    };
                    startNextAnimation(personItemView, listener);
                }
            }

            @Override
            public void memberFocusFail(String respMsg) {
                // A null or empty server message falls back to a generic failure text; isFocus and
                // the index stay unchanged.
                String tempMsg = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
                UiTool.DisplayToast(baseUI, tempMsg);
            }
        });
    }

    private void startNextAnimation(View view, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator gives only an end value, so it starts from the property's current value
        // when it begins.
        ObjectAnimator outTranslateX = ObjectAnimator.ofFloat(view, "translationX", -200f);
        ObjectAnimator outAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f);
        ObjectAnimator inTranslateX = ObjectAnimator.ofFloat(view, "translationX", 0f);
        ObjectAnimator inAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f);
        // The listener sits on the outgoing slide, so the next member is bound while the view is
        // shifted left and invisible, before it moves back.
        outTranslateX.addListener(listener);
        animatorSet.play(outTranslateX).with(outAlpha);
        animatorSet.play(inTranslateX).with(inAlpha);
        // The out pair (200px left, fade to 0) runs first, then the in pair (back to 0, fade to
        // 1).
        animatorSet.play(outTranslateX).before(inTranslateX);
        // 800ms is applied to each child animator, so the whole switch takes about 1.6 seconds.
        animatorSet.setDuration(800);
        animatorSet.start();
    }
}
