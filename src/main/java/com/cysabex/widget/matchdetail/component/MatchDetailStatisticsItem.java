/*
 * Shows one statistic row: a name, the host and guest values, a split bar, and optional top and
 * bottom dividers. StatisticsInfo turns the two raw values into shares of 100 when it is built.
 * updateViews uses the host share as the bar's primary progress and one more as the secondary,
 * against a max equal to the sum of the two shares. Callers set the info and the divider flags,
 * then call updateViews after initView.
 */
package com.cysabex.widget.matchdetail.component;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.acpbase.common.util.UiTool;

/**
 * 数据详情项。<br>
 * 
 *
 */
public class MatchDetailStatisticsItem extends ChildViewCollections {

    /** 第一栏分割线 */
    private View lineHeader;

    /** 最后一栏分割线 */
    private View lineFooter;

    /** 第一栏分割线满否的标识 */
    private boolean headerFlag = false;

    /** 最后一栏分割线满否的标识 */
    private boolean footerFlag = false;

    /** 项名称 */
    private TextView tvItemName;

    /** 主队数值 */
    private TextView tvHostNum;

    /** 客队数值 */
    private TextView tvGuestNum;

    /** 进度条 */
    private ProgressBar pbItem;

    /** 此视图对应的数据信息类 */
    private StatisticsInfo info;

    /**
     * MatchDetailStatisticsItem构造方法。<br>
     * 
     * @param context 资源文件上下文
     * 
     */
    public MatchDetailStatisticsItem(Context context) {
        super(context);
    }

    /**
     * 设置对应的数据信息类。<br>
     * 
     * @param info 数据信息类
     * 
     */
    public void setInfo(StatisticsInfo info) {
        // Must be set before updateViews, which reads its fields without a null check.
        this.info = info;
    }

    /**
     * 设置第一栏分割线满否的标识。<br>
     * 
     * @param flag 第一栏分割线满否的标识
     * 
     */
    public void setHeaderFlag(boolean flag) {
        headerFlag = flag;
    }

    /**
     * 设置最后一栏分割线满否的标识。<br>
     * 
     * @param flag 最后一栏分割线满否的标识
     * 
     */
    public void setFooterFlag(boolean flag) {
        footerFlag = flag;
    }

    @Override
    protected void loadViews() {
        lineHeader = contentView.findViewById(UiTool.getResId("id", "lineHeader"));
        tvItemName = (TextView) contentView.findViewById(UiTool.getResId("id", "tvTitleStatItem"));
        tvHostNum = (TextView) contentView.findViewById(UiTool.getResId("id", "tvHostNumStatItem"));
        pbItem = (ProgressBar) contentView.findViewById(UiTool.getResId("id", "pbStatItem"));
        tvGuestNum = (TextView) contentView.findViewById(UiTool
                .getResId("id", "tvGuestNumStatItem"));
        lineFooter = contentView.findViewById(UiTool.getResId("id", "lineFooter"));
    }

    @Override
    public void updateViews() {
        // 分割线更新
        if (headerFlag) lineHeader.setVisibility(View.VISIBLE);
        else lineHeader.setVisibility(View.GONE);
        if (footerFlag) lineFooter.setVisibility(View.VISIBLE);
        else lineFooter.setVisibility(View.GONE);

        tvItemName.setText(info.itemName);
        // Percent values are rounded to no decimals with a spaced sign, so 55.4 gives "55 %";
        // other values are cast to int, which truncates, so 3.9 gives "3".
        tvHostNum.setText(info.isPercent ? String.format("%.0f %%", info.hostNum) : String
                .valueOf((int) info.hostNum));
        tvGuestNum.setText(info.isPercent ? String.format("%.0f %%", info.guestNum) : String
                .valueOf((int) info.guestNum));

        // Shares sum to about 100 when the raw sum is positive and to 50 + 50 when both raw values
        // are 0; a raw sum of 0 or less with either value nonzero leaves both shares at 0, which
        // falls back to a max of 100 and an empty bar.
        boolean isZeroForEach = info.hostNorm + info.guestNorm <= 0;
        int progMax = (int) (isZeroForEach ? 100.0f : (info.hostNorm + info.guestNorm));
        // The cast applies to hostNorm before the subtraction, and shares under 1 give 0. Example:
        // 3 against 1 gives shares 75 and 25, max 100, progress 74 and secondary 75; 0 against 0
        // gives 50 and 50, progress 49 and secondary 50.
        int progMaster = info.hostNorm - 1 < 0 ? 0 : ((int) info.hostNorm - 1);
        pbItem.setMax(progMax);
        pbItem.setProgress(isZeroForEach ? 0 : progMaster);
        pbItem.setSecondaryProgress(!isZeroForEach ? (progMaster + 1) : 0);
    }

    /**
     * 数据信息类。<br>
     * 
     *
     */
    public static class StatisticsInfo {

        /** 项名称 */
        public String itemName;

        /** 主队数值 */
        public float hostNum;

        /** 客队数值 */
        public float guestNum;

        /** 主客队数值相对应的百分比数值 */
        public float hostNorm;

        /** 主客队数值相对应的百分比数值 */
        public float guestNorm;

        /** 数值是否是百分数 */
        public boolean isPercent;

        /**
         * 构造数据信息实例。<br>
         * 
         * @param hostNum 主队数值
         * @param itemName 项名称
         * @param guestNum 客队数值
         * @param isPercent 数值是否是百分数
         * 
         */
        public StatisticsInfo(float hostNum, String itemName, float guestNum, boolean isPercent) {
            this.hostNum = hostNum;
            this.itemName = itemName;
            this.guestNum = guestNum;
            this.isPercent = isPercent;
            // Runs after the fields are set because it reads hostNum and guestNum.
            normalize();
        }

        /**
         * 数值归一化，得到主客队数值相对应的百分比数值。<br>
         * 
         */
        private void normalize() {
            // Shares are each value as a percentage of the sum: 3 and 1 give 75 and 25.
            if (hostNum + guestNum > 0) {
                float numSum = hostNum + guestNum;
                hostNorm = hostNum * 100 / numSum;
                guestNorm = guestNum * 100 / numSum;
            } else {
                // Both values zero means an even 50/50 split; any other non-positive sum leaves
                // the shares at their default 0.
                if (hostNum == 0 && guestNum == 0) {
                    hostNorm = 50;
                    guestNorm = 50;
                }
            }
        }

    }

}
