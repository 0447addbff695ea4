/*
 * Binds a post's replies to list rows, each showing the replier's avatar, badge, name, time,
 * emoji-converted text, like state, an optional image and an optional quoted earlier reply. The
 * caller supplies the full reply list and the hot subset through setCommentData and the post
 * details through setTieZiDeailBean; getCount, getView and the popup all read these, so both must
 * be set before the list asks for rows. The first hotComments.size() rows are drawn as hot rows
 * with a hot tag in place of the heart. Tapping a row opens a popup whose buttons depend on the
 * viewer's userStatus, and every action first sends logged-out users to the login screen. A
 * successful like rewrites the ReplayItemBean in place so later rebinding shows the new state.
 */
package com.cysabex.widget.find.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.domain.detail.FindReplayBean.ReplayItemBean;
import com.cysabex.widget.find.domain.detail.FindReplayBean.SecondRepalyItemBean;
import com.cysabex.widget.find.domain.detail.FindTieZiDetailBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindLaudMsgTool;
import com.cysabex.widget.find.tool.FindLaudMsgTool.LaudMsgCallBack;
import com.cysabex.widget.find.tool.FindQueryStatusTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.TieZiDetailTool;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * 帖子回复的适配器
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * Host screen, used both as the Android context and as the source of the image loader and the
     * network connection; one admin delete path also casts it to FindTieziDetailUI.
     */
    private BaseUI context;

    /**
     * Rows in display order; getCount, getItem, getView and every popup action index into this
     * list by position.
     */
    private ArrayList<ReplayItemBean> commentsLists;
    /**
     * Only its size is read: the first hotComments.size() entries of commentsLists are drawn as
     * hot rows, so the caller must place the hot replies at the front of that list.
     */
    private ArrayList<ReplayItemBean> hotComments;

    /**
     * Post details: msgInfo.memberId marks the post author's replies, userStatus picks the popup
     * buttons, and msgInfo.clubId and msgInfo.view feed the recommend action.
     */
    private FindTieZiDetailBean mTieZiDetailBean;

    private int screenWidth;
    /**
     * Widest box a comment image may get: screen width minus 70dp, e.g. 1080 px at density 3 gives
     * 1080 - 210 = 870 px.
     */
    private int comment_img_max_width;
    private FindQueryStatusTool queryStatusTool;

    /**
     * Both widths come from the display metrics once, here; nothing later in the adapter
     * recomputes them.
     */
    public CommentAdapter(BaseUI context) {
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        comment_img_max_width = (int) (screenWidth - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources()
                        .getDisplayMetrics()));
    }

    /**
     * Keeps the caller's list references and does not call notifyDataSetChanged, so the caller
     * must trigger a refresh after changing data.
     */
    public void setCommentData(ArrayList<ReplayItemBean> commentsLists,
            ArrayList<ReplayItemBean> hotComments) {
        this.commentsLists = commentsLists;
        this.hotComments = hotComments;
    }

    public void setTieZiDeailBean(FindTieZiDetailBean mTieZiDetailBean) {
        this.mTieZiDetailBean = mTieZiDetailBean;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Requires setCommentData to have supplied a non-null list.
        return commentsLists.get(position);
    }

    @Override
    public int getCount() {
        return commentsLists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // On first inflation each child is looked up once by resource name and stored in a
        // ViewHolder tagged on the row; recycled rows take the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View
                    .inflate(context,
                            UiTool.getResId("layout", "find_tiezi_detail_comment_style"),
                            null);
            holder.tv_head_img = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_head_img"));//头像
            holder.icon_v = convertView.findViewById(UiTool.getResId("id", "icon_v"));//大V标识icon_v
            holder.tv_person_name = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_person_name"));//名字
            holder.tv_guanzhu_desc = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_guanzhu_desc"));//作者标识
            holder.tv_comment_content = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_comment_content"));//评论的内容
            holder.rl_comment_container = convertView
                    .findViewById(UiTool.getResId("id", "rl_comment_container"));
            holder.rl_comment_img = (ImageView) convertView
                    .findViewById(UiTool.getResId("id", "rl_comment_img"));//评论的图片
            holder.tv_time_comment = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_time_comment"));//评论的时间
            holder.tv_hot_tag = (TextView) convertView.findViewById(UiTool.getResId("id", "tv_hot_tag"));
            holder.tv_herat_like = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_herat_like"));
            holder.tv_like_count = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_like_count"));
            holder.rl_be_replayed_container = convertView
                    .findViewById(UiTool.getResId("id", "rl_be_replayed_container"));
            holder.tv_be_replayed_comment_content = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_be_replayed_comment_content"));
            holder.rl_be_replayed_comment_img = (ImageView) convertView
                    .findViewById(UiTool.getResId("id", "rl_be_replayed_comment_img"));
            holder.tv_line_divider_normal = (TextView) convertView
                    .findViewById(UiTool.getResId("id", "tv_line_divider_normal"));
            holder.ll_line_divider_latest_comment = convertView
                    .findViewById(UiTool.getResId("id", "ll_line_divider_latest_comment"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //重置item数据
        holder.tv_head_img.setBackgroundResource(UiTool.getResId("drawable",
                "find_user_head_img_default"));
        // Rows are recycled, so every field is cleared first; without this a row would keep the
        // previous reply's avatar, text, image size or divider when the new reply lacks that data.
        holder.tv_person_name.setText("");
        holder.tv_time_comment.setText("");
        holder.tv_guanzhu_desc.setText("");
        holder.tv_comment_content.setText("");
        holder.tv_like_count.setText("");
        //重置回复内容
        holder.rl_comment_img.setBackgroundDrawable(null);
        holder.rl_comment_img.setVisibility(View.GONE);
        // These layout params are kept and mutated in place later when an image is present;
        // resetting them to WRAP_CONTENT undoes the fixed size from an earlier binding.
        LayoutParams imgParams = holder.rl_comment_img.getLayoutParams();
        imgParams.width = LayoutParams.WRAP_CONTENT;
        imgParams.height = LayoutParams.WRAP_CONTENT;
        holder.tv_herat_like.setSelected(false);
        // The like listener is attached to this parent container rather than to the heart itself.
        View tv_herat_like_parent = (View) holder.tv_herat_like.getParent();

        //重置被回复内容
        holder.tv_be_replayed_comment_content.setText("");
        holder.rl_be_replayed_comment_img.setBackgroundDrawable(null);
        holder.rl_be_replayed_comment_img.setVisibility(View.GONE);
        LayoutParams repliedImgParams = holder.rl_be_replayed_comment_img.getLayoutParams();
        repliedImgParams.width = LayoutParams.WRAP_CONTENT;
        repliedImgParams.height = LayoutParams.WRAP_CONTENT;

        // Default divider state; only the last hot row swaps it further down.
        holder.rl_be_replayed_container.setVisibility(View.GONE);
        holder.tv_line_divider_normal.setVisibility(View.VISIBLE);
        holder.ll_line_divider_latest_comment.setVisibility(View.GONE);

        // Captured as final so the click and like callbacks can reach this reply after getView
        // returns.
        final ReplayItemBean replayItemBean = commentsLists.get(position);

        // Final copy of the holder for the like callback, which updates the count and icon after
        // the network reply.
        final ViewHolder itemHolder = holder;
        // The avatar is loaded only when a URL exists; otherwise the default background set during
        // reset stays.
        if (StringTool.isNotNull(replayItemBean.headUrl)) {
            ImageBean data = new ImageBean(replayItemBean.headUrl,
                    UiTool.dpToPx(context, 100),
                    UiTool.dpToPx(context, 100),
                    1);
            context.getImageLoaderUtils().loadImage(data, itemHolder.tv_head_img);
        }

        // icon_v may be absent from the layout, so the badge is touched only when the view exists.
        // Levels other than 1 and 2 hide it, also on a row recycled from a verified author.
        if (holder.icon_v != null) {
            if (replayItemBean.jcobLevel == 1
                    || replayItemBean.jcobLevel == 2) {
                holder.icon_v.setVisibility(View.VISIBLE);
                holder.icon_v
                        .setBackgroundResource(replayItemBean.jcobLevel == 1 ? UiTool
                                .getResId("drawable", "find_icon_v1")
                                : UiTool.getResId("drawable", "find_icon_v2"));
            } else {
                holder.icon_v.setVisibility(View.GONE);
            }
        }
        holder.tv_person_name.setText(replayItemBean.author);

        String authorStatus = replayItemBean.authorStatus;
        // Shows the author marker when the replier's memberId equals the post author's; needs
        // mTieZiDetailBean with msgInfo set.
        holder.tv_guanzhu_desc.setText(replayItemBean.memberId == mTieZiDetailBean.msgInfo.memberId
                ? "(作者 )" : "");
        // 回复时间
        holder.tv_time_comment.setText(replayItemBean.publishTime);
        // 回复内容,表情转换后展示
        SpannableStringBuilder contentSpan = EmotionUtil.getSpannableString(context,
                replayItemBean.content);
        holder.tv_comment_content.setText(contentSpan);
        // Appending "" turns the count into text; an int passed to setText would be read as a
        // string resource id.
        holder.tv_like_count.setText(replayItemBean.likeCount + "");
        // Heart and hot tag both mirror hasLike; the heart is shown and the tag hidden here, and
        // hot rows swap them below.
        holder.tv_herat_like.setSelected(replayItemBean.hasLike);
        holder.tv_hot_tag.setSelected(replayItemBean.hasLike);
        holder.tv_herat_like.setVisibility(View.VISIBLE);
        holder.tv_hot_tag.setVisibility(View.GONE);
        // Only the first media entry is displayed.
        if (replayItemBean.mediaOptionList != null
                && !replayItemBean.mediaOptionList.isEmpty()) {
            holder.rl_comment_img.setVisibility(View.VISIBLE);
            final FindContentImgBean imgBean = replayItemBean.mediaOptionList.get(0);
            // Called before the width and height are read, which the sizing below depends on.
            imgBean.setWidthAndHeight();
            int srcHeight = imgBean.getHeight();
            int srcWidth = imgBean.getWidth();

            float whScale = 1.0f * srcWidth / srcHeight;
            // Sizing keeps the source aspect ratio between 0.4 and 1.0 of the max width. With a
            // max of 870: 1200x900 becomes 870x652; 200x100 is widened to 348x174; 500x300 stays
            // as is.
            int desWidth = 0, desHeight = 0;
            // 传入的图片大小在区间内，取原始大小展示
            if (srcWidth > comment_img_max_width) {
                desWidth = comment_img_max_width;
                desHeight = (int) (desWidth / whScale);
            } else if (srcWidth < ((2 * 0.2f) * comment_img_max_width)) {
                // Narrow images are widened to 40% of the max width, and the height follows the
                // ratio.
                desWidth = (int) ((2 * 0.2f) * comment_img_max_width);
                desHeight = (int) (desWidth / whScale);
            } else {
                desWidth = srcWidth;
                desHeight = srcHeight;
            }
            // Heights above 400 px are cut: 870x652 gets a 400 px tall box with CENTER_CROP,
            // keeping the centre unstretched; smaller boxes already match the ratio, so FIT_XY
            // fills them without distortion.
            boolean needCrop = desHeight > 400;
            ImageView comment_img = holder.rl_comment_img;
            imgParams.width = desWidth;
            imgParams.height = needCrop ? 400 : desHeight;
            // The params object was changed in place instead of through setLayoutParams, so a
            // layout pass has to be requested explicitly.
            holder.rl_comment_img.requestLayout();
            // Grey placeholder behind the image while it loads.
            comment_img.setBackgroundColor(Color.parseColor("#f3f3f3"));
            comment_img
                    .setScaleType(needCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
            // The loader is asked for the uncropped size, desWidth x desHeight, not the 400 px
            // capped box.
            ImageBean data = new ImageBean(imgBean.path,
                    desWidth,
                    desHeight,
                    0);
            context.getImageLoaderUtils().loadImage(data, comment_img);
            // Opens the full-screen viewer with a one-element list starting at index 0; a row
            // without an image hides this view, so an older listener on it receives no taps.
            holder.rl_comment_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(imgBean.path);
                    intent.putExtra("img_urls", paths);
                    intent.putExtra("currentIndex", 0);
                    ActivityTool.forwardTarget(context,
                            ImageViewDetailUI.class,
                            intent);
                }
            });
        }

        // Quoted reply block, shown only when the reply answers an earlier reply.
        SecondRepalyItemBean msg = replayItemBean.msg;
        if (msg == null) {
            holder.rl_be_replayed_container.setVisibility(View.GONE);
        } else {
            holder.rl_be_replayed_container.setVisibility(View.VISIBLE);
            // showFlag 1 shows a deleted-comment placeholder and skips the quoted text and image.
            if (msg.showFlag == 1) {
                holder.tv_be_replayed_comment_content.setText("该评论已被删除");
            } else {
                // The quoted author's name goes first in grey, then the emoji-converted content is
                // appended; setText must come before append because setText replaces the whole
                // text.
                SpannableStringBuilder authorSpan = new SpannableStringBuilder(
                        msg.author + ": ");
                authorSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
                        0,
                        authorSpan.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.tv_be_replayed_comment_content.setText(authorSpan);
                SpannableStringBuilder spannableString = EmotionUtil.getSpannableString(
                        context,
                        msg.content);
                holder.tv_be_replayed_comment_content.append(spannableString);

                if (msg.mediaOptionList != null
                        && !msg.mediaOptionList.isEmpty()) {
                    holder.rl_be_replayed_comment_img.setVisibility(View.VISIBLE);
                    final FindContentImgBean imgBean = msg.mediaOptionList.get(0);
                    imgBean.setWidthAndHeight();
                    int srcHeight = imgBean.getHeight();
                    int srcWidth = imgBean.getWidth();
                    // Same sizing as the main image, using the same width bounds and 400 px cap.
                    float whScale = 1.0f * srcWidth / srcHeight;
                    int desWidth = 0, desHeight = 0;
                    // 传入的图片大小在区间内，取原始大小展示
                    if (srcWidth > comment_img_max_width) {
                        desWidth = comment_img_max_width;
                        desHeight = (int) (desWidth / whScale);
                    } else if (srcWidth < ((2 * 0.2f) * comment_img_max_width)) {
                        desWidth = (int) ((2 * 0.2f) * comment_img_max_width);
                        desHeight = (int) (desWidth / whScale);
                    } else {
                        desWidth = srcWidth;
                        desHeight = srcHeight;
                    }

                    boolean needCrop = desHeight > 400;
                    ImageView replayed_comment_img = holder.rl_be_replayed_comment_img;
                    repliedImgParams.width = desWidth;
                    repliedImgParams.height = needCrop ? 400 : desHeight;
                    holder.rl_be_replayed_comment_img.requestLayout();
                    replayed_comment_img.setBackgroundColor(Color.parseColor("#f3f3f3"));
                    replayed_comment_img.setScaleType(needCrop
                            ? ImageView.ScaleType.CENTER_CROP
                            : ImageView.ScaleType.FIT_XY);
                    // This request passes one more argument than the main image request.
                    ImageBean data = new ImageBean(imgBean.path,
                            desWidth,
                            desHeight,
                            0,
                            2);
                    context.getImageLoaderUtils().loadImage(data, replayed_comment_img);
                    holder.rl_be_replayed_comment_img
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    ArrayList<String> paths = new ArrayList<String>();
                                    paths.add(imgBean.path);
                                    intent.putExtra("img_urls", paths);
                                    intent.putExtra("currentIndex", 0);
                                    ActivityTool.forwardTarget(context,
                                            ImageViewDetailUI.class,
                                            intent);
                                }
                            });
                }

            }
        }

        // Hot rows are positions below the hot count: the heart is hidden and the hot tag, already
        // set from hasLike, is shown. With three hot replies, positions 0 to 2 are hot, and at
        // position 2 the normal divider gives way to the latest-comment divider, separating the
        // hot block from the rest.
        if (position < hotComments.size()) {
            holder.tv_herat_like.setVisibility(View.GONE);
            holder.tv_hot_tag.setVisibility(View.VISIBLE);

            if (position == hotComments.size() - 1) {
                holder.tv_line_divider_normal.setVisibility(View.GONE);
                holder.ll_line_divider_latest_comment.setVisibility(View.VISIBLE);
            }
        }
        // Logged-out users go to the login screen with LOGIN_BET set to "2"; otherwise the request
        // asks for the opposite of the current hasLike.
        tv_herat_like_parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context,
                            "uikey_user_login",
                            1,
                            new String[][] {
                                    new String[] {
                                            "LOGIN_BET", "2"
                                    }
                            });
                } else {
                    FindLaudMsgTool.laudMsg(context, context.netConnect, replayItemBean.id,
                            !replayItemBean.hasLike, new LaudMsgCallBack() {

                                @Override
                                public void laudMsgSuccess(FindQueryStatusBean bean) {
                                    // The model is flipped and given the server's count so the
                                    // next getView for this reply binds the new state.
                                    replayItemBean.hasLike = !replayItemBean.hasLike;
                                    replayItemBean.likeCount = bean.laudCount;

                                    itemHolder.tv_like_count.setText(bean.laudCount + "");
                                    // Whichever icon the row shows gets the new state: the heart
                                    // on normal rows, the hot tag on hot rows.
                                    if (itemHolder.tv_herat_like.getVisibility() == View.VISIBLE) {
                                        itemHolder.tv_herat_like
                                                .setSelected(replayItemBean.hasLike);
                                    } else {
                                        itemHolder.tv_hot_tag
                                                .setSelected(replayItemBean.hasLike);
                                    }
                                }

                                @Override
                                public void laudMsgFail(String respMsg) {
                                    // An empty server message falls back to a generic failure
                                    // text.
                                    String s = StringTool.isNull(respMsg)
                                            ? "操作失败,请稍后再试"
                                            : respMsg;
                                    CommonPopwindow.showFloatingPopWindow(context,
                                            new PopwidnowBean(s, "", ""));
                                }
                            });

                }
            }
        });

        // 点击被评论内容后，跳转到回复页面
        final int index = position;
        // The reply screen opens against the quoted reply's id, not this row's; the list is read
        // again at click time through index, so the current contents of commentsLists decide the
        // target.
        holder.rl_be_replayed_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context,
                            "uikey_user_login",
                            1,
                            new String[][] {
                                    new String[] {
                                            "LOGIN_BET", "2"
                                    }
                            });
                } else {
                    long id = commentsLists.get(index).msg.id;
                    TieZiDetailTool.goPinLunUI(context, mTieZiDetailBean, id, 1);
                }
            }
        });

        // A row tap opens the action popup; the screen location is read at click time because the
        // row may have scrolled since binding.
        final View anchorView = convertView;
        final int clickPosition = position;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                showCommentPW(clickPosition, itemHolder, location);
            }
        });

        return convertView;
    }

    /**
     * Builds the action popup for one reply. Visitors and normal users (0, 1) get copy, reply, and
     * report or delete for their own reply; admins (2, 3) get copy, reply, delete, mute, possibly
     * recommend, and block. Any other status leaves the buttons as the layout defines them.
     * Buttons 3 to 5 get listeners only when visible, while the copy, reply and last button always
     * do; each handler dismisses the popup first.
     */
    private void showCommentPW(final int position, final ViewHolder holder,
            final int[] location) {
        View popuview = View.inflate(context,
                UiTool.getResId("layout", "find_comment_popup_admin"),
                null);
        TextView tv_btn1 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn1"));
        TextView tv_btn2 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn2"));
        TextView tv_btn3 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn3"));
        TextView tv_btn4 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn4"));
        TextView tv_btn5 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn5"));
        TextView tv_btn6 = (TextView) popuview.findViewById(UiTool.getResId("id",
                "tv_btn6"));
        View tv_line2 = popuview.findViewById(UiTool.getResId("id", "tv_line2"));
        View tv_line3 = popuview.findViewById(UiTool.getResId("id", "tv_line3"));
        View tv_line4 = popuview.findViewById(UiTool.getResId("id", "tv_line4"));
        switch (mTieZiDetailBean.userStatus) {
            case 0:// 游客
            case 1:// 普通用户
                tv_btn1.setText("复制");
                tv_btn2.setText("回复");
                tv_btn6.setText("举报");
                tv_line2.setVisibility(View.GONE);
                tv_btn3.setVisibility(View.GONE);
                tv_line3.setVisibility(View.GONE);
                tv_btn4.setVisibility(View.GONE);
                tv_line4.setVisibility(View.GONE);
                tv_btn5.setVisibility(View.GONE);
                // A viewer's own reply turns the report button into a delete button.
                if (UserTool.isUserSelf(commentsLists.get(position).memberId)) {
                    tv_btn6.setText("删除");
                }
                break;
            case 2:// 普通管理员
            case 3:// 一级管理员
                tv_btn1.setText("复制");
                tv_btn2.setText("回复");
                tv_btn3.setText("删除");
                tv_btn4.setText("禁言");
                tv_btn5.setText("推荐");
                // Recommend is shown only when the post's clubId is 1 and this reply's viewFlag is
                // not 1.
                if (mTieZiDetailBean.msgInfo.clubId != 1 || commentsLists.get(position).viewFlag == 1) {
                    tv_line4.setVisibility(View.GONE);
                    tv_btn5.setVisibility(View.GONE);

                }
                tv_btn6.setText("拉黑");
                break;

            default:
                break;
        }
        // Wrap-content width, 40dp height, focusable; a background drawable is set so older
        // Android versions let outside touches and back dismiss the popup.
        final PopupWindow commentPop = new PopupWindow(popuview, LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40,
                        context.getResources().getDisplayMetrics()),
                true);
        commentPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With CENTER_HORIZONTAL, the x value shifts the popup from the horizontal centre, while y
        // places it from the top.
        commentPop.showAtLocation(popuview, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0],
                location[1]);

        tv_btn1.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Copies the row's displayed content as plain text, choosing the clipboard API by
                // platform level, and shows a confirmation only if the clipboard reports holding
                // data.
                commentPop.dismiss();
                // 复制的功能
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null,
                            holder.tv_comment_content.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    if (clipboard.hasPrimaryClip()) {
                        CommonPopwindow.showFloatingPopWindow(context,
                                new PopwidnowBean("复制成功"));
                    }
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager
                            .setText(holder.tv_comment_content.getText().toString());
                    if (clipboardManager.hasText()) {
                        CommonPopwindow.showFloatingPopWindow(context,
                                new PopwidnowBean("复制成功"));
                    }
                }
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentPop.dismiss();
                // 回复的功能
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context,
                            "uikey_user_login",
                            1,
                            new String[][] {
                                    new String[] {
                                            "LOGIN_BET", "2"
                                    }
                            });

                } else {
                    // Replies target this row's own reply id, unlike the quoted-block tap, which
                    // uses the quoted id.
                    long id = commentsLists.get(position).id;
                    TieZiDetailTool.goPinLunUI(context, mTieZiDetailBean, id, 1);

                }
            }
        });
        if (tv_btn3.getVisibility() == View.VISIBLE) {
            tv_btn3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentPop.dismiss();
                    if (!UserTool.isLogin()) {
                        ActivityTool.forwardTarget(context, "uikey_user_login", 1,
                                new String[][] {
                                        new String[] {
                                                "LOGIN_BET", "2"
                                        }
                                });

                    } else {

                        // Own replies open a delete confirmation carrying the list position;
                        // otherwise the position is stored on the host screen before the admin
                        // manage screen opens, which requires the context to be a
                        // FindTieziDetailUI.
                        if (UserTool.isUserSelf(commentsLists.get(position).memberId)) {
                            TieZiDetailTool.showDeletePopup(context, 1,
                                    commentsLists.get(position).id, position);
                        } else {
                            ((FindTieziDetailUI) context).deletePosition = position;
                            // 删除评论
                            FindTool.toAdminManageUI(
                                    context,
                                    4,
                                    commentsLists.get(position).id, 2);
                        }
                    }
                }
            });
        }
        // 单独的禁言功能
        if (tv_btn4.getVisibility() == View.VISIBLE) {
            tv_btn4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentPop.dismiss();
                    if (!UserTool.isLogin()) {
                        ActivityTool.forwardTarget(context, "uikey_user_login", 1,
                                new String[][] {
                                        new String[] {
                                                "LOGIN_BET", "2"
                                        }
                                });
                    } else {
                        //禁言
                        FindTool.toAdminManageUI(
                                context,
                                2,
                                commentsLists.get(position).id);

                    }
                }

            });

        }
        // 单独的推荐功能
        if (tv_btn5.getVisibility() == View.VISIBLE) {
            tv_btn5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentPop.dismiss();
                    if (!UserTool.isLogin()) {
                        ActivityTool.forwardTarget(context, "uikey_user_login", 1,
                                new String[][] {
                                        new String[] {
                                                "LOGIN_BET", "2"
                                        }
                                });

                    } else {
                        // Forwards the reply id and content plus the post's match details; any
                        // exception while building or forwarding, such as a null msgInfo.view,
                        // shows a recommend-failed message.
                        try {

                            Intent intent = new Intent();
                            intent.putExtra("msgId", (commentsLists.get(position).id));
                            intent.putExtra("matchType",
                                    mTieZiDetailBean.msgInfo.view.matchType);
                            intent.putExtra("leagueName",
                                    mTieZiDetailBean.msgInfo.view.leagueName);
                            intent.putExtra("currRound",
                                    mTieZiDetailBean.msgInfo.view.currRound);
                            intent.putExtra("matchDateTime",
                                    mTieZiDetailBean.msgInfo.view.matchDateTime);
                            intent.putExtra("matchId",
                                    mTieZiDetailBean.msgInfo.view.matchId);
                            intent.putExtra("hostTeamId",
                                    mTieZiDetailBean.msgInfo.view.hostTeamId);
                            intent.putExtra("hostTeamName",
                                    mTieZiDetailBean.msgInfo.view.hostTeamName);
                            intent.putExtra("hostTeamLogo",
                                    mTieZiDetailBean.msgInfo.view.hostTeamLogo);
                            intent.putExtra("awayTeamId",
                                    mTieZiDetailBean.msgInfo.view.awayTeamId);
                            intent.putExtra("awayTeamName",
                                    mTieZiDetailBean.msgInfo.view.awayTeamName);
                            intent.putExtra("awayTeamLogo",
                                    mTieZiDetailBean.msgInfo.view.awayTeamLogo);
                            intent.putExtra("msgContent",
                                    commentsLists.get(position).content);
                            ActivityTool.forwardTarget(context,
                                    "uikey_match_view_create",
                                    intent);
                        } catch (Exception e) {
                            CommonPopwindow.showFloatingPopWindow(context,
                                    new PopwidnowBean("推荐失败"));
                        }
                    }
                }
            });
        }

        // 举报、删除或拉黑的功能
        tv_btn6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // userStatus below 2 deletes the viewer's own reply or reports someone else's;
                // every other status, including ones not covered by the switch, takes the block
                // action.
                commentPop.dismiss();
                if (!UserTool.isLogin()) {
                    ActivityTool.forwardTarget(context, "uikey_user_login", 1,
                            new String[][] {
                                    new String[] {
                                            "LOGIN_BET", "2"
                                    }
                            });
                } else if (mTieZiDetailBean.userStatus < 2) {
                    // 自己的评论删除,他人的评论举报
                    if (UserTool.isUserSelf(commentsLists.get(position).memberId)) {
                        TieZiDetailTool.showDeletePopup(
                                context,
                                1,
                                commentsLists.get(position).id, position);

                    } else {
                        FindTool.toAdminManageUI(
                                context,
                                3,
                                commentsLists.get(position).id);
                    }
                } else {
                    FindTool.toAdminManageUI(context,
                            1,
                            commentsLists.get(position).id);
                }
            }
        });
    }

    /**
     * Holds one row's child views so recycled rows skip the lookups; icon_v may be null when the
     * layout has no badge view.
     */
    public static class ViewHolder {
        public TextView tv_head_img;
        public View icon_v;
        public TextView tv_person_name;
        public TextView tv_guanzhu_desc;
        public TextView tv_comment_content;
        public View rl_comment_container;
        public ImageView rl_comment_img;
        public TextView tv_time_comment;
        public TextView tv_hot_tag;
        public TextView tv_herat_like;
        public TextView tv_like_count;
        public View rl_be_replayed_container;
        public TextView tv_be_replayed_comment_content;
        public ImageView rl_be_replayed_comment_img;
        public TextView tv_line_divider_normal;
        public View ll_line_divider_latest_comment;

    }
}
