/*
 * Sends six kinds of member and follow requests and hands each reply to a callback supplied by the
 * caller. Each request method stores its callback in a public field and keeps the first context it
 * is given. It then builds a URL with FindUrlTool and queues a NetParam on the given NetConnect,
 * tagged with a fixed code from 0 to 5. The shared handler switches on that code and parses the
 * response text with fastjson into the matching bean. It calls the success method when ro.respCode
 * is "0000" and the fail method otherwise. Each field holds only the latest callback of its kind,
 * so if a second request of the same kind starts before the first reply arrives, both replies go
 * to the newer callback.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cysabex.widget.find.domain.detail.FindPersonPageBean;
import com.cysabex.widget.find.domain.detail.FindQueryFansBean;
import com.cysabex.widget.find.domain.detail.FindSnsMemberBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

public class FindSnsMemberTool {
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this tool, so that
     * thread needs a Looper, and every callback below runs on it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // msg.what is the last argument given to NetParam in the request methods, so a code
            // changed there must also be changed here.
            switch (msg.what) {
                case 0://查询会员信息
                    // A null obj or empty response text skips the parse and reaches the
                    // empty-message fail call below the block.
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // Any exception in this try, including a missing ro object or an
                                // exception thrown by a success callback, ends in the fixed
                                // format-error failure.
                                FindSnsMemberBean snsMemberBean = JSON.parseObject(jsonStr,FindSnsMemberBean.class);

                                if ("0000".equals(snsMemberBean.ro.respCode)) {						// 请求成功
                                    querySnsMemberCallBack.querySnsMemberSuccess(snsMemberBean);
                                } else {
                                    querySnsMemberCallBack.querySnsMemberFail(snsMemberBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                querySnsMemberCallBack.querySnsMemberFail("数据格式异常,请稍后再试");
                            }
                            // Returning here skips the generic fail call after the block, so the
                            // callback is invoked exactly once per reply.
                            return;
                        }
                    }
                    // Reached only when there was no response object or its text was empty.
                    querySnsMemberCallBack.querySnsMemberFail("");
                    break;
                case 1://查询粉丝列表
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // Same steps as case 0, except that a parse error reports an empty
                                // message rather than the fixed text.
                                FindQueryFansBean fansListBean = JSON.parseObject(jsonStr,FindQueryFansBean.class);

                                if ("0000".equals(fansListBean.ro.respCode)) {						// 请求成功
                                    queryFansListCallBack.queryFansListSuccess(fansListBean);
                                } else {
                                    queryFansListCallBack.queryFansListFail(fansListBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                queryFansListCallBack.queryFansListFail("");
                            }
                            return;
                        }
                    }
                    queryFansListCallBack.queryFansListFail("");


                    break;
                case 2://查询关注列表
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // The follow list is parsed into the same FindQueryFansBean shape
                                // as the fans list.
                                FindQueryFansBean fansListBean = JSON.parseObject(jsonStr,FindQueryFansBean.class);

                                if ("0000".equals(fansListBean.ro.respCode)) {						// 请求成功
                                    queryFocusMemberCallBack.queryFocusMemberSuccess(fansListBean);
                                } else {
                                    queryFocusMemberCallBack.queryFocusMemberFail(fansListBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                queryFocusMemberCallBack.queryFocusMemberFail("");
                            }
                            return;
                        }
                    }
                    queryFocusMemberCallBack.queryFocusMemberFail("");

                    break;
                case 3://关注或取消关注
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // Follow or unfollow returns no payload, so the reply is parsed as
                                // a plain BaseBean and both outcomes pass only the server's
                                // respMesg text.
                                BaseBean memberFocusBean = JSON.parseObject(jsonStr,BaseBean.class);

                                if ("0000".equals(memberFocusBean.ro.respCode)) {						// 请求成功
                                    memberFocusCallBack.memberFocusSuccess(memberFocusBean.ro.respMesg);
                                } else {
                                    memberFocusCallBack.memberFocusFail(memberFocusBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                memberFocusCallBack.memberFocusFail("");
                            }
                            return;
                        }
                    }
                    memberFocusCallBack.memberFocusFail("");
                    break;
                case 4://查询单个动态
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // A single feed entry is parsed into FindPersonPageBean.
                                FindPersonPageBean personPageBean = JSON.parseObject(jsonStr,FindPersonPageBean.class);

                                if ("0000".equals(personPageBean.ro.respCode)) {						// 请求成功
                                    getFeedByIdCallBack.getFeedByIdSuccess(personPageBean);
                                } else {
                                    getFeedByIdCallBack.getFeedByIdFail(personPageBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                getFeedByIdCallBack.getFeedByIdFail("");
                            }
                            return;
                        }
                    }
                    getFeedByIdCallBack.getFeedByIdFail("");
                    break;
                case 5:
                    if (msg.obj != null) {
                        BaseBean baseBean = (BaseBean) msg.obj;
                        String jsonStr = baseBean.getRespMesg();
                        if (StringTool.isNotNull(jsonStr)) {
                            try {
                                // The interest list also reuses FindQueryFansBean.
                                FindQueryFansBean fansBean = JSON.parseObject(jsonStr,FindQueryFansBean.class);

                                if ("0000".equals(fansBean.ro.respCode)) {						// 请求成功
                                    queryInterestMemberListCallBack.queryInterestMemberListSuccess(fansBean);
                                } else {
                                    queryInterestMemberListCallBack.queryInterestMemberListFail(fansBean.ro.respMesg);
                                }
                            } catch (Exception e) {
                                queryInterestMemberListCallBack.queryInterestMemberListFail("");
                            }
                            return;
                        }
                    }
                    queryInterestMemberListCallBack.queryInterestMemberListFail("");
                    break;

                // A network error only shows a toast, using the context saved by the first
                // request, and no callback of any kind is invoked for it.
                case NetConnect.NET_ERROR:
                    UiTool.DisplayToast(mContext,"网络连接错误");
                    break;
                default:
                    break;
            }
        };

    };

    public  QuerySnsMemberCallBack querySnsMemberCallBack;//查询会员信息
    /**
     * Replaces any earlier callback of this kind. mContext is set only on the first call, and
     * later contexts are used only for the request itself. The reply comes back through case 0.
     */
    public void querySnsMember(Context context,NetConnect netConnect,long memberId,QuerySnsMemberCallBack querySnsMemberCallBack ){
        this.querySnsMemberCallBack = querySnsMemberCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getQuerySnsMemberURL(memberId);
        // The final 0 is the msg.what that routes the reply to case 0 of the handler.
        NetParam np = new NetParam(context,url,null,mHandler,0);
        netConnect.addNet(np);
    }

    public QueryFansListCallBack queryFansListCallBack;//查询粉丝列表
    /**
     * pn, ps and memberId are passed unchanged to FindUrlTool, and the reply is handled by case 1.
     */
    public void queryFansList(Context context,NetConnect netConnect,int pn,int ps,long memberId ,QueryFansListCallBack queryFansListCallBack){
        this.queryFansListCallBack = queryFansListCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getQueryFansListURL(pn,ps,memberId);
        // Code 1 must match case 1 in the handler.
        NetParam np = new NetParam(context,url,null,mHandler,1);
        netConnect.addNet(np);
    }

    public QueryFocusMemberCallBack queryFocusMemberCallBack;//查询关注列表
    /**
     * Takes the same arguments as queryFansList but builds the follow-list URL, and its reply goes
     * to case 2.
     */
    public void queryFocusMember(Context context,NetConnect netConnect,int pn,int ps,long memberId ,QueryFocusMemberCallBack queryFocusMemberCallBack){
        this.queryFocusMemberCallBack = queryFocusMemberCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getQueryFocusMemberListURL(pn,ps,memberId);
        NetParam np = new NetParam(context,url,null,mHandler,2);
        netConnect.addNet(np);
    }

    public MemberFocusCallBack memberFocusCallBack;//关注或取消关注
    /**
     * The four values are passed unchanged into the URL. The reply, handled by case 3, carries
     * only a message string.
     */
    public void memberFocus(Context context,NetConnect netConnect,int focusType,long focusId ,int type,int matchType,MemberFocusCallBack memberFocusCallBack){
        this.memberFocusCallBack = memberFocusCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getMemberFocusURL(focusType,focusId,type,matchType);
        NetParam np = new NetParam(context,url,null,mHandler,3);
        netConnect.addNet(np);
    }

    public GetFeedByIdCallBack getFeedByIdCallBack;//查询单个动态
    /**
     * pn, ps and memberId go unchanged to FindUrlTool, and the reply is parsed in case 4.
     */
    public void getFeedById(Context context,NetConnect netConnect,int pn,int ps,long memberId ,GetFeedByIdCallBack getFeedByIdCallBack){
        this.getFeedByIdCallBack = getFeedByIdCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getGetFeedByIdURL(pn,ps,memberId);
        NetParam np = new NetParam(context,url,null,mHandler,4);
        netConnect.addNet(np);
    }

    public QueryInterestMemberListCallBack queryInterestMemberListCallBack;//查询兴趣列表
    /**
     * The URL needs no arguments, and the reply is handled in case 5.
     */
    public void queryInterestMemberList(Context context,NetConnect netConnect,QueryInterestMemberListCallBack queryInterestMemberListCallBack){
        this.queryInterestMemberListCallBack = queryInterestMemberListCallBack;
        if(mContext==null){
            mContext = context;
        }
        String url = FindUrlTool.getQueryInterestMemberList();
        NetParam np = new NetParam(context,url,null,mHandler,5);
        netConnect.addNet(np);
    }

    //查询会员信息回调接口
    public interface QuerySnsMemberCallBack {
        /**
         * Called only when ro.respCode is "0000".
         */
        void querySnsMemberSuccess(FindSnsMemberBean snsMemberBean);
        /**
         * msg may be the server's respMesg, the fixed format-error text, or an empty string when
         * no response text arrived.
         */
        void querySnsMemberFail(String msg);
    }

    /**
     * Receives replies routed through case 1. Its fail message is empty both on a parse error and
     * when no text arrived.
     */
    public interface QueryFansListCallBack {
        void queryFansListSuccess(FindQueryFansBean fansListBean);
        void queryFansListFail(String msg);
    }

    /**
     * Receives replies from case 2, which carry the same bean type as the fans list.
     */
    public interface QueryFocusMemberCallBack {
        void queryFocusMemberSuccess(FindQueryFansBean fansListBean);
        void queryFocusMemberFail(String msg);
    }

    public interface MemberFocusCallBack {
        /**
         * Gets the server's message text instead of a bean.
         */
        void memberFocusSuccess(String msg);
        void memberFocusFail(String msg);
    }

    /**
     * Receives replies from case 4.
     */
    public interface GetFeedByIdCallBack {
        void getFeedByIdSuccess(FindPersonPageBean personPageBean);
        void getFeedByIdFail(String msg);
    }

    /**
     * Receives replies from case 5.
     */
    public interface QueryInterestMemberListCallBack {
        void queryInterestMemberListSuccess(FindQueryFansBean fansBean);
        void queryInterestMemberListFail(String msg);
    }
}
