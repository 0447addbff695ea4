/*
 * Builds request urls from relative paths and key/value pairs, queues them on a NetConnect and
 * routes the results to a CommonServerCallback. Each send method turns its varargs into a map,
 * prefixes the server url and encodes the parameters. It then queues a NetParam carrying the
 * shared handler and the caller's resultCode, and calls handleBeforeLoad. setServerCallback may be
 * called at any time, because each event reads the callback field when it fires.
 */
package com.cysabex.widget.matchdetail.util.network;

import android.content.Context;
import android.util.Log;

import com.cysabex.widget.matchdetail.config.UrlConstReference;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.http.HttpParamTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.xml.BaseHandler;
import com.acpbase.common.util.xml.BaseNetHandler;

import java.util.HashMap;
import java.util.Set;

public class BaseServer {

	protected NetConnect netConnect;// 加载数据
	protected Context context;
	private BaseNetHandler netHandler;// 解析数据
	protected CommonServerCallback serverCallback;

	public BaseServer(Context context) {
		this.context = context;
		netConnect = new NetConnect();
	}

	// ------  只读,懒加载 ------

	protected BaseNetHandler getNetHandler(){
		// Made once and reused by every request; each override checks serverCallback when invoked,
		// so events that arrive while it is null are dropped.
		if(netHandler==null) {
			netHandler = new BaseNetHandler(context) {

				@Override
				public void handleFirst() {
					if(serverCallback!=null) serverCallback.handleFirst();
				}

				@Override
				public void handleNetError() {
					if(serverCallback!=null) serverCallback.handleNetError();
				}

				@Override
				public void handleBeanNull() {
					if(serverCallback!=null) serverCallback.handleBeanNull();
				}

				@Override
				public void handleBean(int resultCode, BaseBean result) {
					if(serverCallback!=null) serverCallback.handleBean(resultCode, result);
				}
			};
		}
		return netHandler;
	}

	// ---------------------
	/**
	 * 拼出url
	 * 给相对地址,返回完整的url
	 */
	protected String getBaseUrl(String url)
	{
		return new StringBuilder()
				.append(UrlConstReference.getServerUrl())
				.append(url)
				.toString();
	}

	/**
	 * Reads params as alternating keys and values and turns each key into a string, so ("pn", 1,
	 * "ps", 20) gives {pn=1, ps=20}. A trailing key with no value is skipped, and fewer than two
	 * arguments return null, not an empty map.
	 */
	private HashMap<String,Object> createParamMap(Object... params){
		HashMap<String,Object> paramMap = null;
		if(params!=null&&params.length>1){
			paramMap = new HashMap<String,Object>();
			for(int i=0;i<params.length-1;i+=2){
				paramMap.put(""+params[i], params[i+1]);
			}
		}
		return paramMap;
	}

	private String getRequrl(String url,HashMap<String,Object> params){
		return HttpParamTool.getResultUrl(url,params);
	}

	/**
	 * Appends key=value& for each entry, then deletes the last character to drop the final &, so
	 * "list" with {pn=1} becomes "list?pn=1". The HashMap's order decides the order of the pairs.
	 */
	private String getRequrlWithArgs(String url,HashMap<String,Object> params){
		//拼接url
		StringBuffer stringBuffer = new StringBuffer(url);
		stringBuffer.append("?");
		Set<String> set = params.keySet();
		for (String key : set) {
			stringBuffer.append(key);
			stringBuffer.append("=");
			stringBuffer.append(params.get(key));
			stringBuffer.append("&");
		}
		stringBuffer.deleteCharAt(stringBuffer.length()-1);
		return HttpParamTool.getResultUrl(stringBuffer.toString(),0);
	}

	protected void sendReq(String url,int resultCode,Object... params){
		HashMap<String,Object> paramMap = createParamMap(params);
		url = getBaseUrl(url);
		url = getRequrl(url, paramMap);
		NetParam netParam = new NetParam(context,url,null,getNetHandler(), resultCode);
		netConnect.addNet(netParam);
		Log.i("reqUrl", "\n" + url);
		if(serverCallback!=null) serverCallback.handleBeforeLoad(resultCode);
	}

	/**
	 * 以 k=v&k=v 拼接参数,并使用指定的解析器解析结果
	 */
	protected void sendReqWithParser(String url,BaseHandler parser,int resultCode,Object... params){
		HashMap<String,Object> paramMap = createParamMap(params);
		url = getBaseUrl(url);
		url = getRequrlWithArgs(url,paramMap);
		NetParam netParam = new NetParam(context,url,parser,getNetHandler(), resultCode);
		netConnect.addNet(netParam);
		Log.i("reqUrl", "\n" + url);
		if(serverCallback!=null) serverCallback.handleBeforeLoad(resultCode);
	}

	protected void sendReqPost(String url,int resultCode,Object... params){
		HashMap<String,Object> paramMap = createParamMap(params);
		// The sign is computed from the JSON form of the parameters and is added under "sign"
		// before the url is built, so it travels with the other parameters.
		HashMap<String,String> paramJsonMap = HttpParamTool.getJsonParamMap(paramMap);
		HashMap<String, String> signMap = HttpParamTool.getUtfSignParamMap(paramJsonMap);
		String sign = signMap.get("&sign=");

		paramMap.put("sign", sign);
		url = getBaseUrl(url);
		url = getRequrl(url, paramMap);
		final String splitor = "?";//getResultUrl()返回的分隔符
		// Splits the built url at its first '?': the part before it becomes the target and the
		// rest becomes the request body, so "path?a=1&b=2" posts "a=1&b=2" to "path".
		int splitIndex = url.indexOf(splitor);
		String postUrl = url.substring(0, splitIndex);
		String postContent = url.substring(splitIndex+1);
		Log.i("reqUrl", String.format("postUrl=%s, postContent=%s", postUrl,postContent));
		
		NetParam netParam = new NetParam(context,postUrl,postContent,null,getNetHandler(), resultCode);
		netConnect.addNet(netParam);
		if(serverCallback!=null) serverCallback.handleBeforeLoad(resultCode);
	}

	public void setServerCallback(CommonServerCallback callback){
		serverCallback = callback;
	}
}
