package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysabex.widget.find.domain.content.FindHotBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 推荐关注: 查询推荐的人/球队(queryHot.do)
 */
public class FindQueryHotTool {

	private static final int QUERY_HOT = 0;

	/**
	 * @param focusType 1 推荐的人(followList); 2 推荐的球队(footballList, basketBallList)
	 */
	public static void queryHotData(Context context, NetConnect netConnect, int focusType,
			final QueryHotCallback callback) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callback == null) {
					return;
				}
				if (msg.obj == null) {
					// what 999: network error; otherwise the answer had no body.
					callback.queryHotFail(msg.what == 999 ? "网络连接错误,请稍后再试" : "服务器响应为空,请稍后再试");
					return;
				}
				String jsonStr = ((BaseBean) msg.obj).getRespMesg();
				if (StringTool.isNull(jsonStr)) {
					callback.queryHotFail("服务器响应为空,请稍后再试");
					return;
				}
				JSONObject root;
				BaseBean bean;
				FindHotBean hotBean;
				try {
					root = JSON.parseObject(jsonStr);
					bean = JSON.parseObject(jsonStr, BaseBean.class);
					hotBean = root == null ? null : findHotData(root).toJavaObject(FindHotBean.class);
				} catch (Exception e) {
					bean = null;
					hotBean = null;
				}
				if (bean == null || bean.ro == null || hotBean == null) {
					callback.queryHotFail("数据格式异常,请稍后再试");
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callback.queryHotSuccess(hotBean);
				} else {
					callback.queryHotFail(bean.ro.respMesg);
				}
			}
		};
		String url = FindUrlTool.getQueryHotURL(focusType);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_HOT));
	}

	/**
	 * The lists may sit at the top level or in an object of their own (any key).
	 */
	private static JSONObject findHotData(JSONObject root) {
		if (isHotData(root)) {
			return root;
		}
		for (Map.Entry<String, Object> entry : root.entrySet()) {
			if (entry.getValue() instanceof JSONObject && isHotData((JSONObject) entry.getValue())) {
				return (JSONObject) entry.getValue();
			}
		}
		return root;
	}

	private static boolean isHotData(JSONObject obj) {
		return obj.containsKey("followList") || obj.containsKey("footballList")
				|| obj.containsKey("basketBallList");
	}

	/**
	 * 推荐数据回调
	 */
	public interface QueryHotCallback {
		void queryHotSuccess(FindHotBean hotBean);

		void queryHotFail(String respMsg);
	}
}
