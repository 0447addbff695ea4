/*
 * Static helpers to join or leave a club. Each call builds its own BaseNetHandler and queues a
 * NetParam for the join or exit URL. In handleBean the handler parses the response with fastjson
 * and calls the callback's success method when ro.respCode is "0000", otherwise its fail method
 * with the server message. Because each call gets its own handler, calls running at the same time
 * each reach their own callback.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

public class JoinBarTool {
	public Context context;
	public BaseNetHandler mHandler = new BaseNetHandler(context) {
		@Override
		public void handleFirst() {

		}

		@Override
		public void handleBean(int m, BaseBean bean) {

		}
	};
	/**
	 * The handler is created inside the call, so the callback passed here is the only one that
	 * receives this reply.
	 */
	public static void joinBar(final Context context , NetConnect ncc, long clubId ,final JoinCallBack callback){
		 BaseNetHandler mHandler =  new BaseNetHandler(context) {
			@Override
			public void handleFirst() {

			}

			@Override
			public void handleBean(int m, BaseBean bean) {
				// The request code m is ignored, since this handler serves only this one request.
				BaseBean joinBar  = JSON.parseObject(bean.getRespMesg(), BaseBean.class);
				if( "0000".equals(joinBar.ro.respCode)){					//加入成功
					callback.joinSuc();

				}else{
					callback.joinFail(joinBar.ro.respMesg);						//加入失败
				}
			}
		};
		// The final 1 is the request code handed back to handleBean as m.
		NetParam np = new NetParam(context, FindUrlTool.getJoinUrl(clubId),null , mHandler, 1);
		ncc.addNet(np);
	}

	/**
	 * Mirrors joinBar but uses the exit URL and ExitCallBack.
	 */
	public static void exitBar(final Context context, NetConnect ncc,long clubId , final ExitCallBack callback){
		BaseNetHandler mHandler = new BaseNetHandler(context) {
			@Override
			public void handleFirst() {

			}

			@Override
			public void handleBean(int m, BaseBean bean) {
				BaseBean baseBean = JSON.parseObject(bean.getRespMesg(), BaseBean.class);
				if("0000".equals(baseBean.ro.respCode)){//退吧成功
					callback.exitSuc();
				}else{
					callback.exitFail(baseBean.ro.respMesg);
				}
			}
		};
		NetParam np = new NetParam(context,FindUrlTool.getExitBarUrl(clubId),null,mHandler,1);
		ncc.addNet(np);
	}


	/**
	 * joinFail receives the server's respMesg when respCode is anything other than "0000".
	 */
	public interface JoinCallBack{
		//加入成功
		public void joinSuc();
		//加入失败
		public void joinFail(String msg);
	}
	public interface ExitCallBack{
		//退吧成功
		public void exitSuc();
		//退吧失败
		public void exitFail(String msg);
	}
}
