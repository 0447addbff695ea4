/*
 * Static helpers drive the compose page FindFaTieUI in two modes: FATIE_UI, a post with a title
 * sent to a chat bar, and PINLUN_UI, a comment on msgId. They read and write the page's public
 * fields and its tieziManager, so the page and these helpers share one set of mutable state:
 * isFaBiaoing, uploadPop, captureImgfile, current_edit_et, clubId. Publishing goes
 * checkFaTieAllState, then bar selection or isJoinedTheBar, whose success broadcasts and calls
 * uploadToServer; CusHttpResponseHandle closes the loop. Picture helpers add a module before
 * launching the picker or camera, and the emoticon popup edits the focused input.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindSelectChatBarUI;
import com.cysabex.widget.find.ui.adapter.EmoticonsPagerAdapter;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 发帖页面：公共方法工具类
 */
public class FatieTool {


    /**
     * 添加本地图片
     */
    public static void addNativeImg(final FindFaTieUI fatieUI){
        // In post mode a full manager shows the limit popup and returns before any picker opens.
        // In comment mode a full manager only skips the new module and still falls through to the
        // picker.
        if(fatieUI.effect_ui==FindFaTieUI.FATIE_UI){
            if(!fatieUI.tieziManager.canAddPic()){
                CommonPopwindow.showFloatingPopWindow(fatieUI, new PopwidnowBean("图片最多不能超过6张", "", ""));
                return;
            }
            addImgModule(fatieUI);
        }else if(fatieUI.effect_ui==FindFaTieUI.PINLUN_UI){
            if(fatieUI.tieziManager.canAddPic()){
                addImgModule(fatieUI);
            }
        }

        // Reached in both modes unless the post-mode limit check returned. The picked image comes
        // back to the page's onActivityResult under NATIVE_PIC_REQUEST_CODE.
        loadNativePic(fatieUI);
    }

    /**
     * 拍照
     * @param fatieUI
     */
    public static void addCaptureImg(final FindFaTieUI fatieUI){
        // Same mode rules as addNativeImg, but it ends by launching the camera instead of the
        // gallery.
        if(fatieUI.effect_ui==FindFaTieUI.FATIE_UI){
            if(!fatieUI.tieziManager.canAddPic()){
                CommonPopwindow.showFloatingPopWindow(fatieUI, new PopwidnowBean("图片最多不能超过6张", "", ""));
                return;
            }
            addImgModule(fatieUI);
        }else if(fatieUI.effect_ui==FindFaTieUI.PINLUN_UI){
            if(fatieUI.tieziManager.canAddPic()){
                addImgModule(fatieUI);
            }
        }

        loadCapturePic(fatieUI);
    }






    /**
     * 添加一个文本模块
     * @param fatieUI
     */
    public static void addTextModule(FindFaTieUI fatieUI){
        // Delegates to tieziManager, which adds the module into the page's ll_container.
        fatieUI.tieziManager.addTextModule(fatieUI.ll_container);
    }


    /**
     * 添加一个图片模块
     * @param fatieUI
     */
    public static void addImgModule(FindFaTieUI fatieUI){

        fatieUI.tieziManager.addImgModule(fatieUI.ll_container);
    }

    /**
     * 选择本地图片
     */
    public static void loadNativePic(FindFaTieUI fatieUI){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        fatieUI.startActivityForResult(intent, FindFaTieUI.NATIVE_PIC_REQUEST_CODE);
    }

    /**
     * 调用相机拍照
     * @param fatieUI
     */
    public static void loadCapturePic(FindFaTieUI fatieUI){
        Intent intent = new Intent();
        //指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to a "userimage" folder under DebugLog's root path, which is created on first
        // use.
        File f = new File(DebugLog.getRootPath(fatieUI.getApplicationContext()),"userimage");
        if(!f.exists()) {
            f.mkdirs();
        }
        // The file is named by the current time in milliseconds. Its File is kept on the page so
        // the photo can be read once the camera returns.
        String fileName= String.valueOf(System.currentTimeMillis())+".jpg";
        fatieUI.captureImgfile = new File(f,fileName);
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException if no provider with that authority covers this folder.
        Uri uri= FileProvider.getUriForFile(fatieUI, fatieUI.getPackageName() + ".fileprovider", fatieUI.captureImgfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        fatieUI.startActivityForResult(intent,FindFaTieUI.CAPTURE_PIC_REQUEST_CODE);

    }

    /**
     * 发送本地广播,通知已加入的聊吧
     * @param clubId 加入的聊吧ID
     */
    public static void notifyAddInClub(FindFaTieUI fatieUI, long clubId){
        // Only receivers registered through LocalBroadcastManager in this app get this action. The
        // extra key is spelled "cludId", and receivers must read exactly that key.
        Intent intent=new Intent();
        intent.setAction("com.find.join_club.message");
        intent.putExtra("cludId", clubId);
        LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(fatieUI.getApplicationContext());
        lbm.sendBroadcast(intent);
    }

    /**
     * 提示用户加入聊吧后才能发帖的弹窗
     */
    public  static void  showAddBarPW(final FindFaTieUI fatieUI){
        // Reuses a one-button popup layout: the left button is hidden and the right one becomes
        // the "join and post" confirm next to cancel.
        View popuview = View.inflate(fatieUI, UiTool.getResId("layout","find_one_btn_popup"), null);
        View tv_cancle=popuview.findViewById(UiTool.getResId("id", "tv_cancle"));
        final TextView tv_right=(TextView)popuview.findViewById(UiTool.getResId("id", "tv_right"));
        TextView tv_content=(TextView)popuview.findViewById(UiTool.getResId("id", "tv_content"));
        View tv_left=popuview.findViewById(UiTool.getResId("id", "tv_left"));
        tv_left.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_cancle.setVisibility(View.VISIBLE);
        tv_right.setText("确认加入并发帖");
        tv_content.setText("选择加入该聊吧后才能发帖至此哦!");
        // Full-screen popup with a fully transparent ColorDrawable(0), so the layout itself draws
        // any dimming.
        final PopupWindow addBarPop=new PopupWindow(popuview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addBarPop.setBackgroundDrawable(new ColorDrawable(0));

        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarPop.dismiss();
            }
        });

        // Dismisses first, then joins the bar held in the page's clubId.
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarPop.dismiss();
                joinInTheBar(fatieUI, fatieUI.clubId);
            }
        });

        // A tap on the popup's root view also closes it without joining.
        popuview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarPop.dismiss();

            }
        });

        addBarPop.showAtLocation(popuview, Gravity.TOP | Gravity.LEFT,0,0);
    }

    /**
     * 如果未加入该聊吧,调用接口,加入聊吧
     */
    public static void  joinInTheBar(final FindFaTieUI fatieUI,final long clubId){
        // On success the page's tv_fabiao view is clicked in code, so its click handler runs again
        // now that the user has joined.
        JoinBarTool.joinBar(fatieUI, fatieUI.getNetConnect(),
                clubId, new JoinBarTool.JoinCallBack() {

                    @Override
                    public void joinSuc() {
                        fatieUI.tv_fabiao.performClick();
                    }

                    @Override
                    public void joinFail(String respMsg) {
                        String mes = respMsg;
                        // Falls back to a fixed failure text when StringTool.isNull judges the
                        // server message empty.
                        if (StringTool.isNull(mes)) {
                            mes = "加入该聊吧失败";
                        }
                        CommonPopwindow.showFloatingPopWindow(fatieUI,
                                new PopwidnowBean(mes));
                    }
                });
    }

    /**
     * 查询该用户在指定聊吧的状态,查询成功后发广播并上传帖子,失败则弹窗提示
     *
     * @param clubId 需要判断的聊吧ID
     */
    public static void isJoinedTheBar(final FindFaTieUI fatieUI, final long clubId){
        // Created lazily and kept on the page, so later checks reuse one FindQueryStatusTool.
        if(fatieUI.queryStatusTool == null) {
            fatieUI.queryStatusTool = new FindQueryStatusTool();
        }
        //点击发表按钮时，先检查是否加入群聊
        fatieUI.queryStatusTool.checkUserClub(fatieUI.getApplicationContext(), fatieUI.getNetConnect(), clubId, new FindQueryStatusTool.CheckUserClubCallBack() {
            @Override
            public void checkSuccess(boolean status) {
                // The status value is only logged; true and false both lead to the broadcast and
                // the upload.
                DebugLog.logInfo("发贴时 选择聊吧的状态---status: "+status);
                notifyAddInClub(fatieUI, clubId);	//加入聊吧后,发送广播
                uploadToServer(fatieUI);//上传数据到服务器
            }
            @Override
            public void checkFail(String respMsg) {
                // Uses the application context here, unlike the other popups, which are given the
                // page itself.
                CommonPopwindow.showFloatingPopWindow(fatieUI.getApplicationContext(), new PopwidnowBean(respMsg));
            }
        });
    }

    /**
     * 获取所要发表的帖子属性和所有内容,并统计所有文字数量
     * @return true:内容符合要求，其他相反。
     */
    public static boolean packageTieZiContent(FindFaTieUI fatieUI) {
        // Title checks apply only in post mode. The title is stored in tieziManager before
        // validation, so a rejected title is still kept there.
        if(fatieUI.effect_ui==FindFaTieUI.FATIE_UI){
            //标题内容
            Editable titleText = fatieUI.et_title.getText();
            fatieUI.tieziManager.tiezi_title = titleText.toString();
            //在点击发表时,如果判断标题没有填写则提醒用户填写
            if (StringTool.isNull(fatieUI.tieziManager.tiezi_title)) {
                UiTool.DisplayToast(fatieUI, "标题不能为空");
                return false;
            } else if (fatieUI.tieziManager.tiezi_title.length() > TieZiManager.MAX_TITLE_LIMIT) { // 当标题大于40个字，提示超过长度
                UiTool.DisplayToast(fatieUI, "标题长度不能大于40");
                return false;
            }
        }
        //===============================帖子内容和图片路径获取以及模块添加按顺序记录下来=====================================================
        fatieUI.tieziManager.packageTieZiContent();

        // An empty text list is rejected in both modes, so a post or comment made only of pictures
        // stops here.
        if(!fatieUI.tieziManager.tiezi_texts.isEmpty()){
            //所有文字的数量
            int contentLen = 0;
            // Sums String lengths in UTF-16 units; texts "ab" and "cde" give 5, and an inserted
            // emotion key counts by its characters.
            for (int i = 0; i < fatieUI.tieziManager.tiezi_texts.size(); i++) {
                contentLen += fatieUI.tieziManager.tiezi_texts.get(i).length();
            }
            //判断所有文字数量
            if(fatieUI.effect_ui==FindFaTieUI.FATIE_UI){
                // The test is strictly greater, so content exactly at the limit passes.
                if(contentLen>TieZiManager.MAX_FATIE_LIMIT){
                    UiTool.DisplayToast(fatieUI, "发帖字数不能超过5000");
                    return false;
                }
            }else{
                if(contentLen>TieZiManager.MAX_PINLUN_LIMIT){
                    UiTool.DisplayToast(fatieUI, "评论字数不能超过1000");
                    return false;
                }
            }
        }else{
            UiTool.DisplayToast(fatieUI, "评论内容不能为空");
            return false;
        }
        return true;
    }

    /**
     * 检查最后一个模块是否为内容为空的文本模块，如果是，则清除
     *
     * @return 最后的装载文本内容的RelativeLayout是否有清除
     */
    public static boolean deleteLastNullTextContent(FindFaTieUI fateiUI){
        // Returns false with nothing removed unless the last recorded module type is 3, the text
        // type. The last entry of mTextContentList is taken to be that text module.
        if (fateiUI.tieziManager.mTypeSorts == null || fateiUI.tieziManager.mTypeSorts.size() == 0
                || fateiUI.tieziManager.mTypeSorts.get(fateiUI.tieziManager.mTypeSorts.size() - 1) != 3) {
            return false;
        }
        //获取最后一个对象，判断里面是否有内容
        RelativeLayout rLayout = fateiUI.tieziManager.mTextContentList.getLast();
        EditText eText = (EditText) rLayout.findViewWithTag(TieZiManager.EDIT_CONTENT_TAG);
        // Content is read from the mTexts map keyed by the layout, not from the EditText itself.
        String content = fateiUI.tieziManager.mTexts.get(rLayout).toString();
        if (content == null || "".equals(content)) {
            // The view and its entries in all four manager collections are removed together so
            // they stay in step; mTypeSorts is trimmed by index, dropping its last element.
            fateiUI.ll_container.removeView(rLayout);
            fateiUI.tieziManager.mTextContentList.remove(rLayout);
            fateiUI.tieziManager.mTexts.remove(rLayout);
            fateiUI.tieziManager.mEditTexts.remove(eText);
            fateiUI.tieziManager.mTypeSorts.remove(fateiUI.tieziManager.mTypeSorts.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * 向服务器上传文件
     **/
    public static void uploadToServer(final FindFaTieUI fatieUI) {
        // One handler is created per page and reused for every upload.
        if(fatieUI.httpResponseHandle == null) {
            fatieUI.httpResponseHandle = new FatieTool.CusHttpResponseHandle(fatieUI);
        }
        // Guards against double submission; the flag is set before the request and cleared only
        // inside CusHttpResponseHandle's callbacks.
        if(!fatieUI.isFaBiaoing){
            fatieUI. isFaBiaoing=true;
            RequestHandle handle = null;
            if(fatieUI.effect_ui==FindFaTieUI.PINLUN_UI){

                File img=null;
                // A comment sends only the first image and the first text; any further entries are
                // not sent.
                if(fatieUI.tieziManager.tiezi_imgs.size()!=0){
                    String imagePath = fatieUI.tieziManager.tiezi_imgs.get(0);
                    img= new File(imagePath);
                }
                String replyContent="";
                if(!fatieUI.tieziManager.tiezi_texts.isEmpty()){
                    replyContent=fatieUI.tieziManager.tiezi_texts.get(0);
                }
                //替换内容中的"&"符号
                replyContent = replyContent.replaceAll("&", "*");
                handle = FindPostFileTool.postReply(fatieUI.getApplicationContext(), fatieUI.msgId, replyContent, img, fatieUI.httpResponseHandle);
            }

            else if(fatieUI.effect_ui==FindFaTieUI.FATIE_UI){
                StringBuilder sbContent = new StringBuilder();
                StringBuilder sbImgFlag = new StringBuilder();
                ArrayList<File> imgList = new ArrayList<File>();
                //内容按照添加模块顺序获取
                String text = "";
                int textNum = 0, imgNum = 0, videoNum = 0;
                // tiezi_sorts gives module order, and a counter per type indexes its own list.
                // Example: sorts [3,4,3,4] with texts "Hi" and "there" yields content "Hithere"
                // and image offsets "2,7".
                for (int i = 0; i < fatieUI.tieziManager.tiezi_sorts.size(); i++) {
                    switch (fatieUI.tieziManager.tiezi_sorts.get(i)) {
                        case 3:// 文本模块，从第0顺序开始

                            text = fatieUI.tieziManager.tiezi_texts.get(textNum);
                            sbContent.append(text);
                            textNum++;
                            break;
                        case 4:// 图片模块，记录图片在内容中的位置

                            String imagePath = fatieUI.tieziManager.tiezi_imgs.get(imgNum);
                            imgList.add(new File(imagePath));

                            // Each offset is the content length at the image's position. Replacing
                            // "&" with "*" later keeps the length, so the offsets still match.
                            sbImgFlag.append(sbContent.length() + ",");
                            imgNum++;
                            break;
                        case 5:// 视频模块
                            String videoPath = fatieUI.tieziManager.tiezi_videos.get(videoNum);
                            videoNum++;
                            break;
                        default:
                            break;
                    }
                }
                // Drops the trailing comma; with no images the flag string stays empty.
                if(sbImgFlag.length()!=0){
                    sbImgFlag.deleteCharAt(sbImgFlag.length() - 1);
                }

                // The array is sized to the list, so toArray fills it rather than allocating a new
                // one.
                File[] mImgList = new File[imgList.size()];
                imgList.toArray(mImgList);
                for (int i = 0; i < imgList.size(); i++) {
                    String s = android.text.format.Formatter.formatFileSize(fatieUI.getApplicationContext(), imgList.get(i).length());
                    DebugLog.logInfo("fxj", "上传图片"+i+"大小:" + s);
                }
                // The sent content is joined text with "&" replaced, posted with the title, image
                // offsets, image files and touPiaoContent to clubId.
                String  content=sbContent.toString();
                //替换内容中的"&"符号
                content = content.replaceAll("&", "*");
                DebugLog.logInfo("fxj", "发帖内容:" + sbContent.toString());
                DebugLog.logInfo("fxj", "发帖内容长度:" + sbContent.toString().length());
                //POST表单提交
                handle = FindPostFileTool.postTiezi(fatieUI.getApplicationContext(), fatieUI.clubId, fatieUI.tieziManager.tiezi_title, content, sbImgFlag.toString(), mImgList, fatieUI.tieziManager.touPiaoContent, fatieUI.httpResponseHandle);
            }
            // The uploading popup stays until CusHttpResponseHandle dismisses it in onSuccess or
            // onFailure.
            showUplaodingPop(fatieUI, handle);
        }
    }
    /**
     * 弹窗提示正在上传中
     */
    public static void showUplaodingPop(final FindFaTieUI fatieUI,final RequestHandle handle){
        View popuview = View.inflate(fatieUI.getApplicationContext(), UiTool.getResId("layout", "find_fatie_uploading_popup"), null);
        // Kept on the page as uploadPop so the response handler can dismiss it; it is anchored to
        // root_view at the top-left.
        fatieUI.uploadPop = new PopupWindow(popuview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fatieUI.uploadPop.setBackgroundDrawable(new ColorDrawable(0));

        fatieUI.uploadPop.showAtLocation(fatieUI.root_view, Gravity.TOP | Gravity.LEFT,0,0);
    }

    /**
     * 对于添加的模块类型从ui上面来判断
     * 分别是图像为4，文本为3，视频为5
     */
    public static void computModuleSorts(FindFaTieUI fatieUI) {
        // Rebuilds mTypeSorts from the view tree. Child 0 of ll_container is skipped, and every
        // later child is cast to RelativeLayout, which throws ClassCastException for any other
        // view type.
        fatieUI.tieziManager.mTypeSorts.clear();
        int childCount = fatieUI.ll_container.getChildCount();
        for (int i = 1; i < childCount; i++) {
            RelativeLayout childAt = (RelativeLayout) fatieUI.ll_container.getChildAt(i);
            int count = childAt.getChildCount();
            // Two children mark a text module (3). Three mark a media module, a video (5) when
            // iv_video is visible and otherwise an image (4). Other counts add no entry, so
            // mTypeSorts can end up shorter than the child list.
            switch (count) {
                case 2:
                    fatieUI.tieziManager.mTypeSorts.add(3);
                    break;
                case 3:
                    View videoBtn = childAt.findViewById(UiTool.getResId("id", "iv_video"));
                    fatieUI.tieziManager.mTypeSorts.add(videoBtn.getVisibility()==View.VISIBLE?5:4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查是否有帖子草稿信息,如果有,提示用户继续编辑草稿
     */
    public static void showHasDraftPw(final FindFaTieUI faTieUI){
        // Offered only in post mode, only when no draft has been resumed yet and tieziManager
        // reports one.
        if(faTieUI.effect_ui!=FindFaTieUI.FATIE_UI || faTieUI.tieziManager.hadResumeDraft || !faTieUI.tieziManager.hasDraft()){
            return;
        }
        // Posted through root_view's handler to run on the UI thread 300 ms later rather than
        // straight away.
        faTieUI.root_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first button clears the draft; the second resumes it into ll_container.
                PopwidnowBean popwindowBean=new PopwidnowBean("您有未发表的帖子,是否继续编辑","清空草稿","继续编辑");
                popwindowBean.onBtnClick = new CommonPopwindow.OnBtnClick() {

                    @Override
                    public void onSecondClick() {
                        faTieUI.tieziManager.resumeDraft(faTieUI.ll_container);
                    }

                    @Override
                    public void onFirstClick() {
                        faTieUI.tieziManager.clearDraft();
                    }
                };
                CommonPopwindow.showTwoBtnPopWindow(faTieUI, popwindowBean);
            }
        }, 300);
    }

    /**
     * Entry point for publishing. With no bar chosen it opens bar selection, passing
     * INDIRECT_SELECT_BAR_REQUEST_CODE both as the request code and as the "requestCode" extra.
     * Otherwise it checks membership, which leads to the upload.
     */
    public static void checkFaTieAllState(final FindFaTieUI fatieUI) {
        // clubId 0 means no bar is chosen yet.
        if(fatieUI.clubId==0){
            Intent intent=new Intent();
            //未选择聊吧时,跳转到选择聊吧页面
            intent.putExtra("requestCode", FindFaTieUI.INDIRECT_SELECT_BAR_REQUEST_CODE);
            ActivityTool.forwardTarget(fatieUI, FindSelectChatBarUI.class, FindFaTieUI.INDIRECT_SELECT_BAR_REQUEST_CODE, intent);
        }else{
            //已经选择好聊吧,查询该聊吧,该用户的状态
            isJoinedTheBar(fatieUI, fatieUI.clubId);
        }
    }


    /**发帖子，上传的结果处理*/
    public static class CusHttpResponseHandle extends AsyncHttpResponseHandler{
        /**
         * Holds the page until release() nulls it. After that, a callback's first line throws
         * NullPointerException: onSuccess catches it and shows nothing because faTieUI is null,
         * and onFailure only prints the trace.
         */
        FindFaTieUI faTieUI;
        public CusHttpResponseHandle(FindFaTieUI fatieUI) {
            this.faTieUI = fatieUI;
        }
        public void release(){
            faTieUI=null;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The flag is cleared and the uploading popup dismissed before parsing, so they
                // are reset even when parsing throws.
                faTieUI.isFaBiaoing = false;
                if (faTieUI.uploadPop != null) {
                    faTieUI.uploadPop.dismiss();
                }
                if (responseBody == null) {
                    DebugLog.logToTxt("发帖或评论时..onSuccess()....responseBody为null");
                }
                String respMes = new String(responseBody,"utf-8");
                final BaseBean result = JSON.parseObject(respMes, BaseBean.class);
                // "0000" sets RESULT_OK and closes the page only once the floating popup is
                // dismissed. "9999" shows the server message. Any other code shows nothing, though
                // the uploading popup is already gone. A missing body or one that is not an answer
                // throws and is reported as a failure below.
                if ("0000".equals(result.ro.respCode)) {
                    faTieUI.setResult(Activity.RESULT_OK);
                    PopwidnowBean popwidnowBean=new PopwidnowBean(result.ro.respMesg);
                    popwidnowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
                        @Override
                        public void onPopDismiss() {
                            // isPostSuccess is set only once the result popup closes, just before
                            // the page finishes.
                            faTieUI.isPostSuccess = true;
                            faTieUI.finish();
                        }
                    };
                    CommonPopwindow.showFloatingPopWindow(faTieUI, popwidnowBean);
                } else if ("9999".equals(result.ro.respCode)) {
                    CommonPopwindow.showFloatingPopWindow(faTieUI, new PopwidnowBean(result.ro.respMesg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (faTieUI != null) {
                    CommonPopwindow.showFloatingPopWindow(faTieUI, new PopwidnowBean("发表失败,请稍后重试"));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  final Throwable error) {
            try {
                // Clears the guard and the popup first so the user can retry. The status, error
                // message and any UTF-8 body are only written to the text log.
                faTieUI.isFaBiaoing = false;
                if (faTieUI.uploadPop != null) {
                    faTieUI.uploadPop.dismiss();
                }
                if(error!=null){
                    DebugLog.logToTxt("发帖/评论,onFailure..error:"+error.getMessage());
                }
                DebugLog.logToTxt("发帖/评论,onFailure...statusCode:"+statusCode+",后面应该是responseBody,没有说明为null");
                if(responseBody!=null){
                    String respMes = new String(responseBody,"utf-8");
                    DebugLog.logToTxt("发帖/评论,onFailure..responseBody:"+respMes);
                }
                // Every failure shows the same retry message whatever the status code.
                CommonPopwindow.showFloatingPopWindow(faTieUI, new PopwidnowBean("发表失败,请稍后重试"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检索帖子中获得焦点的输入框,记录为当前输入框
     */
    public static void checkEditTextFocus(FindFaTieUI faTieUI){
        // The first focused input wins. If none is focused, current_edit_et keeps whatever it held
        // before.
        for(int i=0;i<faTieUI.tieziManager.mEditTexts.size();i++){
            boolean isFocused =  faTieUI.tieziManager.mEditTexts.get(i).isFocused();
            if(isFocused){
                faTieUI.current_edit_et=faTieUI.tieziManager.mEditTexts.get(i);
                break;
            }
        }
    }

    /**
     * 初始化表情弹窗:设置表情ViewPager和指示器,
     * 点击表情时把表情插入到当前输入框中,点击删除时从输入框中删除
     */
    public static void  enablePopUpView(final FindFaTieUI fatieUI){
        // Marks on the page that the emoticon popup has been set up.
        fatieUI.isEnableEmotionPopupView = true;
        ViewPager pager = (ViewPager) fatieUI.popUpView.findViewById(UiTool.getResId("id", "emoticons_pager"));
        fatieUI.ll_indicator_container = (LinearLayout) fatieUI.popUpView.findViewById(UiTool.getResId("id", "ll_indicator_container"));
        // Keeps three pages on each side of the current one alive instead of rebuilding them.
        pager.setOffscreenPageLimit(3);	 // 加载View数量

        final EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(fatieUI, fatieUI.emotionsKeyList, new FindFaTieUI.KeyClickListener() {
            @Override
            public void keyClickedIndex(String key) {
                checkEditTextFocus(fatieUI);
                // "[delete]" is matched ignoring case, and it removes from the end of the text,
                // not at the cursor.
                if ("[delete]".equalsIgnoreCase(key)) {//删除
                    String str = fatieUI.current_edit_et.getText().toString();
                    if (StringTool.isNotNull(str)) {
                        // A trailing "<...>" that is a known emotion key is removed whole; "ab<k>"
                        // with "<k>" in emotionsKeyList becomes "ab". Otherwise one character
                        // goes, so "ab>" becomes "ab".
                        if (str.endsWith(">")) {
                            int index = str.lastIndexOf("<");
                            String em = index >= 0 ? str.substring(index, str.length()) : "";
                            if (index >= 0 && fatieUI.emotionsKeyList.contains(em)) {
                                str = str.substring(0, index);
                            } else {//一个字一个字的删
                                str = str.substring(0, str.length() - 1);
                            }
                        } else {
                            str = str.substring(0, str.length() - 1);
                        }
                        // The whole remaining text is rebuilt so emotion image spans are applied
                        // again, and the cursor is moved to the end.
                        SpannableStringBuilder spannableStr = EmotionUtil.getSpannableString(fatieUI.getApplicationContext(), str);
                        fatieUI.current_edit_et.setText(spannableStr);
                        fatieUI.current_edit_et.setSelection(str.length());
                    }
                } else {
                    // Keys insert at the cursor. In comment mode insertion is refused once the
                    // text already holds 994 or more characters.
                    int index = fatieUI.current_edit_et.getSelectionStart();// 获取光标所在位置
                    if(fatieUI.effect_ui==FindFaTieUI.PINLUN_UI && fatieUI.current_edit_et.getText().length()>=994
                            ){
                        UiTool.DisplayToast(fatieUI, "评论长度不能大于1000");
                    }else{
                        fatieUI.current_edit_et.getText().insert(index, key);
                        ImageSpan span = EmotionUtil.dealExpression(fatieUI.getApplicationContext(), key);
                        // The image span covers exactly the inserted key. INCLUSIVE_EXCLUSIVE
                        // means text typed at the span's start joins it and text typed at its end
                        // does not.
                        fatieUI.current_edit_et.getText().setSpan(span, index, (index + key.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                }

            }
        }, fatieUI.ll_indicator_container);

        pager.setAdapter(adapter);

        //切换页面时更新指示器的选中状态
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the indicator whose index equals the selected page is marked selected.
                for (int i = 0; i < adapter.emotions_indicators.size(); i++) {
                    adapter.emotions_indicators.get(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Built with biaoQinAreaHeight as its height and not focusable, so key input stays with
        // the page's window; it is created here but not shown.
        fatieUI.popupWindow = new PopupWindow(fatieUI.popUpView, LayoutParams.MATCH_PARENT, fatieUI.biaoQinAreaHeight,false);
        fatieUI.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

}
