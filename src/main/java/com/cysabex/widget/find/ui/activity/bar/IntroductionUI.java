/*
 * Edits a club's introduction text and saves it to the server. The club id and current text come
 * from the intent, and the text is placed in the editor with the cursor at the end. Save sends a
 * request with code 1, but only when the text is not empty; otherwise it shows a toast. On
 * response code "0000" the handler returns the saved text to the caller with result code 2 and
 * closes the screen. Any other code shows the server's message and keeps the screen open.
 */
package com.cysabex.widget.find.ui.activity.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.find.tool.FindUrlTool;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

public class IntroductionUI extends BaseUI {

    private TextView tvSave, tvCancle;
    private EditText tvContent;
    private long clubId;
    private String introduction;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId("layout", "find_bar_introduction"));
        Intent intent = getIntent();
        clubId = intent.getLongExtra("clubId", 0);
        introduction = intent.getStringExtra("introduction");
        tvSave = (TextView) findViewById(UiTool.getResId("id", "tv_ok"));
        tvCancle = (TextView) findViewById(UiTool.getResId("id", "tv_cancle"));
        tvContent = (EditText) findViewById(UiTool.getResId("id", "tv_content"));
        tvContent.setText(introduction);
        // Puts the cursor after the existing text so typing continues at its end.
        tvContent.setSelection(tvContent.getText().length());
        setOnClickListener();
    }

    private void setOnClickListener() {
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Empty input shows a toast saying the introduction can't be empty, and nothing is
                // sent.
                if (StringTool.isNotNull(tvContent.getText().toString())) {
                    // Kept in the field so the handler can return exactly the text that was sent.
                    introduction = tvContent.getText().toString();
                    NetParam netParam = new NetParam(context,
                            FindUrlTool.getBarIntroduction(clubId, introduction), null,
                            mHandler, 1);
                    netConnect.addNet(netParam);
                } else {
                    Toast.makeText(context, "聊吧简介不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private BaseNetHandler mHandler = new BaseNetHandler(context) {

        @Override public void handleFirst() {
        }

        @Override public void handleBean(int ret, BaseBean bean) {
            switch (ret) {
                case 1:
                    // The response body is parsed again to read ro.respCode and ro.respMesg.
                    BaseBean baseBean = JSON.parseObject(bean.getRespMesg(), BaseBean.class);
                    if ("0000".equals(baseBean.ro.respCode)) {
                        Intent intent = new Intent();
                        intent.putExtra("introduction", introduction);
                        // Result code 2, with the new text under "introduction", tells the caller
                        // to show the update.
                        setResult(2, intent);
                        finish();
                    } else {
                        Toast.makeText(context, baseBean.ro.respMesg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
