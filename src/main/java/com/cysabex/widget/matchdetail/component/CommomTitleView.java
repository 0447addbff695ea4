/*
 * Fills a title bar with the two team names, either the score or "VS", and an embedded time line,
 * and wires a back button that finishes the hosting activity. Callers first run initView, whose
 * call to loadViews finds the child views and builds the time line inside this bar. They then set
 * the data package, the time string and the score flag, and call updateViews to push everything to
 * the views. The time string is parsed into a minute as soon as it is set, and both the string and
 * the minute are handed on to the time line on each update.
 */
package com.cysabex.widget.matchdetail.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

/**
 * 公共标题栏视图。<br>
 * 
 *
 */
public class CommomTitleView extends ChildViewCollections {

    /** 时间轴视图 */
    private MatchDetailCommonTimeLine timeLine;

    /** 返回按钮 */
    private View btnBack;

    /** 主队名称 */
    private TextView tvHostName;

    /** 客队名称 */
    private TextView tvGuestName;

    /** 比分（进行中与结束）或 VS（未开始） */
    private TextView tvScore;

    /** 足球赛事数据包 */
    private MatchInfoPackage infoPackage;

    /** 比分时间点字符串 */
    private String timeStr;

    /** 比分时间点数字(0~~90)，-1为休息 */
    private int timeMinute;

    /** 是否有比分的标识 */
    private boolean hasScore;

    /**
     * CommomTitleView构造方法。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public CommomTitleView(Context context) {
        super(context);
    }

    /**
     * 设置足球赛事数据包。<br>
     * 
     * @param infoPackage 足球赛事数据包
     * 
     */
    public void setInfoPackage(MatchInfoPackage infoPackage) {
        this.infoPackage = infoPackage;
    }

    /**
     * 设置时间点字符串。<br>
     * 
     * @param timeStr 时间点字符串
     * 
     */
    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
        timeMinute = processTime(this.timeStr);
    }

    /**
     * 设置是否有比分的标识。<br>
     * 
     * @param flag true为存在比分（进行中或已结束），false为未开始
     * 
     */
    public void setHasScore(boolean flag) {
        hasScore = flag;
    }

    /**
     * 设置时间轴视图显示与否。<br>
     * 
     * @param visibility true为显示，false为隐藏
     * 
     */
    public void setTimeLineVisibility(boolean visibility) {
        // timeLine is created in loadViews, so initView must have run before this is called.
        // Hiding the line shrinks the bar to a fixed 48 dp; showing it again leaves the height as
        // it is.
        timeLine.setVisibility(visibility);
        if (!visibility) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = UiTool.dpToPx(resContext, 48);
            contentView.setLayoutParams(params);
        }
    }

    @Override
    protected void loadViews() {
        // 初始化时间轴
        timeLine = new MatchDetailCommonTimeLine(resContext);

        // 初始化子视图
        btnBack = contentView.findViewById(UiTool.getResId("id", "btnBackTitle"));
        tvHostName = (TextView) contentView.findViewById(UiTool.getResId("id", "tvHostNameTitle"));
        tvGuestName = (TextView) contentView
                .findViewById(UiTool.getResId("id", "tvGuestNameTitle"));
        tvScore = (TextView) contentView.findViewById(UiTool.getResId("id", "tvScoreTitle"));
        // A non-null parent makes initView look the id up inside this bar, so the time line binds
        // to a box already in this layout instead of inflating its own.
        timeLine.initView(contentView, UiTool.getResId("id", "boxTimeLineTitle"));

        // 按钮监听器
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) resContext).finish();
            }
        });
    }

    @Override
    public void updateViews() {
        // Without a data package the names and score keep their last text, but the time line below
        // is still refreshed.
        if (infoPackage != null) {
            tvHostName.setText(cutTheName(infoPackage.hostName));
            tvGuestName.setText(cutTheName(infoPackage.guestName));
            // hasScore picks the form: host 2 and guest 1 show as "2 - 1", otherwise the fixed
            // text "VS".
            if (hasScore)
                tvScore.setText(String.format("%d - %d", infoPackage.hostScore,
                        infoPackage.guestScore));
            else tvScore.setText("VS");
        }
        timeLine.setTimeMinute(timeMinute);
        timeLine.setTimeStr(timeStr);
        timeLine.updateViews();
    }

    /**
     * 裁剪队名。<br>
     * 
     * @param name 队名
     * @return 超过5个字符时截断并加上"..."的队名
     * 
     */
    private String cutTheName(String name) {
        String temp = name;
        // Names longer than five characters keep the first five plus an ellipsis, so "Manchester"
        // becomes "Manch..."; names of five or fewer pass through unchanged.
        if (name.length() > 5) temp = name.substring(0, 5) + "...";
        return temp;
    }

    /**
     * 根据时间点字符串得到时间点数字。<br>
     * 
     * @return 时间点数字，无数字时为-1
     * 
     */
    private int processTime(String timeStr) {
        // The first run of digits is the minute and all else is dropped: "45+2" gives 45, "HT"
        // gives -1; a digit run past int range throws NumberFormatException.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < timeStr.length(); i++) {
            if (Character.isDigit(timeStr.charAt(i))) buf.append(timeStr.charAt(i));
            else if (buf.length() > 0) break;
        }
        if (buf.length() == 0) buf.append("-1");
        return Integer.parseInt(buf.toString());
    }

    /**
     * 足球赛事数据包。<br>
     * 
     *
     */
    public static class MatchInfoPackage {

        /** 主队名 */
        public String hostName;

        /** 客队名 */
        public String guestName;

        /** 主队进球数 */
        public int hostScore;

        /** 客队进球数 */
        public int guestScore;

    }

}
