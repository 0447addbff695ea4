/*
 * Edits a vote for a new post and passes it back by local broadcast rather than as an activity
 * result. onCreate builds the views, then getIntents fills tpBean from the JSON in the
 * touPiaoContent extra, or starts a new TouPiaoBean, and shows its single or multiple choice, its
 * expiry in days and its options. The selectors and the expiry popup write straight into tpBean;
 * confirm copies the options from TouPiaoView into it and sends it as JSON, while delete, after a
 * confirm dialog, sends the same broadcast action with no content. Both then end the screen.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.TouPiaoBean;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.view.TouPiaoView;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class FindTouPiaoUI extends BaseUI {
    private TouPiaoView touPiaoView;
    private TextView expSelector, singleOption, multiOption, delete;
    private TextView tv_cancle, tv_confirm, tv_title;
    private View ll_delete_container;
    /**
     * The vote being edited; getIntents sets it before any handler can write to it and never
     * leaves it null.
     */
    private TouPiaoBean tpBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first because getIntents writes into the views it looks up.
        initViews();
        getIntents();
    }

    public void getIntents() {
        String touPiaoContent = getIntent().getStringExtra("touPiaoContent");
        // The delete link shows only when a vote was passed in; if its JSON throws while parsing,
        // the link is hidden again and editing starts from an empty bean.
        if(StringTool.isNotNull(touPiaoContent)){
            ll_delete_container.setVisibility(View.VISIBLE);
            try{
            tpBean = JSON.parseObject(touPiaoContent, TouPiaoBean.class);
            }catch(Exception e){
                DebugLog.logInfo("fxj","发起投票界面解析投票数据出错了..");
                ll_delete_container.setVisibility(View.GONE);
            }
        }else{
            ll_delete_container.setVisibility(View.GONE);
        }
        if(tpBean==null){
            tpBean = new TouPiaoBean();
        }
        // isMultipleVote 1 selects multiple choice; any other value, such as 0 or 2, selects
        // single, and setSelectorState rewrites it to 0.
        setSelectorState(tpBean.isMultipleVote == 1 ? multiOption : singleOption);
        // The interval is shown as a day count, e.g. 7 becomes "7天".
        expSelector.setText(tpBean.interval + "天");
        touPiaoView.setContent(tpBean.voteOptionList);
    }

    private void initViews() {
        setContentView(UiTool.getResId("layout", "find_fatie_toupiao_ui"));

        tv_confirm = (TextView) findViewById(UiTool.getResId("id", "tv_fabiao"));
        tv_cancle = (TextView) findViewById(UiTool.getResId("id", "tv_quxiao"));
        tv_title = (TextView) findViewById(UiTool.getResId("id", "tv_ui_type"));
        ll_delete_container=findViewById(UiTool.getResId("id", "ll_delete_container"));
        delete = (TextView)ll_delete_container.findViewById(UiTool.getResId("id", "delete"));
        delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        touPiaoView = (TouPiaoView) findViewById(UiTool.getResId("id", "touPiaoView"));
        expSelector = (TextView) findViewById(UiTool.getResId("id", "tv_exp"));
        singleOption = (TextView) findViewById(UiTool.getResId("id", "tv_single"));
        multiOption = (TextView) findViewById(UiTool.getResId("id", "tv_multi"));

        tv_confirm.setText("确认");
        tv_cancle.setText("取消");
        tv_title.setText("发起投票");

        setClickListener();
    }

    /**
     * Marks the pressed option selected in dark grey and the other in light grey, and records the
     * choice in tpBean, 1 for multiple and 0 for single; a view that is neither option changes
     * nothing.
     */
    private void setSelectorState(View v) {
        if (v == singleOption) {
            singleOption.setSelected(true);
            singleOption.setTextColor(Color.parseColor("#333333"));
            multiOption.setSelected(false);
            multiOption.setTextColor(Color.parseColor("#999999"));
            tpBean.isMultipleVote = 0;
        } else if (v == multiOption) {
            multiOption.setSelected(true);
            multiOption.setTextColor(Color.parseColor("#333333"));
            singleOption.setSelected(false);
            singleOption.setTextColor(Color.parseColor("#999999"));
            tpBean.isMultipleVote = 1;
        }
    }

    private void setClickListener() {
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FindTouPiaoUI.this.finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<TouPiaoBean.OptionBean> options = touPiaoView.getContent();
                // At least two options are required; with fewer, or when getContent returns null,
                // only a toast appears and the screen stays open.
                if (options != null && options.size() >= 2) {
                    tpBean.voteOptionList = options;
                    String jsonTouPiaoData = JSON.toJSONString(tpBean);
                    Log.d("fxj", "投票数据:" + jsonTouPiaoData);
                    // The vote travels as a local broadcast with this action, carrying the whole
                    // bean as the touPiaoContent JSON string.
                    Intent intent = new Intent("find_fatie_toupiao_content");
                    intent.putExtra("touPiaoContent", jsonTouPiaoData);
                    LocalLocalReceiverTool.notifyegisMsg(context, intent);
                    FindTouPiaoUI.this.finish();
                } else {
                    UiTool.DisplayToast(context, "最少需要两个选项");
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopwidnowBean popwindowBean = new PopwidnowBean("确认删除投票吗?",
                        "取消", "确定");
                CommonPopwindow.showTwoBtnPopWindow(context, popwindowBean);

                popwindowBean.onBtnClick = new CommonPopwindow.OnBtnClick() {

                    @Override
                    public void onSecondClick() {
                        // Same action as confirm but with no touPiaoContent extra, so a receiver
                        // finds no vote in it.
                        Intent intent = new Intent("find_fatie_toupiao_content");
                        LocalLocalReceiverTool.notifyegisMsg(context, intent);
                        FindTouPiaoUI.this.finish();
                    }

                    @Override
                    public void onFirstClick() {
                    }
                };
            }
        });
        singleOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectorState(v);
            }
        });
        multiOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectorState(v);
            }
        });
        // The expiry choices are the strings "1" to "31": index i holds i + 1, so index 0 is "1"
        // and index 30 is "31".
        final String[] titles = new String[31];
        for (int i = 0; i < 31; i++) {
            titles[i] = (i + 1) + "";
        }
        // The click target is the parent of the expiry text, so the whole row opens the picker.
        View v = (View) expSelector.getParent();
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopwidnowBean popwindowBean = new PopwidnowBean(
                        titles);
                CommonPopwindow.showNewSelectPopWindow(context, popwindowBean);

                popwindowBean.onNewItemClick = new CommonPopwindow.OnNewItemClick() {

                    @Override
                    public void onOtherItemClick(View view, String title) {
                        // The cancel entry is skipped, and a title that is not a number leaves
                        // interval unchanged; picking "15" sets interval to 15 and shows "15天".
                        if (!"取消".equals(title)) {
                            try {
                                tpBean.interval = Integer.parseInt(title);
                                expSelector.setText(title + "天");
                            } catch (Exception e) {
                            }
                        }

                    }
                };
            }
        });

    }

}
