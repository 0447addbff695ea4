/*
 * Sends moderation requests for a post (pin, mark as featured, move to hot or recommended, delete)
 * and reports each result through a callback. Each public method stores its callback in the field
 * for that kind, builds a URL through FindUrlTool and queues a NetParam tagged with that kind's
 * flag on the given NetConnect. One Handler then picks the callback by msg.what, parses the
 * response body and calls operationSuccess or operationFail.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

/**
 * <b>功能：</b>发现广场话题管理操作<br/>
 */

public class FindAdminCompetenceTool {
    public interface AdminCompetenceCallBack {
        public void operationSuccess(String msg);

        public void operationFail(String msg);
    }

    /**
     * Message codes that route a response back to its callback; each must stay distinct.
     */
    private static final int TOP_FLAG = 0;
    private static final int UP_GOOD_FLAG = 1;
    private static final int TO_HOT_FLAG = 2;
    private static final int CUT_HOT_MSG = 3;

    /**
     * One pending callback per kind: starting a second request of the same kind before the first
     * answers replaces the callback, so both responses reach the newer one.
     */
    private AdminCompetenceCallBack upTopCallBack;
    private AdminCompetenceCallBack upGoodCallBack;
    private AdminCompetenceCallBack toHotCallBack;
    private AdminCompetenceCallBack cutHotCallBack;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread constructing this
     * object, and callbacks run there.
     */
    private Handler mAdminCompentenceHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AdminCompetenceCallBack handlerCallBack = null;
            switch (msg.what) {
                case TOP_FLAG:
                    handlerCallBack = upTopCallBack;
                    break;
                case UP_GOOD_FLAG:
                    handlerCallBack = upGoodCallBack;
                    break;
                case TO_HOT_FLAG:
                    handlerCallBack = toHotCallBack;
                    break;
                case CUT_HOT_MSG:
                    handlerCallBack = cutHotCallBack;
                    break;
            }
            // Codes outside the four flags leave the callback null, and the message is ignored.
            if (handlerCallBack != null) {
                if (msg.obj != null) {
                    BaseBean baseBean = (BaseBean) msg.obj;
                    String body = baseBean.getRespMesg();
                    if (StringTool.isNotNull(body)) {
                        try {
                            // The response message is itself JSON and is parsed again; respCode
                            // 0000 means success, and a parse error or a missing ro object ends in
                            // operationFail with an empty string.
                            BaseBean data = JSON.parseObject(body, BaseBean.class);
                            if ("0000".equals(data.ro.respCode)) {
                                handlerCallBack.operationSuccess(data.ro.respMesg);
                            } else {
                                handlerCallBack.operationFail(data.ro.respMesg);
                            }
                        } catch (Exception e) {
                            handlerCallBack.operationFail("");
                        }
                    } else {
                        handlerCallBack.operationFail("");
                    }
                } else {
                    handlerCallBack.operationFail("");
                }
            }
        }
    };

    /**
     * 置顶
     */
    public void topFlag(Context context, NetConnect connect, int operationType, long msgId, AdminCompetenceCallBack callBack) {
        this.upTopCallBack = callBack;
        String topFlagURL = FindUrlTool.getTopFlagURL(operationType, msgId);
        NetParam netParam = new NetParam(context, topFlagURL, null, mAdminCompentenceHander, TOP_FLAG);
        connect.addNet(netParam);
    }

    /**
     * 加精
     */
    public void upGoodFlag(Context context, NetConnect connect, int operationType, long msgId, AdminCompetenceCallBack callBack) {
        this.upGoodCallBack = callBack;
        String upGoodFlagURL = FindUrlTool.getUpGoodFlag(operationType, msgId);
        NetParam netParam = new NetParam(context, upGoodFlagURL, null, mAdminCompentenceHander, UP_GOOD_FLAG);
        connect.addNet(netParam);
    }

    /**
     * 热门/推荐
     */
    public void recommendOrTopToHot(Context context, NetConnect connect, int operationType, long msgId, AdminCompetenceCallBack callBack) {
        this.toHotCallBack = callBack;
        // Unlike the other URL builders, this one takes msgId before operationType.
        String replayToHot = FindUrlTool.getReplayToHot(msgId, operationType);
        NetParam netParam = new NetParam(context, replayToHot, null, mAdminCompentenceHander, TO_HOT_FLAG);
        connect.addNet(netParam);
    }

    /**
     * 删帖
     */
    public void cutHotMsg(Context context, NetConnect connect, long msgId, AdminCompetenceCallBack callBack) {
        this.cutHotCallBack = callBack;
        String cutHotMsgURL = FindUrlTool.getCutHotMsgURL(msgId);
        NetParam netParam = new NetParam(context, cutHotMsgURL, null, mAdminCompentenceHander, CUT_HOT_MSG);
        connect.addNet(netParam);
    }
}
