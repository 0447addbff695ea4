/*
 * Renders one row of a match event list from a single event object. Types 10 and above use an
 * icon-only box, 10 with the start icon and 11 with the finish icon; lower types use a two-column
 * box in which only the host or the guest side is shown, chosen by the event's home flag, with
 * goal and card events filling name, score and minute. Icon resource ids are resolved by name once
 * in the constructor, views are found in loadViews, and updateViews reads the event and position
 * set beforehand. Rows alternate between two background shades by position.
 */
package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.widget.matchdetail.module.MatchEventBean;
import com.acpbase.common.util.UiTool;

/**
 * 主赛程事件子视图类。<br>
 * 主要分为几种子视图：双队信息可显示的事件子视图、仅单队信息可显示的事件子视图、仅图标信息可显示的事件子视图。
 * 
 *
 */
public class MatchDetailEventItem extends ChildViewCollections {

    /** 事件data类对象 */
    private MatchEventBean.MatchEvent event;

    /** 实体的位置 */
    private int position;

    /** 比赛开始图标 */
    private int resEventIconMatchStart;

    /** 比赛结束图标 */
    private int resEventIconMatchFinish;

    /** 进球图标 */
    private int resEventIconGoal;

    /** 换人图标 */
    private int resEventIconExchange;

    /** 上场图标 */
    private Drawable drawableEventIconPlayerJoin;

    /** 下场图标 */
    private Drawable drawableEventIconPlayerQuit;

    /** 黄牌图标 */
    private int resEventIconYellowCard;

    /** 红牌图标 */
    private int resEventIconRedCard;

    /** 混合子视图持有者 */
    private ComplexViewHolder complexViewHolder;

    /** 混合事件框 */
    private View boxComplexEvent;

    /** 仅图标信息可显示事件框 */
    private View boxIconOnlyEvent;

    /** 半场事件框 */
    private View boxHalfMatchEvent;

    /** 仅图标信息可显示事件框中的图标 */
    private ImageView ivIconOnly;

    /** 半场事件框中的比分 */
    private TextView tvHalfMatchScore;

    /** 仅图标信息可显示事件框的上半分割线 */
    private View lineUpper;

    /** 仅图标信息可显示事件框的下半分割线 */
    private View lineUnder;

    /**
     * MatchDetailEventItem构造方法。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public MatchDetailEventItem(Context context) {
        super(context);
        // Icons are resolved before any view exists, since initResIcon only needs resContext,
        // which must be non-null by then.
        initResIcon();
    }

    /**
     * 设置事件data类对象。<br>
     * 
     * @param data 事件data类对象
     * 
     */
    public void setEvent(MatchEventBean.MatchEvent data) {
        // Only stored; nothing changes on screen until updateViews runs.
        event = data;
    }

    /**
     * 设置事件的位置。<br>
     * 
     * @param position 事件的位置
     */
    public void setPosition(int position) {
        // Only its parity is used, to pick the row background.
        this.position = position;
    }

    /**
     * 加载子视图。<br>
     * 
     */
    protected void loadViews() {

        // 加载仅图标信息可显示视图框
        boxIconOnlyEvent = contentView.findViewById(UiTool.getResId("id", "boxIconOnlyEventItem"));
        // These children are searched within the icon-only box rather than the whole row.
        lineUpper = boxIconOnlyEvent.findViewById(UiTool.getResId("id", "lineUpper"));
        ivIconOnly = (ImageView) boxIconOnlyEvent.findViewById(UiTool.getResId("id",
                "ivIconOnlyEventItem"));
        lineUnder = boxIconOnlyEvent.findViewById(UiTool.getResId("id", "lineUnder"));

        // 加载两队信息可显示视图框
        boxComplexEvent = contentView
                .findViewById(UiTool.getResId("id", "boxComplexEventItem"));
        complexViewHolder = new ComplexViewHolder();
        // The holder finds the two-column children inside the complex box; if that box is not
        // found, the holder's fields stay null.
        complexViewHolder.loadViews(boxComplexEvent);

        // 加载半场事件视图框
        boxHalfMatchEvent = contentView.findViewById(UiTool.getResId("id",
                "boxHalfMatchEventItem"));
        tvHalfMatchScore = (TextView) boxHalfMatchEvent.findViewById(UiTool.getResId("id",
                "tvHalfMatchScoreEventItem"));
        // updateViews never touches the half-time box, so it stays hidden after this.
        boxHalfMatchEvent.setVisibility(View.GONE);
    }

    /**
     * 视图更新。<br>
     * 
     */
    public void updateViews() {
        // A null event leaves the row exactly as it was, background included.
        if (event != null) {
            // Both boxes get their visibility set on every update, so a reused row never keeps the
            // layout of the event it showed before.
            if (event.eventType >= 10) {
                // 半场与全场事件
                boxComplexEvent.setVisibility(View.GONE);
                boxIconOnlyEvent.setVisibility(View.VISIBLE);

                if (event.eventType == 10) {
                    ivIconOnly.setImageResource(resEventIconMatchStart);
                    // The start event shows the upper divider only, and the finish event below
                    // shows the lower divider only.
                    lineUpper.setVisibility(View.VISIBLE);
                    lineUnder.setVisibility(View.GONE);
                }

                if (event.eventType == 11) {
                    ivIconOnly.setImageResource(resEventIconMatchFinish);
                    lineUpper.setVisibility(View.GONE);
                    lineUnder.setVisibility(View.VISIBLE);
                }

            } else {
                // 其他事件
                boxComplexEvent.setVisibility(View.VISIBLE);
                boxIconOnlyEvent.setVisibility(View.GONE);

                // Any isHome value other than 1 puts the event in the guest column.
                complexViewHolder.updateViews(event.eventType, event.isHome == 1);
            }
            // Even positions get #fbfbfb and odd ones #ffffff, so position 3 is white; a negative
            // odd position gives -1 from %, which is not 0, so it is white as well.
            contentView.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#fbfbfb")
                    : Color.parseColor("#ffffff"));
        }
    }

    /**
     * xml资源文件中图片加载。<br>
     * 
     */
    private void initResIcon() {
        // Each id is looked up by resource type and name through UiTool.getResId.
        resEventIconMatchStart = UiTool.getResId("drawable",
                "matchdetail_text_live_icon_start");
        resEventIconMatchFinish = UiTool.getResId("drawable",
                "matchdetail_text_live_icon_finish");
        resEventIconGoal = UiTool.getResId("drawable", "matchdetail_text_live_icon_goal");
        resEventIconExchange = UiTool.getResId("drawable",
                "matchdetail_text_live_icon_exchange");
        resEventIconYellowCard = UiTool.getResId("drawable",
                "matchdetail_text_live_icon_card_yellow");
        resEventIconRedCard = UiTool.getResId("drawable", "matchdetail_text_live_icon_card_red");

        // The join and quit icons are loaded as Drawable objects, each with bounds fixed to a 16
        // dp square.
        drawableEventIconPlayerJoin = resContext.getResources().getDrawable(UiTool.getResId("drawable", "matchdetail_text_live_icon_join"));
        drawableEventIconPlayerJoin.setBounds(0, 0, UiTool.dpToPx(resContext, 16),
                UiTool.dpToPx(resContext, 16));

        drawableEventIconPlayerQuit = resContext.getResources().getDrawable(UiTool.getResId("drawable", "matchdetail_text_live_icon_quit"));
        drawableEventIconPlayerQuit.setBounds(0, 0, UiTool.dpToPx(resContext, 16),
                UiTool.dpToPx(resContext, 16));
    }

    /**
     * 混合子视图持有者。<br>
     * 
     *
     */
    private class ComplexViewHolder {
        /**
         * Host-column views; the guest fields below mirror them, and ivEventIcon is shared by both
         * columns.
         */
        public TextView tvHostFirstPlayerName;

        public TextView tvHostFirstAssistName;

        public TextView tvHostSecondPlayerName;

        public TextView tvHostScore;

        public TextView tvHostTime;

        public ImageView ivEventIcon;

        public TextView tvGuestFirstPlayerName;

        public TextView tvGuestFirstAssistName;

        public TextView tvGuestSecondPlayerName;

        public TextView tvGuestScore;

        public TextView tvGuestTime;

        /**
         * 加载混合子视图。<br>
         * 
         * @param view 混合事件框视图
         * 
         */
        public void loadViews(View view) {
            // With a null box every field stays null.
            if (view != null) {
                ivEventIcon = (ImageView) view.findViewById(UiTool.getResId("id", "ivIconComplexEventItem"));

                tvHostFirstPlayerName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvHostNameFirstEventItem"));
                tvHostFirstAssistName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvHostNameAssistEventItem"));
                tvHostSecondPlayerName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvHostNameSecondEventItem"));

                tvHostScore = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvHostScoreEventItem"));
                tvHostTime = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvHostTimeEventItem"));

                tvGuestFirstPlayerName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvGuestNameFirstEventItem"));
                tvGuestFirstAssistName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvGuestNameAssistEventItem"));
                tvGuestSecondPlayerName = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvGuestNameSecondEventItem"));

                tvGuestScore = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvGuestScoreEventItem"));
                tvGuestTime = (TextView) view.findViewById(UiTool.getResId("id",
                        "tvGuestTimeEventItem"));
            }
        }

        /**
         * 混合子视图更新。<br>
         * 
         * @param eventType 事件类型
         * @param isHostEvent 是否是主队事件
         * 
         */
        public void updateViews(int eventType, boolean isHostEvent) {
            // All ten name, score and time views are first set visible or gone by side, so a
            // reused holder starts from the right column before the event type hides the unused
            // parts.
            if (isHostEvent) {
                // 主队事件
                tvHostFirstPlayerName.setVisibility(View.VISIBLE);
                tvHostFirstAssistName.setVisibility(View.VISIBLE);
                tvHostSecondPlayerName.setVisibility(View.VISIBLE);
                tvHostScore.setVisibility(View.VISIBLE);
                tvHostTime.setVisibility(View.VISIBLE);

                tvGuestFirstPlayerName.setVisibility(View.GONE);
                tvGuestFirstAssistName.setVisibility(View.GONE);
                tvGuestSecondPlayerName.setVisibility(View.GONE);
                tvGuestScore.setVisibility(View.GONE);
                tvGuestTime.setVisibility(View.GONE);

                // Types 1, 7 and 8 are shown as goals: name, score and minute stay, while assist
                // and second name are hidden.
                if (eventType == 1 || eventType == 7 || eventType == 8) {
                    // 进球事件
                    tvHostFirstAssistName.setVisibility(View.GONE);
                    tvHostSecondPlayerName.setVisibility(View.GONE);
                    ivEventIcon.setImageResource(resEventIconGoal);

                    tvHostFirstPlayerName.setText(event.playerName);
                    // The score is written host goals first, for example "1 - 0".
                    tvHostScore.setText(String.format("%d - %d", event.statHostGoals,
                            event.statGuestGoals));
                    // The minute gets a trailing apostrophe, so 67 becomes 67'.
                    tvHostTime.setText(event.timePoint + "'");

                }

                // Types 2, 9 and 3 are shown as cards: 3 gets the yellow icon, 2 and 9 the red
                // one, and the score view is hidden as well.
                if (eventType == 2 || eventType == 9 || eventType == 3) {
                    // 红黄牌事件
                    tvHostFirstAssistName.setVisibility(View.GONE);
                    tvHostSecondPlayerName.setVisibility(View.GONE);
                    tvHostScore.setVisibility(View.GONE);

                    if(eventType == 3){
                    	//黄牌
                    	ivEventIcon.setImageResource(resEventIconYellowCard);
                    }else{
                    	//红牌
                    	ivEventIcon.setImageResource(resEventIconRedCard);
                    }

                    tvHostFirstPlayerName.setText(event.playerName);
                    tvHostTime.setText(event.timePoint + "'");

                }

            } else {
                // 客队事件
                tvHostFirstPlayerName.setVisibility(View.GONE);
                tvHostFirstAssistName.setVisibility(View.GONE);
                tvHostSecondPlayerName.setVisibility(View.GONE);
                tvHostScore.setVisibility(View.GONE);
                tvHostTime.setVisibility(View.GONE);

                tvGuestFirstPlayerName.setVisibility(View.VISIBLE);
                tvGuestFirstAssistName.setVisibility(View.VISIBLE);
                tvGuestSecondPlayerName.setVisibility(View.VISIBLE);
                tvGuestScore.setVisibility(View.VISIBLE);
                tvGuestTime.setVisibility(View.VISIBLE);

                // Same goal and card rules as the host branch, written to the guest column; the
                // score still reads host goals first.
                if (eventType == 1 || eventType == 7 || eventType == 8) {
                    // 进球事件
                    tvGuestFirstAssistName.setVisibility(View.GONE);
                    tvGuestSecondPlayerName.setVisibility(View.GONE);
                    ivEventIcon.setImageResource(resEventIconGoal);

                    tvGuestFirstPlayerName.setText(event.playerName);
                    tvGuestScore.setText(String.format("%d - %d", event.statHostGoals,
                            event.statGuestGoals));
                    tvGuestTime.setText(event.timePoint + "'");

                }

                if (eventType == 2 || eventType == 9 || eventType == 3) {
                    // 红黄牌事件
                    tvGuestFirstAssistName.setVisibility(View.GONE);
                    tvGuestSecondPlayerName.setVisibility(View.GONE);
                    tvGuestScore.setVisibility(View.GONE);

                    if(eventType == 3){
                    	//黄牌
                    	ivEventIcon.setImageResource(resEventIconYellowCard);
                    }else{
                    	//红牌
                    	ivEventIcon.setImageResource(resEventIconRedCard);
                    }

                    tvGuestFirstPlayerName.setText(event.playerName);
                    tvGuestTime.setText(event.timePoint + "'");

                }
            }
        }
    }

}
