/*
 * Lets the user edit a short profile introduction, save it, and hand the saved text back to the
 * caller. The title and the starting text come from the FindParamBean extra. The jianjie field
 * follows the editor through a TextWatcher and is the value saveData sends through
 * FindContentDataTool.saveUserJianjie, with this activity as the callback. onSaveJianjie treats
 * respCode "0000" as success: it returns the text under "introduction" with RESULT_OK and
 * finishes. Any other result shows a floating popup and keeps the page open.
 */
package com.cysabex.widget.find.ui.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindContentDataTool;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

/**
 * 编辑个人简介UI,保存成功后回传简介内容
 */
public class FindIntroductionUI extends BaseUI implements FindContentDataTool.SaveJianjieCallback
{
    private View tv_back;//返回
    private TextView tv_name_title;//姓名标题
    private View tv_save;//保存按钮
    private EditText et_editor;//编辑
    private TextView tv_zishu;//字数
    public FindParamBean findParamBean;//接收父亲的bean
    /**
     * Holds the text that gets saved; seeded from the bean's content in initViews and afterwards
     * updated by afterTextChanged.
     */
    private String jianjie;//用户简介
    /**
     * Used only for the counter text and a warning toast; the editor itself does not cut the input
     * at this length.
     */
    private final int MAX_ZI_LIMIT = 50 ;//输入最大的字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiTool.getResId("layout", "find_my_home_jianjie"));

        getIntents();
        initViews();
        setClickListener();
    }

    /**
     * 获取页面传递过来的值
     */
    private void getIntents() {
        Intent intent = getIntent();
        try {
            findParamBean = (FindParamBean) intent.getSerializableExtra("findParamBean");
        } catch (Exception e) {
            // 参数异常时按无参数处理
        }
        if(findParamBean != null) {
            DebugLog.logInfo("FindIntroductionUI content:" + findParamBean.content);
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        tv_back = findViewById(UiTool.getResId("id", "tv_back"));//返回
        tv_name_title = (TextView) findViewById(UiTool.getResId("id", "tv_name_title"));//标题
        tv_save = findViewById(UiTool.getResId("id", "tv_save"));//保存按钮
        tv_zishu = (TextView) findViewById(UiTool.getResId("id", "tv_zishu"));//字数
        et_editor = (EditText) findViewById(UiTool.getResId("id", "et_editor"));//编辑

        if(findParamBean != null) {
            if(StringTool.isNotNull(findParamBean.title)) {
                tv_name_title.setText(findParamBean.title);//设置标题
            }
            if(StringTool.isNotNull(findParamBean.content)) {//设置简介
                et_editor.setText(findParamBean.content);
                // Needed because the TextWatcher is added later in setClickListener, so the
                // setText above does not update jianjie through it; without this line, saving an
                // unedited introduction would send null.
                jianjie = findParamBean.content;
                // Example: a 12-character introduction shows "12/50".
                tv_zishu.setText(findParamBean.content.length() + "/" +  MAX_ZI_LIMIT);
            }
        }

    }

    /**
     * 触发键盘显示事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and shows the keyboard 1000 ms later through
        // the editor's message queue.
        et_editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                //展示文字输入键盘
                InputMethodManager inputManager = (InputMethodManager)
                        et_editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_editor, 0);
            }
        }, 1000);
    }

    /**
     * 保存个人简介
     */
    public void saveData() {
        DebugLog.logInfo("-------- jianjie " + jianjie);
        // Sends the current jianjie; the result comes back through onSaveJianjie on this activity.
        FindContentDataTool.saveUserJianjie(context,jianjie,this);
    }

    /**
     * 设置点击事件
     */
    private void setClickListener() {
        //返回事件
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        //保存数据
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When StringTool.isNotNull rejects the text, a toast is shown and no request is
                // sent.
                if(StringTool.isNotNull(jianjie)){
                    saveData();
                }else {
                    UiTool.DisplayToast(context, "个人简介不能为空");
                }
            }
        });


        //输入文字变化事件
        et_editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Example: typing a 51st character shows "51/50" and the warning toast, while
                // jianjie still holds all 51 characters and can be saved.
                tv_zishu.setText(length + "/" + MAX_ZI_LIMIT);
                jianjie = s.toString();
                if(length > MAX_ZI_LIMIT){
                    UiTool.DisplayToast(context, "个人简介字数最多为" + MAX_ZI_LIMIT + "个");
                }
            }
        });
    }




    /**
     * 实现SaveJianjie
     * @param baseBean
     */
    @Override
    public void onSaveJianjie(BaseBean baseBean) {
         if(baseBean != null){
            // Only respCode "0000" counts as success; any other code shows the server's respMesg
            // in a popup, and the page stays open for another try.
            if("0000".equals(baseBean.ro.respCode)){ //保存成功

                UiTool.DisplayToast(context, "保存成功");

                //回传Value
                Intent intent = new Intent();
                // The caller reads the saved text from the result intent under the "introduction"
                // key.
                intent.putExtra("introduction",jianjie);
                setResult(RESULT_OK, intent);
                finish();
            }else{//保存失败
                CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(baseBean.ro.respMesg));
            }
        }else{
             // A null response falls back to a fixed retry message.
             CommonPopwindow.showFloatingPopWindow(context,new PopwidnowBean("保存失败，请稍候再试"));
        }
    }


}
