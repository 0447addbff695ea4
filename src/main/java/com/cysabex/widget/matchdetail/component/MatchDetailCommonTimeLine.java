/*
 * Draws a match-time bar: a progress bar scaled to 90 minutes and a label that slides across the
 * screen width to the current minute, or sits at the middle with the half-time text when the
 * minute is negative. The owner sets the minute and the time string, then calls updateViews. The
 * screen width is read once in the constructor and used for every placement.
 */
package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

/**
 * 通用于比赛详情标题栏、事件头部与统计头部的时间轴。<br>
 * 
 *
 */
public class MatchDetailCommonTimeLine extends ChildViewCollections {

    /** 屏幕宽 */
    private int screenWidth;

    /** 时间轴进度 */
    private ProgressBar pbTime;

    /** 时间点标签 */
    private TextView tvTime;

    /** 时间点字符串 */
    private String timeStr;

    /** 时间点数字(0~~90)，-1为休息 */
    private int timeMinute;

    /**
     * MatchDetailCommonTimeLine构造函数。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public MatchDetailCommonTimeLine(Context context) {
        super(context);

        WindowManager wm = (WindowManager) resContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Full display width in pixels, so placement assumes the bar spans the whole screen.
        screenWidth = dm.widthPixels;
    }

    /**
     * 设置时间点数字。<br>
     * 
     * @param minute 时间点数字
     * 
     */
    public void setTimeMinute(int minute) {
        timeMinute = minute;
    }

    /**
     * 设置时间点字符串。<br>
     * 
     * @param str 时间点字符串
     * 
     */
    public void setTimeStr(String str) {
        timeStr = str;
    }

    /**
     * 设置此视图显示或隐藏。<br>
     * 
     * @param flag true为显示，false为隐藏
     * 
     */
    public void setVisibility(boolean flag) {
        contentView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadViews() {
        tvTime = (TextView) contentView.findViewById(UiTool.getResId("id", "tvTimeTL"));
        pbTime = (ProgressBar) contentView.findViewById(UiTool.getResId("id", "pbTimeTL"));
        pbTime.setMax(90);
    }

    @Override
    public void updateViews() {
        if (timeMinute >= 0) {
            // Linear map of 0 to 90 minutes onto the width: on a 1080 px screen minute 30 gives
            // 360 px.
            float transDis = timeMinute * screenWidth / 90.0F;

            // 若无两边兼容时，标签中心将随时间进度变化
            tvTime.setText(timeStr + "'");
            // Measuring with unspecified specs gives the label's width for its new text before
            // layout, which the clamp below needs.
            tvTime.measure(0, 0);
            float halfTimeTL = (float) tvTime.getMeasuredWidth() / 2;

            // 兼容边界处理
            if (transDis < halfTimeTL) transDis = halfTimeTL;
            else if (transDis > (screenWidth - halfTimeTL))
                transDis = screenWidth - halfTimeTL;

            // The clamp keeps the shift between half the label width and the width minus that
            // half: with a 100 px label on 1080 px, minute 0 gives 50 and minute 95 gives 1030.
            tvTime.setTranslationX(transDis);
            // ProgressBar caps progress at the max of 90 set in loadViews.
            pbTime.setProgress(timeMinute);
        } else {
            // 若是中场，则标签中心在45min的位置
            float tranPercent = (float) 45 / 90;
            // Half time uses the middle of the screen and neither measures nor clamps the label.
            float transDis = screenWidth * tranPercent;
            tvTime.setText("中场休息");
            tvTime.setTranslationX(transDis);
            pbTime.setProgress(45);
        }
    }

}
